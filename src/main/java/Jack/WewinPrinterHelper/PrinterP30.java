/*
 * Drives a label printer through wewinPrinterOperateAPI: it opens a Bluetooth or serial
 * connection, checks printer status, sets label size and count from a list of bitmaps, then starts
 * the job. The API object is created on first use and kept, so later calls skip connecting while
 * isConnected stays true. The job's bitmaps are held in a field until the API's callback turns
 * each one into a full-label image block. LabelPrintP30 is the path Print uses; the serial and
 * thread variants repeat its setup with a different connection or start call.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.wewin.wewinprinter_api.wewinPrinterBlockParamHelper;
import com.wewin.wewinprinter_api.wewinPrinterLabelParamHelper;
import com.wewin.wewinprinter_api.wewinPrinterOperateAPI;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Drives printers whose names contain p30, p50 or p1200 through the wewin API. The API calls back
 * setLabelParamListThread, which reads bitmaps, so bitmaps must be assigned before
 * doOperatePrinter.
 */
public class PrinterP30 implements wewinPrinterOperateAPI.ISetLabelParamListThread{
	
	/**
	 * Built from the first context passed to any method; contexts passed later are ignored.
	 */
	wewinPrinterOperateAPI operateApi = null;
	List<Bitmap> bitmaps;
	/**
	 * Holds the last doOpenConnection result of LabelPrintP30, possibly cleared by its timeout,
	 * and stays set between calls.
	 */
	Boolean iscon = false;

	/**
	 * 设置浓度
	 */
	public void heiduSet(int heidu , Context context){
		// A connection is tried only when a bonded device matches. Unlike LabelPrintP30 there is
		// no wait loop, and a failed open returns without setting the darkness.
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
		
		// The empty branch works as a guard: darkness is sent only when connected or when the open
		// call reported success.
		if (operateApi.isConnected() || back)
		{
		}
		else return;
		operateApi.doOperatePrinter(wewinPrinterOperateAPI.OperatePrinterType.operateDarkness, heidu);
	}
	
	/**
	 * 打印
	 */
	public int LabelPrintP30(List<Bitmap> _bitmaps, int count, int IsDDF, Context context, String LabelType) {

		// Returns 1 when no matching bonded printer is found, 2 when the connection or status
		// check fails, and 3 once the job is handed to the API. _bitmaps must be non-empty, because
		// label width and height come from its first bitmap.
		if (operateApi == null)
			operateApi = new wewinPrinterOperateAPI(context);

		if (!operateApi.isConnected()) {
			BluetoothDevice bluetoothDevice = GetDevice();
			if (bluetoothDevice != null) {
				iscon = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth,
						bluetoothDevice);
			} else return 1;
			// Polls every 100 ms for as long as the open call reported success, for at most 5 s.
			int wait = 0;
			while (!operateApi.isConnected() && iscon) {
				// Trace: wait reaches 51 after 50 sleeps of 100 ms, iscon is cleared, and the loop
				// ends after one more sleep, about 5.1 s in all.
				if (++wait > 50) iscon = false;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}

		// When the connection was already open the block above is skipped, so this passes on
		// isConnected alone whatever iscon holds.
		if (operateApi.isConnected() || iscon) {
		} else return 2;

		/// 获取打印机状态，第四个字节为0时才打印
		byte[] ischeckbyte = operateApi.doOperatePrinter(wewinPrinterOperateAPI.OperatePrinterType.operateCheck, 0);
		if (ischeckbyte != null)// 连接打印机成功                       
		{
			if (ischeckbyte[3] == 0) {
			} else return 2;
		} else return 2;

		// Assigned only after every check has passed, so an early return leaves the previous job's
		// bitmaps in the field.
		bitmaps = _bitmaps;
		operateApi.setLabelName(LabelType);

		operateApi.setDdfGap(IsDDF);
		operateApi.setPrintListCount(bitmaps.size()); // 设置图片的张数


		// Every label takes the first bitmap's size; for example, bitmaps of 400×240 and 300×200
		// set a 400×240 label.
		operateApi.setLabelWidth(bitmaps.get(0).getWidth());
		operateApi.setLabelHeight(bitmaps.get(0).getHeight());

		/// 设置打印份数
		operateApi.setPrintCounts(count); 
		/// 设置打印方向 0:X，1:Y
		operateApi.setPrintDirect(0); 

		operateApi.setISetLabelParamListThread(this);
		// The callback is registered just before this call so that the API can use
		// setLabelParamListThread. The return value of this call is not checked: 3 means the job
		// was started, not that it printed.
		operateApi.doOperatePrinter(context);
		return 3;
	}
	
