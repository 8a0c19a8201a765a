package Jack.WewinPrinterHelper;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Plays the phone's part for the tests and the example, and reads the printer stand-in's folder. */
class Phone {

    static final File PRINTER = new File(System.getProperty("printer.dir", "target/printer"));

    /** Turns Bluetooth on or off and pairs the printers of these names, and only them. */
    static void bluetooth(boolean on, String... printers) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
        for (int i = 0; i < printers.length; i++) {
            BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", i));
            shadowOf(device).setName(printers[i]);
            devices.add(device);
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    static void clearPrinter() {
        File[] files = PRINTER.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    static List<String> log() {
        try {
            return Files.readAllLines(new File(PRINTER, "printer.log").toPath());
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    /** The printed label-n.png, or null while there is none. */
    static Bitmap label(int n) {
        try {
            byte[] png = Files.readAllBytes(new File(PRINTER, "label-" + n + ".png").toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs the main looper until done, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
