/*
 * Prints to a p70 label printer through wewinPrinterOperateAPI with the same setup as PrinterP30,
 * and can also give each label an RFID string paired with it by index. While a Bluetooth
 * connection is being opened, a watchdog thread calls doStopConnection if iscon is still false
 * after the timeout. The bitmap and RFID lists are kept in fields for setLabelParamListThread, so
 * they must be assigned before doOperatePrinter starts the job.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.wewin.wewinprinter_api.wewinPrinterBlockParamHelper;
import com.wewin.wewinprinter_api.wewinPrinterLabelParamHelper;
import com.wewin.wewinprinter_api.wewinPrinterOperateAPI;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PrinterP70   implements wewinPrinterOperateAPI.ISetLabelParamListThread{
	
	wewinPrinterOperateAPI operateApi = null;
	List<Bitmap> bitmaps;
	/**
	 * Matched to bitmaps by index; may be null, in which case no label gets an RFID string.
	 */
	List<String> rfidstrList;
	/**
	 * Volatile because the watchdog thread reads it while the calling thread sets it from
	 * doOpenConnection and the poll loop.
	 */
	volatile Boolean iscon = false;

	/**
	 * 设置浓度
	 */
	public void heiduSet(int heidu , Context context){
		// A connection is tried only when a bonded p70 matches, with no wait or watchdog; a failed
		// open returns without setting the darkness.
		Boolean back = false;
		if (operateApi == null)
			operateApi = new wewinPrinterOperateAPI(context);

		if (!operateApi.isConnected())
		{
			BluetoothDevice bluetoothDevice = GetDevice();
			 if (bluetoothDevice != null) {
					back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth,
                                            bluetoothDevice);
			 }

		}

		if (operateApi.isConnected() || back)
		{
		}
		else return;
		operateApi.doOperatePrinter(wewinPrinterOperateAPI.OperatePrinterType.operateDarkness, heidu);
	}
	
	/**
	 * 打印
	 */
	public int LabelPrintP70(List<Bitmap> _bitmaps,List<String> _rfidstr, int count, int IsDDF, Context context, String LabelType) {
		
			// Returns 1 when no bonded p70 printer is found, 2 when not connected, and 3 once the
			// job is handed to the API. _bitmaps must be non-empty, because the first bitmap sets the
			// label size.
			if (operateApi == null)
			operateApi = new wewinPrinterOperateAPI(context);
			
			if (!operateApi.isConnected()) 
			{
				BluetoothDevice bluetoothDevice = GetDevice();
				 if (bluetoothDevice != null) {
					// 5秒后仍未连接则停止连接
					iscon = false;
					new Thread(new Runnable() {
					@Override
					public void run() {
					Date startTime = new Date();
					long startLong = startTime.getTime();
					long endLong;           
					//通过调用getTime方法，计算结束时间  
					
					do {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}   
						Date endTime = new Date();
						endLong = endTime.getTime(); 
					    }
					while ((endLong - startLong)/1000 <= 5);
					if (!iscon) {
						// Stops the attempt when the open call has not yet reported success, or
						// reported failure.
						operateApi.doStopConnection();
					}
					
					}
					}).start();
					// The result is written to iscon, which both the watchdog and the poll loop
					// below read.
					iscon = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth,
							bluetoothDevice);
					
					} else return 1;
					
				// Polls every 100 ms for as long as the open call reported success, for at most 5 s.
				int wait = 0;
				while(!operateApi.isConnected() && iscon) 
				{
					// Trace: 50 sleeps of 100 ms bring wait to 51, iscon is cleared, and the loop
					// ends after one more sleep.
					if (++wait > 50) iscon = false;
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
			
			if(operateApi.isConnected() || iscon )
			{
			}else return  2;
			
			bitmaps = _bitmaps;
			// Kept alongside bitmaps so that the callback can pair entry i of each list.
			rfidstrList = _rfidstr;
			
			operateApi.setLabelName(LabelType);
			operateApi.setDdfGap(IsDDF);
			operateApi.setPrintListCount(bitmaps.size());
			operateApi.setLabelWidth(bitmaps.get(0).getWidth());					
			operateApi.setLabelHeight(bitmaps.get(0).getHeight());	

			/// 设置打印份数
			operateApi.setPrintCounts(count);			
			/// 设置打印方向 0:X，1:Y
			/// 设置回调函数
			operateApi.setPrintDirect(0);			
			operateApi.setISetLabelParamListThread(this);			
			operateApi.doOperatePrinter(context);
			// The API's result is not checked; 3 only means the job was started.
			return 3;
	}
	
	
	
	/**
	 * 关闭所有连接
	 */
	public void Close() {
		try {
				if (operateApi != null) {
					operateApi.doCloseConnection(); //关闭蓝牙连接
				}
		} catch (Exception ex) {
			// Failures are printed, not thrown; operateApi is kept for a later reconnect.
			System.out.println(ex.getMessage());
		}
	}
	
	
	/**
	 * Returns the first bonded device whose lower-cased name contains "p70", or null when
	 * Bluetooth is off or none matches, which LabelPrintP70 turns into status 1.
	 */
	private BluetoothDevice GetDevice(){
		BluetoothDevice device = null;
		 BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
		if (!btAdapt.isEnabled())
			return null;
		Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
		for(Iterator<BluetoothDevice> i=objlist.iterator(); i.hasNext();){
			device = i.next();
			String deviceName = device.getName();
			if (deviceName == null)
				continue;
			deviceName = deviceName.toLowerCase();
			if(deviceName.indexOf("p70") >= 0){
				return device;
			}
			
		}
		
		return null;
		
	}



	public Thread setLabelParamListThread(List<wewinPrinterLabelParamHelper> labelParams) {
		
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Counts labels so that label i takes RFID string i.
				int i = 0;
				for(Bitmap bitmap : bitmaps){	
					wewinPrinterLabelParamHelper  label = new wewinPrinterLabelParamHelper();
					wewinPrinterBlockParamHelper block = new  wewinPrinterBlockParamHelper();	
					block.setLeft(0);
					block.setTop(0);
					block.setWidth(bitmap.getWidth()) ;
					block.setHeight(bitmap.getHeight());
					block.setRotation(0);
					block.setBitmap(bitmap);
					block.setViewType(wewinPrinterBlockParamHelper.ViewTypeEnum.image);
					label.setBlockParam(block);
					// A string is set only when the list is non-null, the connected printer
					// reports RFID support and an entry exists at i; for example, three bitmaps
					// with two strings leave the third label without one.
					if (rfidstrList != null) {
						if ( operateApi.isRFIDPrinter()) {
							if (rfidstrList.size() > i)
							label.setRfidString(rfidstrList.get(i));
						}
					}
					labelParams.add(label);
					i++;
				}
			}			
		});
		return thread;
	}



	
}
