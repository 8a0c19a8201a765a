// Stand-in for the printer maker's SDK and the printer itself, which can't be had here.
// A "printed" label is written as label-N.png into the folder named by the system property
// printer.dir (default target/printer), and every print, darkness, open, close and stop is
// appended as a line to printer.log there.
package com.wewin.wewinprinter_api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class wewinPrinterOperateAPI {

	public enum wewinPrinterOperatePrinterType { bluetooth, serialport }

	public enum OperatePrinterType { operateCheck, operateDarkness }

	/** Hands the labels of a job to the printer on the thread it returns. */
	public interface ISetLabelParamListThread {
		Thread setLabelParamListThread(List<wewinPrinterLabelParamHelper> labelParams);
	}

	private String device;
	private volatile boolean printing;
	private int darkness;
	private String labelName;
	private int ddfGap, printListCount, labelWidth, labelHeight, printCounts, printDirect;
	private ISetLabelParamListThread labelParamListThread;

	public wewinPrinterOperateAPI(Context context) {
	}

	public boolean doOpenConnection(wewinPrinterOperatePrinterType type, BluetoothDevice bluetoothDevice) {
		if (type == wewinPrinterOperatePrinterType.bluetooth) {
			if (bluetoothDevice == null)
				return false;
			device = bluetoothDevice.getName();
		} else {
			device = "serialport";
		}
		log(device + " open");
		return true;
	}

	public boolean isConnected() {
		return device != null;
	}

	public boolean isRFIDPrinter() {
		return device != null && device.toLowerCase().contains("rfid");
	}

	public void doCloseConnection() {
		if (device != null)
			log(device + " close");
		device = null;
	}

	public void doStopConnection() {
		if (device != null)
			log(device + " stop");
		device = null;
	}

	/** Status: 4 bytes, byte [3] is 1 while a job prints; null when not connected. */
	public byte[] doOperatePrinter(OperatePrinterType type, int value) {
		if (device == null)
			return null;
		if (type == OperatePrinterType.operateDarkness) {
			darkness = value;
			log(device + " darkness " + value);
		}
		return new byte[] { 0, 0, 0, (byte) (printing ? 1 : 0) };
	}

	public void doOperatePrinter(Context context) {
		printing = true;
		try {
			List<wewinPrinterLabelParamHelper> labels = new ArrayList<wewinPrinterLabelParamHelper>();
			Thread thread = labelParamListThread.setLabelParamListThread(labels);
			thread.start();
			thread.join();
			for (wewinPrinterLabelParamHelper label : labels)
				print(label);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			printing = false;
		}
	}

	public void doOperatePrinterThread() {
		printing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				doOperatePrinter(null);
			}
		}).start();
	}

	public void setLabelName(String labelName) { this.labelName = labelName; }

	public void setDdfGap(int ddfGap) { this.ddfGap = ddfGap; }

	public void setPrintListCount(int printListCount) { this.printListCount = printListCount; }

	public void setLabelWidth(int labelWidth) { this.labelWidth = labelWidth; }

	public void setLabelHeight(int labelHeight) { this.labelHeight = labelHeight; }

	public void setPrintCounts(int printCounts) { this.printCounts = printCounts; }

	public void setPrintDirect(int printDirect) { this.printDirect = printDirect; }

	public void setISetLabelParamListThread(ISetLabelParamListThread labelParamListThread) {
		this.labelParamListThread = labelParamListThread;
	}

	private static File folder() {
		File dir = new File(System.getProperty("printer.dir", "target/printer"));
		dir.mkdirs();
		return dir;
	}

	private void print(wewinPrinterLabelParamHelper label) throws IOException {
		Bitmap bitmap = label.getBlockParam().getBitmap();
		synchronized (wewinPrinterOperateAPI.class) {
			File folder = folder();
			String[] printed = folder.list((dir, name) -> name.startsWith("label-"));
			String name = "label-" + (printed.length + 1);
			try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			log(device + " " + name + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " copies " + printCounts
					+ " darkness " + darkness + (label.getRfidString() == null ? "" : " rfid " + label.getRfidString()));
		}
	}

	private static synchronized void log(String line) {
		try (FileWriter writer = new FileWriter(new File(folder(), "printer.log"), true)) {
			writer.write(line + "\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
