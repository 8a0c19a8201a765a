/*
 * Turns label XML into bitmaps for a paired Bluetooth label printer, then either prints them
 * through PrinterP30 or returns one as a preview. Both public entry points first call
 * getPrinterType, which scans bonded devices and sets the shared printerType field. That value
 * picks the MyBarcode renderer for each parsed entry: 6 selects the Q-prefixed drawers and 2 the
 * V-prefixed ones. The parsed entries are kept in the info field and replaced on every call.
 * Results reach the caller as user-facing strings, or as a Bitmap or null for previews.
 */
package Jack.WewinPrinterHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Print {

    /**
     * Created once per Print and reused, so a connection opened by one LabelPrint call can serve
     * the next; bluetoothClose is the only place it is closed.
     */
    PrinterP30 printer30api = null;
    Context context = null;
    /**
     * Codes set by getPrinterType: -1 none found, 0 p1200, 1 h50, 2 p30, 6 p50. Only 2 and 6 lead
     * to a drawn bitmap.
     */
    private int printerType = -1;

    private List<PrintInfo> info = null;

    public Print(Context context) {
        this.context = context;
        printer30api = new PrinterP30();
    }

    /**
     * 打印
     */
    public String LabelPrint(String xml, Context context) {
        // Bluetooth off, an unreadable device or no paired printer all return "0" before any
        // parsing, so the caller sees "0" rather than the message getPrinterType built.
        String connectedResult = getPrinterType();
        if (!"connected".equals(connectedResult)) {
            return "0";
        }
        // Starts outside every status code LabelPrintP30 returns, so an exception thrown by it
        // still falls into the failure branch of the switch below.
        int result = -100;
        List<Bitmap> list = new ArrayList<Bitmap>();
        Bitmap bm = null;
        //进行xml解析
        try {
            info = XmlUtil.getPrintInfos(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return "数据有误或格式不正确！";
        }

        // Entries whose type is neither "02F" nor "25-75", or met while printerType is 0 or 1,
        // give no bitmap and are skipped; for example, three entries with one "02F" on a P30 yield
        // a one-bitmap job.
        for (int i = 0; i < info.size(); i++) {
            bm = null;
            PrintInfo p = info.get(i);
            List<String> textList = p.getTextlist();
            String type = p.getType();
            String code = p.getCode();
            if (type.equals("02F")) {
                if (printerType == 6) {
                    bm = MyBarcode.QS_02F(textList, code);
                } else if (printerType == 2) {
                    bm = MyBarcode.VQS_02F(textList, code);
                }

            } else if (type.equals("25-75")) {
                if (printerType == 6) {
                    bm = MyBarcode.Q25_75(textList, code);
                } else if (printerType == 2) {
                    bm = MyBarcode.V25_75(textList, code);
                }

            }

            if (bm != null) {
                list.add(bm);
            }

        }

        if (list.size() > 0) {
            try {
                // Prints one copy of each bitmap, with IsDDF -1 and an empty label name. The
                // result is 1 when no matching device is bonded, 2 when connecting or the status
                // check fails, and 3 when the job was started.
                result = printer30api.LabelPrintP30(list, 1, -1, context, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only status 3 counts as success; 1, 2 and the untouched -100 all give the same
            // pairing and restart message.
            switch (result) {
                case 3:
                    return "打印完成！";
                default:
                    return "打印失败！请保证打印机与移动设备通过蓝牙一一配对，并重启app！";
            }
        }

        // Reached when no entry produced a bitmap (malformed XML returns the same text above).
        return "数据有误或格式不正确！";

    }

    /**
     * 预览
     */
    public Bitmap getBitmapForPreview(String xml, Context context) {

        // Only the first parsed entry is previewed, drawn for the P30 or P50 that is paired; null
        // when the XML is malformed or holds no entry.
        getPrinterType();
        Bitmap bm = null;
        //进行xml解析
        try {
            info = XmlUtil.getPrintInfos(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return bm;
        }
        // Guards the get(0) below; a valid XML with no entries previews as null.
        if (info.isEmpty()) {
            return bm;
        }
        PrintInfo p = info.get(0);
        List<String> textList = p.getTextlist();
        String type = p.getType();
        String code = p.getCode();
        if (type.equals("02F")) {
            if (printerType == 6) {
                bm = MyBarcode.QS_02F(textList, code);
            } else if (printerType == 2) {
                bm = MyBarcode.VQS_02F(textList, code);
            }

        } else if (type.equals("25-75")) {
            if (printerType == 6) {
                bm = MyBarcode.Q25_75(textList, code);
            } else if (printerType == 2) {
                bm = MyBarcode.V25_75(textList, code);
            }

        }

        return bm;
    }


    /**
     * 关闭连接
     */
    public void bluetoothClose() {
        // After this, the next LabelPrint reconnects, because LabelPrintP30 opens a new connection
        // whenever the API reports it is not connected.
        printer30api.Close();
    }

    /**
     * Returns "connected" or a user-facing message, and as a side effect sets printerType, which
     * both entry points read right after calling it.
     */
    private String getPrinterType() {
        printerType = -1;
        BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapt.isEnabled()) {
            // A toast is shown on the main looper, as LabelPrint may run on a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "请打开蓝牙！", Toast.LENGTH_SHORT).show();
                }
            });
            return "请打开蓝牙！";
        }

        // Every bonded device is checked, so the last matching name wins. Names match only in
        // all-lower or all-upper case. printerType is reset first, so an unpaired printer is
        // no longer found.
        Set<BluetoothDevice> objlist = btAdapt.getBondedDevices();
        for (Iterator<BluetoothDevice> i = objlist.iterator(); i.hasNext(); ) {
            BluetoothDevice device = i.next();
            // A null entry ends the scan at once, before the -1 check, so printerType keeps
            // whatever earlier devices in the set gave it.
            if (device == null) {
                return "无法识别设备！";
            } else {
                String deviceName = device.getName();
                if (deviceName == null) {
                    continue;
                }
                // The checks run in this order, so a name matching several patterns takes the
                // first; for example, "Label-P30" gives 2 and "p1200-p50" gives 0.
                if (deviceName.contains("p1200") || deviceName.contains("P1200")) {
                    printerType = 0;

                } else if (deviceName.contains("h50") || deviceName.contains("H50")) {
                    printerType = 1;

                } else if (deviceName.contains("p30") || deviceName.contains("P30")) {
                    printerType = 2;

                } else if (deviceName.contains("p50") || deviceName.contains("P50")) {
                    printerType = 6;

                }
            }
        }

        if (printerType == -1) {
            return "请配对打印机！";
        }

        return "connected";
    }
}
