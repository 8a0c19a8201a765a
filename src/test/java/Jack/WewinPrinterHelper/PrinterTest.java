/*
 * Drives PrinterP30 and PrinterP70 directly with blank bitmaps and compares the printer log line
 * by line, which pins the order of the open, darkness, label and close entries. A successful run
 * returns 3. A run that finds no suitable paired printer, or finds Bluetooth off, returns 1 and
 * opens nothing.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Three different sizes let each log line be matched to its bitmap.
     */
    private final List<Bitmap> bitmaps = Arrays.asList(bitmap(100, 50), bitmap(60, 40), bitmap(30, 20));

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Before
    public void setUp() {
        Phone.clearPrinter();
    }

    @Test
    public void p30SetsDarknessPrintsAndCloses() throws Exception {
        Phone.bluetooth(true, "P30-0001");
        PrinterP30 printer = new PrinterP30();
        printer.heiduSet(5, context);
        // The darkness from heiduSet is logged once on its own and then carried into each label
        // line, and copies is 2 for each.
        assertEquals(3, printer.LabelPrintP30(bitmaps.subList(0, 2), 2, -1, context, ""));
        printer.Close();
        assertEquals(Arrays.asList("P30-0001 open", "P30-0001 darkness 5",
                "P30-0001 label-1 100x50 copies 2 darkness 5", "P30-0001 label-2 60x40 copies 2 darkness 5",
                "P30-0001 close"), Phone.log());
        // label-2 is 60 px wide like its bitmap, so PrinterP30 prints the bitmaps as given,
        // without turning them.
        assertEquals(60, Phone.label(2).getWidth());
    }

    @Test
    public void p30PrintsOnTheThread() throws Exception {
        // A printer named p50-0002, in lower case, is accepted by PrinterP30 too.
        Phone.bluetooth(true, "p50-0002");
        assertEquals(3, new PrinterP30().LabelPrintP30Thread(bitmaps.subList(0, 1), 1, -1, context, ""));
        // The threaded call returns before printing ends, so the test waits for the label file and
        // the second log line. Darkness is 0 because this printer never had heiduSet.
        Phone.await(() -> Phone.label(1) != null && Phone.log().size() == 2);
        assertEquals("p50-0002 label-1 100x50 copies 1 darkness 0", Phone.log().get(1));
    }

    @Test
    public void p30PrintsOverTheSerialPort() throws Exception {
        // The serial port path prints with Bluetooth off.
        Phone.bluetooth(false);
        assertEquals(3, new PrinterP30().LabelPrintP30Serialport(bitmaps.subList(0, 1), 1, -1, context, ""));
        assertEquals("serialport label-1 100x50 copies 1 darkness 0", Phone.log().get(1));
    }

    @Test
    public void noSuchPrinterPairedReturns1() throws Exception {
        // Neither a P70 nor an H50 printer is taken by PrinterP30, and heiduSet with no matching
        // printer logs nothing.
        Phone.bluetooth(true, "P70-0001", "H50-0001");
        assertEquals(1, new PrinterP30().LabelPrintP30(bitmaps, 1, -1, context, ""));
        assertEquals(1, new PrinterP30().LabelPrintP30Thread(bitmaps, 1, -1, context, ""));
        new PrinterP30().heiduSet(5, context);
        Phone.bluetooth(true, "P30-0001");
        assertEquals(1, new PrinterP70().LabelPrintP70(bitmaps, null, 1, -1, context, ""));
        Phone.bluetooth(false, "P30-0001");
        assertEquals(1, new PrinterP30().LabelPrintP30(bitmaps, 1, -1, context, ""));
        // The empty log shows that none of these failing calls opened a connection.
        assertTrue(Phone.log().isEmpty());
    }

    @Test
    public void p70SendsRfidByIndexOnlyToAnRfidPrinter() throws Exception {
        Phone.bluetooth(true, "P70-RFID");
        PrinterP70 printer = new PrinterP70();
        printer.heiduSet(7, context);
        // Two RFID strings for three bitmaps: the first two labels get E1 and E2 by index, and the
        // third gets none.
        assertEquals(3, printer.LabelPrintP70(bitmaps, Arrays.asList("E1", "E2"), 1, -1, context, ""));
        printer.Close();
        Phone.bluetooth(true, "P70-0002");
        // E3 is not sent, because P70-0002 is not an RFID printer. Numbering continues at label-4
        // because the folder is not cleared between the two printers, and darkness is 0 on the new
        // instance.
        assertEquals(3, new PrinterP70().LabelPrintP70(bitmaps.subList(0, 1), Arrays.asList("E3"), 1, -1, context, ""));
        assertEquals(Arrays.asList("P70-RFID open", "P70-RFID darkness 7",
                "P70-RFID label-1 100x50 copies 1 darkness 7 rfid E1",
                "P70-RFID label-2 60x40 copies 1 darkness 7 rfid E2",
                "P70-RFID label-3 30x20 copies 1 darkness 7", "P70-RFID close",
                "P70-0002 open", "P70-0002 label-4 100x50 copies 1 darkness 0"), Phone.log());
    }
}
