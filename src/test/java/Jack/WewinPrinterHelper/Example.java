package Jack.WewinPrinterHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints the labels of an XML file from an Activity, as an app does, on a paired printer:
 * mvn -B test -Dtest=Example [-Dxml=FILE] [-Dprinter=NAME]
 * The printed labels land in the printer stand-in's folder, target/printer.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void print() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get(System.getProperty("xml", "example/labels.xml"))), "UTF-8");
        Phone.bluetooth(true, System.getProperty("printer", "P30-0001"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintTool.getIntance().print(activity, PrintTool.PSPRINT_ID, xml);
        Phone.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        System.out.println("Printer log, " + Phone.PRINTER + "/printer.log:");
        for (String line : Phone.log()) {
            System.out.println("  " + line);
        }
    }
}
