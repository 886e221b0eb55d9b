/*
 * Runs the app with two replayed NMEA fixes and picks Inbuilt in the wizard. It checks the status
 * lines and the first fix's position, altitude and HDOP, then the trip and speed after the second
 * fix, and the map's signal bars once autoconnect is declined.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first-run wizard's Inbuilt path: the JSR-179 stand-in replays fixes of a file, one every 3 s. */
public class InbuiltGpsTest {

    @Test
    public void wizardConnectsTheInbuiltGpsAndItsFixesFeedTheTripAndTheSignalBars() throws Exception {
        // Latitude 4807.0380 N is 48 + 7.038/60 = 48.11730 degrees and 01131.0000 E is 11.51667;
        // the second fix is 0.01 minute further north.
        GpsTesting.inbuiltFixes("$GPGGA,120000.00,4807.0380,N,01131.0000,E,1,05,15.0,545.4,M,46.9,M,,*57\r\n"
                + "$GPGGA,120003.00,4807.0480,N,01131.0000,E,1,05,15.0,546.0,M,46.9,M,,*54\r\n");

        Emulator.start();
        GpsTesting.status("Welcome to GPSWatch Settings Wizard");
        Emulator.command(Commands.hideCommand);
        Emulator.choose("Inbuilt");
        assertEquals("Connecting to Inbuilt GPS|Receiving data|", GpsTesting.status("Receiving data"));
        assertEquals(48.11730, StaticLocation.currentFix.getPosition().getLatitude(), 1e-5);
        assertEquals(11.51667, StaticLocation.currentFix.getPosition().getLongitude(), 1e-5);
        assertEquals(545.4f, StaticLocation.currentFix.getPosition().getAltitude(), 1e-3f);
        assertEquals(15.0, StaticLocation.gpsStatus.hdop, 0);

        // Waits up to 5 s for the second fix, whose latitude 48.11747 passes 48.1174.
        for (int t = 0; t < 50 && StaticLocation.currentFix.getPosition().getLatitude() < 48.1174; t++) {
            Thread.sleep(100);
        }
        // 0.01 minute of latitude is about 18.5 m, so the trip is 0.0185 km, and 18.5 m in 3 s is
        // about 22 km/h.
        assertEquals(0.0185, StaticLocation.trip.distance, 0.0005);
        assertEquals(22, StaticLocation.currentFix.speed, 5);

        Emulator.command(Commands.hideCommand);
        assertEquals("Autoconnect to GPS?", Emulator.waitFor(javax.microedition.lcdui.List.class).getTitle());
        Emulator.choose("No");
        AbstractCanvasForm map = (AbstractCanvasForm) Emulator.waitFor(MapCanvas.class);
        assertEquals(2, PersistentData.getInstance().gpsMode);
        assertTrue(Emulator.drawn(map).contains(map.betterSignalImage));
    }
}
