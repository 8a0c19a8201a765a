// Stand-in for the printer maker's SDK: one label, its block and an optional RFID string.
package com.wewin.wewinprinter_api;

public class wewinPrinterLabelParamHelper {

	private wewinPrinterBlockParamHelper blockParam;
	private String rfidString;

	public void setBlockParam(wewinPrinterBlockParamHelper blockParam) { this.blockParam = blockParam; }

	public wewinPrinterBlockParamHelper getBlockParam() { return blockParam; }

	public void setRfidString(String rfidString) { this.rfidString = rfidString; }

	public String getRfidString() { return rfidString; }
}