	/**
	 * Serial variant: no device lookup, so it never returns 1, and no status byte is checked
	 * before printing; it polls on a local flag, not iscon.
	 */
	public int LabelPrintP30Serialport(List<Bitmap> _bitmaps, int count, int IsDDF, Context context, String LabelType) {
		Boolean back = false;
		if (operateApi == null)
			operateApi = new wewinPrinterOperateAPI(context);
		
		if (!operateApi.isConnected())
		{
			back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.serialport,		                                   
					null);
			int wait = 0;
			while(!operateApi.isConnected() && back)
			{
				if (++wait > 50) back = false;
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}
		
		if(operateApi.isConnected() || back)
		{
		}
		else return  2;
		
		bitmaps = _bitmaps;
		
		operateApi.setLabelName(LabelType);
		
		operateApi.setDdfGap(IsDDF);
		operateApi.setPrintListCount(bitmaps.size()); // 设置图片的张数
		
		
		operateApi.setLabelWidth(bitmaps.get(0).getWidth());					
		operateApi.setLabelHeight(bitmaps.get(0).getHeight());		
		
		/// 设置打印份数
		operateApi.setPrintCounts(count);			
		/// 设置打印方向 0:X，1:Y
		/// 设置回调函数
		operateApi.setPrintDirect(0);			
		operateApi.setISetLabelParamListThread(this);	
		operateApi.doOperatePrinter(context);
		return 3;
	}
	
	
	/**
	 * 多线程打印
	 */
	public int LabelPrintP30Thread(List<Bitmap> _bitmaps, int count, int IsDDF, Context context, String LabelType) {

		// Unlike LabelPrintP30, it neither waits for the connection nor touches iscon, and it
		// starts the job with doOperatePrinterThread, which takes no context.
		Boolean back = false;
		if (operateApi == null)
			operateApi = new wewinPrinterOperateAPI(context);

		if (!operateApi.isConnected()) {
			BluetoothDevice bluetoothDevice = GetDevice();
			if (bluetoothDevice != null) {
				back = operateApi.doOpenConnection(wewinPrinterOperateAPI.wewinPrinterOperatePrinterType.bluetooth,
						bluetoothDevice);

			} else return 1;

		}

		if (operateApi.isConnected() || back) {
		} else return  2;

		byte[] ischeckbyte = operateApi.doOperatePrinter(wewinPrinterOperateAPI.OperatePrinterType.operateCheck, 0);
		/// 获取打印机状态
		if (ischeckbyte != null)// 连接打印机成功
		{
			if (ischeckbyte[3] == 0) {
			} else return 2;
		} else return 2;

		bitmaps = _bitmaps;

		operateApi.setLabelName(LabelType);

		operateApi.setDdfGap(IsDDF);
		operateApi.setPrintListCount(bitmaps.size()); // 设置图片的张数


		operateApi.setLabelWidth(bitmaps.get(0).getWidth());					
		operateApi.setLabelHeight(bitmaps.get(0).getHeight());		

		/// 设置打印份数
		operateApi.setPrintCounts(count);			
		/// 设置打印方向 0:X，1:Y
		/// 设置回调函数
		operateApi.setPrintDirect(0);			
		operateApi.setISetLabelParamListThread(this);	
		operateApi.doOperatePrinterThread();
		return 3;
	}

	/**
	 * 关闭所有连接
	 */
	public void Close() {
		// Failures are printed, not thrown. operateApi is kept, so a later print reuses the object
		// and reconnects.
		try {
			if (operateApi != null) {
				operateApi.doCloseConnection(); // 关闭蓝牙连接
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Returns the first bonded device whose lower-cased name contains p30, p50 or p1200, in the
	 * set's iteration order. Print.getPrinterType instead keeps the last match and compares only
	 * all-lower or all-upper names.
	 */
	private BluetoothDevice GetDevice() {
		BluetoothDevice device = null;
		BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth off gives null, which LabelPrintP30 and LabelPrintP30Thread turn into status
		// 1.
		if (!btAdapt.isEnabled())
			return null;
		Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
		for (Iterator<BluetoothDevice> i = objlist.iterator(); i.hasNext();) {
			device = i.next();
			String deviceName = device.getName();
			if (deviceName == null)
				continue;
			deviceName = deviceName.toLowerCase();
			if(deviceName.indexOf("p30") >= 0 ||
					deviceName.indexOf("p50") >= 0 ||
					deviceName.indexOf("p1200") >= 0 ){
				return device;
			}

		}

		return null;

	}

	/**
	 * Returns the thread unstarted. When run, it appends one label per bitmap, in list order, each
	 * holding a single image block at 0,0 sized to that bitmap.
	 */
	public Thread setLabelParamListThread(List<wewinPrinterLabelParamHelper> labelParams) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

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
					labelParams.add(label);
				}
			}			
		});
		return thread;
	}




}
