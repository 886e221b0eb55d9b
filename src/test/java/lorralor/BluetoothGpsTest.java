package lorralor;

import static lorralor.Emulator.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first-run wizard's Bluetooth path to the GPS stand-in on BlueCove's emulator, then Autoconnect to the
 * remembered address at the next start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothGpsTest {

    /**
     * The connection string the wizard should report and the restarted app should reuse; its
     * address matches the device name that discovery lists.
     */
    static final String URL = "btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false";

    /**
     * Class loader of the GPSWatch started by restart(); it stays null until then, so provider()
     * and waitForFix() need restart() to have run first.
     */
    static ClassLoader app;

    @BeforeClass
    public static void startTheGpsDevice() throws Exception {
        stubs.GpsDeviceStandIn.startBluetooth();
    }

    @Test
    public void a_wizardFindsTheBluetoothGpsAndConnectsToThePickedOne() throws Exception {
        Emulator.start();
        GpsTesting.status("Welcome to GPSWatch Settings Wizard");
        Emulator.command(Commands.hideCommand);
        List mode = (List) Emulator.waitFor(List.class);
        assertEquals("GPS Mode: Bluetooth|Inbuilt|Configure later|", GpsTesting.rows(mode));
        Emulator.choose("Bluetooth");
        GpsTesting.status("Searching...");
        List devices = (List) Emulator.waitFor(DeviceListScreen.class);
        assertEquals("Select device: EmuDevice0B1000000001|", GpsTesting.rows(devices));
        Emulator.display().commandAction(List.SELECT_COMMAND, devices);
        // GpsTesting.status waits for the given line and returns every status line so far, so this
        // also checks the order: search, connect, then receive.
        assertEquals("Searching...|Connecting to " + URL + "|Receiving data|", GpsTesting.status("Receiving data"));
        assertEquals(52.2053, StaticLocation.currentFix.getPosition().getLatitude(), 0.001);

        Emulator.command(Commands.hideCommand);
        assertEquals("Autoconnect to GPS?", Emulator.waitFor(List.class).getTitle());
        Emulator.choose("Yes");
        Emulator.waitFor(MapCanvas.class);
        assertTrue(PersistentData.getInstance().gpsAutoconnect);
    }

    @Test
    public void b_autoconnectAtTheNextStartReconnectsTheRememberedAddress() throws Exception {
        // Leaves through the app's own Exit, so the next start behaves as it would after a normal
        // quit.
        Emulator.menu(new String[] {"Exit"});
        restart();
        assertEquals("SimpleConnectionHandler", providerName());
        // The provider's connection field is read reflectively; its url must be the address the
        // wizard picked in a_.
        Object receiver = field(provider(), "connection");
        assertEquals(URL, field(receiver, "url"));
        waitForFix();
    }

    // ---- GPSWatch as started again by Emulator.restart(), through its own classes

    static void restart() throws Exception {
        app = Emulator.restart();
        Emulator.waitFor(app.loadClass("lorralor.MapCanvas"));
    }

    static Object provider() throws Exception {
        return field(Emulator.field(app, "lorralor.ApplicationController", "connection"), "provider");
    }

    /** The connection ConnectivityEngine made (waiting up to 5 s for it). */
    static String providerName() throws Exception {
        // Polls up to 50 times at 100 ms, because the provider may appear only after the map does;
        // if it is still null afterwards, getClass below throws.
        for (int t = 0; t < 50 && provider() == null; t++) {
            Thread.sleep(100);
        }
        return provider().getClass().getSimpleName();
    }

    static void waitForFix() throws Exception {
        for (int t = 0; t < 100; t++) {
            // Reads currentFix through the restarted app's loader, because this test's own
            // StaticLocation class belongs to the earlier loader and does not see the new app's
            // state.
            Object position = field(Emulator.field(app, "lorralor.StaticLocation", "currentFix"), "position");
            double latitude = ((Double) position.getClass().getMethod("getLatitude").invoke(position)).doubleValue();
            // Accepts a latitude within 0.001 degrees of the track's; it gives up after 100 tries
            // at 100 ms, about 10 s.
            if (Math.abs(latitude - 52.2055) < 0.001) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no fix of the track");
    }
}
