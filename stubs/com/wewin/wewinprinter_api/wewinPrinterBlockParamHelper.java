// Stand-in for the printer maker's SDK: one block of a label. Only the members the library calls.
package com.wewin.wewinprinter_api;

import android.graphics.Bitmap;

public class wewinPrinterBlockParamHelper {

	public enum ViewTypeEnum { image }

	private int left, top, width, height, rotation;
	private Bitmap bitmap;
	private ViewTypeEnum viewType;

	public void setLeft(int left) { this.left = left; }

	public void setTop(int top) { this.top = top; }

	public void setWidth(int width) { this.width = width; }

	public void setHeight(int height) { this.height = height; }

	public void setRotation(int rotation) { this.rotation = rotation; }

	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

	public Bitmap getBitmap() { return bitmap; }

	public void setViewType(ViewTypeEnum viewType) { this.viewType = viewType; }
}
