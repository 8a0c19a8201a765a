/*
 * Runs Print.LabelPrint on an AsyncTask and reports the outcome to an optional PrintResult
 * listener and in an alert dialog. One shared PrintTool holds one Print, created by the first task
 * and reused by later ones, so its printer connection carries over between jobs. Only firmId
 * PSPRINT_ID leads to printing; any other id yields "11".
 */
package Jack.WewinPrinterHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class PrintTool {
	private static PrintTool printTool;
	public static final int PSPRINT_ID = 0;
	/**
	 * Read in onPostExecute on the main thread; when null, only the dialog reports the result.
	 */
	public PrintResult mPrintResult;
	private Print print;

	private PrintTool() {

	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static PrintTool getIntance() {
		if (printTool == null) {
			printTool = new PrintTool();
		}

		return printTool;
	}

	public PrintResult getPrintResult() {
		return mPrintResult;
	}

	public void setPrintResult(PrintResult printResult) {
		this.mPrintResult = printResult;
	}

	/**
	 * The XML reaches doInBackground as params[0]; as with any AsyncTask, execute must be called
	 * from the main thread.
	 */
	public void print(Activity activity, int firmId, String xml) {
		PrintTask task = new PrintTask(activity, firmId);
		task.execute(xml);
	}

	private class PrintTask extends AsyncTask<String, Void, String> {
		private Activity activity;
		private int firmId;

		public PrintTask(Activity activity, int firmId) {
			this.activity = activity;
			this.firmId = firmId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String ret = "11";
			if (firmId == PSPRINT_ID) {
				// Built with the first task's activity as its context, and that context is kept
				// for all later jobs.
				if (print == null) {
					print = new Print(activity);
				}
				ret = print.LabelPrint(params[0], activity);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mPrintResult != null) {
				// Code 1 only when the text matches the success message that LabelPrint returns
				// for status 3; "0", "11" and every error message give 0.
				mPrintResult.printReslut("打印完成！".equals(result) ? 1 : 0, result);
			}
			ShowDialog(activity, result);
		}

		private void ShowDialog(Context context, String message) {
			// All three buttons have empty handlers, so each of them only closes the dialog.
			AlertDialog.Builder build = new AlertDialog.Builder(activity);
			build.setTitle("Dialog Title");
			build.setMessage(message);
			build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			build.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			build.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			build.show();
		}
	}

	/**
	 * Receives 1 or 0 plus the raw result text of a print job.
	 */
	public interface PrintResult {
		 void printReslut(int code, String msg);
	}
}
