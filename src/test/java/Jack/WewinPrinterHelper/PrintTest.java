/*
 * Runs Print end to end against the printer folder and log. It checks the message LabelPrint
 * returns, which label files appear and their sizes, and the outcome with Bluetooth off, no paired
 * printer, malformed XML, types that can't be drawn and an unknown printer model. A P30 printer is
 * expected to get its labels turned (240×320 and 200×600), and a P50 the same labels unturned.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * The middle label, of type 99, is expected to produce no file, so label-1 and label-2 come
     * from the 02F and 25-75 entries and label-3 never appears.
     */
    static final String XML = "<PrintInfos>"
            + "<PrintInfo><type>02F</type><code>A01-ODF-03</code><text>Room A, rack 1</text><text>ODF-03 port 3</text></PrintInfo>"
            + "<PrintInfo><type>99</type><code>X</code><text>not drawn</text></PrintInfo>"
            + "<PrintInfo><type>25-75</type><code>B02</code><text>Room B</text></PrintInfo>"
            + "</PrintInfos>";
    /**
     * The PrintInfo is never closed, so parsing fails.
     */
    static final String MALFORMED = "<PrintInfos><PrintInfo><type>02F</type></PrintInfos>";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Label files are numbered by counting the label- files already in the folder, and the log
        // indexes assume a fresh log, so both are cleared first.
        Phone.clearPrinter();
    }

    /** A white label with black dots both where the QR code stands and where the text does. */
    static void assertLabel(Bitmap label, int width, int height, boolean turned) {
        assertEquals(width, label.getWidth());
        assertEquals(height, label.getHeight());
        // The QR code lies in the first square of the label: at the left when unturned, at the top
        // once turned clockwise. For 320×240 that square is 240×240, and the text is looked for in
        // x 240..320.
        int qrSide = Math.min(width, height);
        assertEquals(Color.WHITE, label.getPixel(0, 0));
        assertTrue(dark(label, 0, 0, qrSide, qrSide));
        assertTrue(turned ? dark(label, 0, qrSide, width, height) : dark(label, qrSide, 0, width, height));
    }

    private static boolean dark(Bitmap bitmap, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // Only the red channel is read, which is enough for black and grey on white; the
                // first dark pixel ends the scan.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void p30PrintsTurnedLabelsAndCloses() throws Exception {
        Phone.bluetooth(true, "P30-0001");
        Print print = new Print(context);
        assertEquals("打印完成！", print.LabelPrint(XML, context));
        assertLabel(Phone.label(1), 240, 320, true);
        assertLabel(Phone.label(2), 200, 600, true);
        assertNull(Phone.label(3));
        print.bluetoothClose();
        // The close that bluetoothClose sends is expected as the fourth log line.
        assertEquals("P30-0001 close", Phone.log().get(3));
    }

    @Test
    public void p50PrintsLabelsUnturned() {
        Phone.bluetooth(true, "P50-0001");
        assertEquals("打印完成！", new Print(context).LabelPrint(XML, context));
        assertLabel(Phone.label(1), 320, 240, false);
        assertLabel(Phone.label(2), 600, 200, false);
    }

    @Test
    public void previewFindsThePrinterAndForgetsAnUnpairedOne() {
        Phone.bluetooth(true, "P50-0001");
        Print print = new Print(context);
        // The preview is the first label unturned at 320×240, and it is null for malformed XML and
        // for XML with no labels.
        assertLabel(print.getBitmapForPreview(XML, context), 320, 240, false);
        assertNull(print.getBitmapForPreview(MALFORMED, context));
        assertNull(print.getBitmapForPreview("<PrintInfos/>", context));
        Phone.bluetooth(true);
        // With no printer paired any more, both preview and print fail, and nothing is logged, so
        // the earlier printer was not kept.
        assertNull(print.getBitmapForPreview(XML, context));
        assertEquals("0", print.LabelPrint(XML, context));
        assertTrue(Phone.log().isEmpty());
    }

    @Test
    public void bluetoothOffToastsAndReturns0() {
        Phone.bluetooth(false, "P30-0001");
        assertEquals("0", new Print(context).LabelPrint(XML, context));
        // The toast is posted to the main looper, so the looper is run before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请打开蓝牙！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLabelThatCanBeDrawn() {
        Phone.bluetooth(true, "P30-0001");
        // Changing the types to 01 and 02 leaves no label that can be drawn.
        String unknown = XML.replace("02F", "01").replace("25-75", "02");
        assertEquals("数据有误或格式不正确！", new Print(context).LabelPrint(unknown, context));
        assertEquals("数据有误或格式不正确！", new Print(context).LabelPrint(MALFORMED, context));
        Phone.bluetooth(true, "H50-0001");
        // A printer named H50 is also answered with the data-error message, and no label file is
        // written.
        assertEquals("数据有误或格式不正确！", new Print(context).LabelPrint(XML, context));
        assertNull(Phone.label(1));
    }
}
