package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** J23: View Directions (keys 7 and 9 pick the points) and Guided Directions from the GPS fix, routing stand-in. */
public class DirectionsTest {

    @Test
    public void viewAndGuidedDirectionsFollowTheRoutesOfTheStandIn() throws Exception {
        int gps = stubs.GpsDeviceStandIn.startTcp(0);
        System.setProperty("gpswatch.nmea.file", track().getPath());
        TiledMapCanvas map = Emulator.toMap();

        // View Directions: 7 at the map centre, pan up and right, 9 there
        Emulator.command("View Directions");
        dismissAlert();
        GpsFix from = map.getCenter();
        map.keyPressed(Canvas.KEY_NUM7);
        pan(map, 5);
        GpsFix to = map.getCenter();
        map.keyPressed(Canvas.KEY_NUM9);
        hideStatus();
        assertRoute(from.y, from.x, to.y, to.x);

        // Guided Directions from the GPS fix (the track stands still 12 s, goes north, then leaves the route westwards)
        GpsTesting.connect(gps);
        hideStatus();
        Emulator.menu(new String[] {"Preferences", "Voice Instructions"});
        Emulator.choose("Enabled");
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.command("Guided Directions");
        dismissAlert();
        PointOfInterest fix = (PointOfInterest) map.waypoints.elementAt(0); // the route starts at the fix
        double step = map.getCenter().y;
        map.keyPressed(Canvas.KEY_NUM2);
        step = map.getCenter().y - step;
        // step is the latitude moved by one press of key 2. For example, with 0.0005 degrees a
        // press, 6 diagonal steps move 0.003 degrees north and east.
        pan(map, (int) (0.0035 / step) - 1);
        to = map.getCenter();
        map.keyPressed(Canvas.KEY_NUM9);
        hideStatus();
        assertRoute(fix.latitude, fix.longitude, to.y, to.x);
        int traces = TracePointStore.getInstance().getTraceCount();

        String seen = "";
        // voicePlayCount is private and read by reflection. The loop keeps the highest count it
        // has seen.
        java.lang.reflect.Field prompts = Navigator.class.getDeclaredField("voicePlayCount");
        prompts.setAccessible(true);
        int played = 0;
        // The loop ends when rerouting adds a trace, or after 60 × 0.5 s = 30 s.
        for (int t = 0; t < 60 && TracePointStore.getInstance().getTraceCount() == traces; t++) {
            seen += Emulator.drawn(map);
            played = Math.max(played, prompts.getInt(map.routeView));
            Thread.sleep(500);
        }
        assertEquals(2, played); // the prompts 200 m and 100 m before the right turn
        assertTrue(seen, seen.indexOf("0.1 km") >= 0);
        // off the route westwards: a new route from there
        assertTrue(TracePointStore.getInstance().getCurrentTrace().pointAt(0).getPosition().getLongitude() < 0.12);
    }

    /** A route that fails shows "Timed out..." for four frames, each time it fails. */
    @Test
    public void timedOutNoteEndsAfterFourFramesEachTime() throws Exception {
        Emulator.start();
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        for (int round = 0; round < 2; round++) {
            int frames = 1;
            // frames counts the first call. Each round allows at most 9 calls and must see the
            // note end by the fourth, so the count must start again after the first failure.
            while (!MapPainter.drawTimedOut(g, 320) && frames < 9) {
                frames++;
            }
            assertTrue("round " + round + ": " + frames, frames <= 4);
        }
    }

    static void dismissAlert() throws Exception {
        Emulator.waitFor(Alert.class);
        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.waitFor(TiledMapCanvas.class);
    }

    static void pan(TiledMapCanvas map, int steps) {
        for (int i = 0; i < steps; i++) {
            map.keyPressed(Canvas.KEY_NUM2);
            map.keyPressed(Canvas.KEY_NUM6);
        }
    }

    static void hideStatus() throws Exception {
        for (int t = 0; t < 200 && !(Emulator.current() instanceof StatusForm); t++) {
            Thread.sleep(100);
        }
        Emulator.command(Commands.hideCommand);
        Emulator.waitFor(TiledMapCanvas.class);
    }

    /** The route drawn: from the start north to the end's latitude, then along it to the end. */
    static void assertRoute(double lat1, double lon1, double lat2, double lon2) throws Exception {
        double[][] expected = {{lat1, lon1}, {lat2, lon1}, {lat2, lon2}};
        // Waits up to 10 s for the route to have its three points.
        for (int t = 0; t < 100 && TracePointStore.getInstance().getCurrentTrace().pointCount() != 3; t++) {
            Thread.sleep(100);
        }
        Trace route = TracePointStore.getInstance().getCurrentTrace();
        assertEquals(3, route.pointCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], route.pointAt(i).getPosition().getLatitude(), 1e-6);
            assertEquals(expected[i][1], route.pointAt(i).getPosition().getLongitude(), 1e-6);
        }
    }

    /** A GPS track: 12 s at 52.2 N 0.12 E, north 30 m a second for 11 s, then west 55 m a second for 4 s. */
    static File track() throws Exception {
        File file = File.createTempFile("directions", ".nmea");
        FileWriter out = new FileWriter(file);
        double lat = 52.2;
        double lon = 0.12;
        // There are 27 fixes one second apart. 0.00027 degrees of latitude is about 30 m. At 52.2
        // N, 0.0008 degrees of longitude is about 55 m. 30 m/s is about 58.3 knots, and the course
        // 270 means west.
        for (int i = 0; i < 27; i++) {
            if (i >= 12 && i < 23) {
                lat += 0.00027;
            } else if (i >= 23) {
                lon -= 0.0008;
            }
            // This is NMEA ddmm.mmmm: whole degrees, then the fraction times 60 as minutes. For
            // example, 52.2 gives "5212.0000,N" and 0.12 gives "00007.2000,E". The format is only
            // valid north and east, as the hemisphere letters are fixed.
            String where = String.format("%02d%07.4f,N,%03d%07.4f,E", (int) lat, (lat % 1) * 60, (int) lon, (lon % 1) * 60);
            // The seconds field is i, which stays below 60.
            out.write(nmea(String.format("GPGGA,1200%02d.00,%s,1,08,0.9,12.0,M,47.0,M,,", i, where)));
            out.write(nmea(String.format("GPRMC,1200%02d.00,A,%s,%s,%s,140624,,,A", i, where, i < 12 ? "0.0" : "58.3",
                    i < 23 ? "0.0" : "270.0")));
        }
        out.close();
        return file;
    }

    static String nmea(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            // The NMEA checksum is the XOR of every character between '$' and '*', written below
            // as two uppercase hex digits.
            sum ^= body.charAt(i);
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }
}
