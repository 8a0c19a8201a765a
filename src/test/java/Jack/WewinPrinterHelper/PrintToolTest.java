/*
 * Checks PrintTool's Activity flow. print is expected to show an AlertDialog with Print's message
 * and to pass a code and message to the listener given to setPrintResult. The result arrives
 * later, so each test runs the main looper until the listener fires. A successful job reports code
 * 1, and Bluetooth off reports code 0 with message "0" plus a toast.
 */
package Jack.WewinPrinterHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintToolTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() {
        Phone.clearPrinter();
        // PrintTool is one shared instance, so the listener is set again on each test to point at
        // that test's fresh results list.
        PrintTool.getIntance().setPrintResult((code, msg) -> results.add(code + " " + msg));
    }

    private String print() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintTool.getIntance().print(activity, PrintTool.PSPRINT_ID, PrintTest.XML);
        // Runs the main looper until the listener has reported, or for at most 10 s.
        Phone.await(() -> !results.isEmpty());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void printsAndReportsTheResult() throws Exception {
        Phone.bluetooth(true, "P30-0001");
        assertEquals("打印完成！", print());
        assertEquals("[1 打印完成！]", results.toString());
        PrintTest.assertLabel(Phone.label(2), 200, 600, true);
    }

    @Test
    public void bluetoothOffReports0AndToasts() throws Exception {
        Phone.bluetooth(false, "P30-0001");
        assertEquals("0", print());
        assertEquals("[0 0]", results.toString());
        assertEquals("请打开蓝牙！", ShadowToast.getTextOfLatestToast());
    }
}
