/*
 * Runs tests in name order, a_ to i_, on one emulator start, so later tests rely on what earlier
 * ones leave: the map reached in setup, the track file copied by b_, and the static StaticLocation
 * and PersistentData figures. From c_ on, each test makes a new NmeaParser in the shared field gps
 * and feeds it sentence bodies through feed, which adds the checksum, so the parser and its
 * listener run without a receiver. fix turns a chosen latitude and speed into a GGA and VTG pair,
 * which lets the trip tests set distance and timing exactly.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A GPS at a file:/// Forced GPS Address, then the rules under the GPS screens: NMEA sentences fed to the app's
 * parser and listener (as a receiver does), the coordinate formats, the trip figures and the reset commands.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsRulesTest {

    static File root;
    /**
     * The parser that feed passes sentences to, replaced by each test from c_ on.
     */
    static NmeaParser gps;

    @BeforeClass
    public static void startToMap() throws Exception {
        // fileRoot must run before toMap, because it moves user.home, under which the emulator
        // keeps its file system.
        root = Emulator.fileRoot();
        Emulator.toMap();
    }

    @Test
    public void a_signalBarsShowNoSignalBeforeTheFirstFix() throws Exception {
        // Before any GPS connection, the map draws the no-bars and no-signal images and not the
        // best-signal one.
        AbstractCanvasForm map = (AbstractCanvasForm) Emulator.waitFor(MapCanvas.class);
        java.util.Vector drawn = Emulator.drawn(map);
        assertTrue(drawn.contains(map.noBarsImage) && drawn.contains(map.noSignalImage));
        assertFalse(drawn.contains(map.bestSignalImage));
    }

    @Test
    public void b_forcedFileAddressReadsTheWholeTrack() throws Exception {
        FileInputStream in = new FileInputStream(GpsTesting.TRACK);
        FileOutputStream out = new FileOutputStream(new File(root, "track.nmea"));
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        in.close();
        out.close();
        GpsTesting.connect("file:///e/track.nmea");
        assertEquals("Connecting to file:///e/track.nmea|Receiving data|", GpsTesting.status("Receiving data"));
        // The file is read in full, so the fix at 09:30:45 has a fixed position and trip distance,
        // checked to 1e-6 and 0.0005.
        GpsTesting.fix("09:30:45");
        assertEquals(52.2053967, StaticLocation.currentFix.getPosition().getLatitude(), 1e-6);
        assertEquals(0.1218733, StaticLocation.currentFix.getPosition().getLongitude(), 1e-6);
        assertEquals(0.2166, StaticLocation.trip.distance, 0.0005);
        Emulator.hideStatus();
    }

    // ---- rules: sentences as a receiver passes them to the parser, one a line

    @Test
    public void c_eachSentenceKindSetsItsFigures() throws Exception {
        // A fresh parser with a new listener, whose figures land in the static StaticLocation
        // fields.
        gps = new NmeaParser(new ConnectionListener());
        assertTrue(feed("GPGGA,123519.00,4807.0380,S,01131.0000,W,1,08,0.9,545.4,M,46.9,M,,"));
        // 4807.0380 S is 48 + 7.038/60 = 48.1173, negated for south, and 01131.0000 W gives -(11 +
        // 31/60) = -11.516667.
        assertEquals(-48.1173, StaticLocation.currentFix.getPosition().getLatitude(), 1e-9);
        assertEquals(-11.516667, StaticLocation.currentFix.getPosition().getLongitude(), 1e-6);
        assertEquals(545.4f, StaticLocation.currentFix.getPosition().getAltitude(), 0f);
        assertEquals(1, StaticLocation.gpsStatus.quality);

        feed("GPRMC,123519.00,A,4807.0380,S,01131.0000,W,22.4,84.4,230324,003.1,W");
        // RMC gives knots, and 22.4 × 1.852 = 41.4848 km/h. Its date 230324 and time 123519 make
        // the timestamp.
        assertEquals(22.4f * 1.852f, StaticLocation.currentFix.speed, 1e-4f); // knots to km/h
        assertEquals("2024-03-23T12:35:19Z", Formatter.formatTime(StaticLocation.currentFix.timestamp));

        feed("GPVTG,84.4,T,,M,22.4,N,41.5,K"); // NMEA 2.0, 9 fields
        // VTG takes the speed from its K field and the heading from its first field, with either 9
        // or 10 fields.
        assertEquals(41.5f, StaticLocation.currentFix.speed, 0f);
        assertEquals(84.4f, StaticLocation.currentFix.heading, 0f);
        feed("GPVTG,90.0,T,,M,10.0,N,18.5,K,A");
        assertEquals(18.5f, StaticLocation.currentFix.speed, 0f);
        assertEquals(90.0f, StaticLocation.currentFix.heading, 0f);

        // GSA's last three fields are PDOP 2.5, HDOP 1.3 and VDOP 2.1.
        feed("GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1");
        assertEquals("2.5 1.3 2.1", StaticLocation.gpsStatus.pdop + " " + StaticLocation.gpsStatus.hdop + " "
                + StaticLocation.gpsStatus.vdop);

        // Two GSV parts of one message list five satellites, four in the first part and one in the
        // second. The empty SNR reads as 0, and leading zeros drop, so 01 becomes 1 and 083
        // becomes 83.
        feed("GPGSV,2,1,05,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45");
        feed("GPGSV,2,2,05,16,55,110,");
        assertEquals(5, StaticLocation.gpsStatus.satellites.size());
        Satellite last = (Satellite) StaticLocation.gpsStatus.satellites.elementAt(4);
        Satellite first = (Satellite) StaticLocation.gpsStatus.satellites.elementAt(0);
        assertEquals("1 40 83 46 / 16 55 110 0", first.prn + " " + first.elevation + " " + first.azimuth + " " + first.snr
                + " / " + last.prn + " " + last.elevation + " " + last.azimuth + " " + last.snr);
        AbstractCanvasForm sky = GpsTesting.open(new String[] {"Location", "Satellites"}, CompassCanvas.class);
        // The sky view draws the compass letters, the five PRNs, then P, V (2.1) and H (1.3).
        assertEquals("W|E|N|S|1|2|12|14|16|DOP   P:2.5   V:2.1   H:1.3|", Emulator.text(sky));
    }

    @Test
    public void d_badSentencesChangeNothing() throws Exception {
        gps = new NmeaParser(new ConnectionListener());
        // A valid GGA first sets the latitude to 48.1173 N, which no bad sentence after it may
        // change.
        feed("GPGGA,123519.00,4807.0380,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,");
        // feed would add a correct checksum, so these two call processMessage directly, which
        // returns false for a wrong checksum and for a missing one.
        assertFalse("wrong checksum", gps.processMessage(
                "$GPGGA,123520.00,5000.0000,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,*47"));
        assertFalse("no checksum", gps.processMessage(
                "$GPGGA,123520.00,5000.0000,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,"));
        feed("GPGGA,123520.00,5000.0000,N,01131.0000,E,1,08,0.9"); // too short
        feed("GNGGA,123520.00,5000.0000,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,"); // other talker
        feed("GPGGA,123520.00,50x0.0000,N,01131.0000,E,1,08,0.9,545.4,M,46.9,M,,"); // not a number
        feed("GPVTG,84.4,T,,M,22.4,N"); // too short
        // Read back after all the bad input: still the first sentence's latitude and a zero speed.
        assertEquals(48.1173, StaticLocation.currentFix.getPosition().getLatitude(), 1e-9);
        assertEquals(0f, StaticLocation.currentFix.speed, 0f);
    }

    @Test
    public void e_positionFormatsAreThoseOfTheGridsAndSexagesimalDegrees() throws Exception {
        gps = new NmeaParser(new ConnectionListener());
        PositionDisplay position = (PositionDisplay) GpsTesting.open(new String[] {"Location", "Position"},
                PositionDisplay.class);
        // 5212.3180 N, 00007.3080 E is 52 + 12.318/60 = 52.20530 and 7.308/60 = 0.12180.
        feed("GPGGA,093000.00,5212.3180,N,00007.3080,E,1,08,0.9,12.0,M,47.0,M,,");
        // Each format command in turn, checked against the end of the drawn text, while the UTM
        // numbers are checked apart by assertUtm.
        Command[] formats = {position.decimalDegreesCommand, position.degreesMinutesCommand,
            position.degreesMinutesSecondsCommand, position.osgb36Command, position.utmCommand};
        // 12.318 minutes is 12' 19.08", shown as 19, and 7.308 is 7' 18.48", shown as 18.
        String[] shown = {"Lat: 52.20530|Lon: 0.12180|", "Lat: 52'12.318|Lon: 0'7.308|",
            "Lat: 52'12'19\"|Lon: 0'7'18\"|", "TL 44973 58508|", "  N|Zone : 31U|"};
        for (int i = 0; i < formats.length; i++) {
            GpsTesting.command(position, formats[i]);
            assertTrue(Emulator.text(position), Emulator.text(position).endsWith(shown[i]));
        }
        // After the last command the text ends with easting, northing and zone, which assertUtm
        // reads.
        assertUtm(303335.7, 5787777.5, Emulator.text(position));
        // Zone 23 follows from floor((-43.17 + 180) / 6) + 1, and band K covers 22.9 S, while the
        // northing line still ends in N.
        feed("GPGGA,093000.00,2254.4080,S,04310.3740,W,1,08,0.9,12.0,M,47.0,M,,"); // Rio de Janeiro
        assertTrue(Emulator.text(position), Emulator.text(position).endsWith("  N|Zone : 23K|"));
        assertUtm(687394.6, 7465634.1, Emulator.text(position));
        GpsTesting.command(position, position.degreesMinutesCommand); // south and west keep their sign
        assertTrue(Emulator.text(position), Emulator.text(position).endsWith("Lat: -22'54.408|Lon: -43'10.374|"));
    }

    /** UTM easting and northing as shown, to 0.2 m (WGS-84 as the app stores it, with 8 digits). */
    static void assertUtm(double easting, double northing, String text) {
        // Splitting on '|' leaves the zone last, so the northing is second last and the easting
        // third last, and the unit suffixes are removed before parsing.
        String[] shown = text.split("\\|");
        assertEquals(easting, Double.parseDouble(shown[shown.length - 3].replace("  E", "")), 0.2);
        assertEquals(northing, Double.parseDouble(shown[shown.length - 2].replace("  N", "")), 0.2);
    }

    // ---- rules: the trip figures and their resets

    @Test
    public void f_tripFiguresFollowTheFixes() throws Exception {
        gps = new NmeaParser(new ConnectionListener());
        // A new TripTracker starts the trip figures from zero for this test.
        StaticLocation.trip = new TripTracker();
        PersistentData settings = PersistentData.getInstance();
        settings.weight = 70;
        settings.targetCalories = 300;
        // Tracking on starts the calorie session, which uses the weight and target set above.
        TripTracker.trackingEnabled = true;
        float odo = settings.odometer1;
        long start = System.currentTimeMillis();
        float[] speeds = {0, 18, 36, 36, 36};
        for (int i = 0; i < speeds.length; i++) { // 10 m north each 1.1 s
            // 0.01 km over the earth radius of 6371 km is the step in radians, and times 180/π
            // that is about 0.0000899 degrees per 10 m.
            fix(52 + i * 0.01 / 6371 * 180 / Math.PI, speeds[i]);
            Thread.sleep(1100);
        }
        TripTracker trip = StaticLocation.trip;
        // Five fixes make four 10 m steps, 0.040 km.
        assertEquals(0.040, trip.distance, 1e-5);
        assertEquals(odo + 0.040, settings.odometer1, 1e-5);
        assertEquals(0, trip.minSpeed, 0);
        assertEquals(36, trip.maxSpeed, 0);
        // The elapsed time less the final 1.1 s sleep spans first to last fix, about 4.4 s, so
        // 0.040 / (4.4/3600) ≈ 32.7 km/h, within 4.
        assertEquals(0.040 / ((System.currentTimeMillis() - start - 1100) / 3600000.0), trip.averageSpeed, 4);
        assertTrue(trip.maxAcceleration > 5);
        assertEquals(0.030, trip.totalDistance, 1e-5); // the session counts from the fix 2 s after its start
        assertTrue(trip.burnedEnergy + "", trip.burnedEnergy > 4); // 3 steps at about 33 km/h, not slower each time
        // Distance Rem scales the session's distance as Time Rem scales its time (not the whole trip's 0.040 km)
        assertEquals(trip.estimatedTimeLeft / (double) trip.elapsedSeconds,
                trip.estimatedDistanceLeft / trip.totalDistance, 1);

        TripTracker.trackingEnabled = false; // End Session
        TripTracker.movingStarted = false;
        // Kept so the check after the stop can show that the ended session adds no energy.
        double burnt = trip.burnedEnergy;
        fix(52 + 5 * 0.01 / 6371 * 180 / Math.PI, 0); // stopping
        // A second zero-speed fix 2.1 s later, after which the acceleration must be below zero.
        Thread.sleep(2100);
        fix(52 + 5 * 0.01 / 6371 * 180 / Math.PI, 0);
        assertTrue(trip.acceleration < 0);
        // The fifth step still adds to the trip, making 0.050 km, while the ended session keeps
        // its 0.030 km.
        assertEquals(0.050, trip.distance, 1e-5);
        assertEquals(0.030, trip.totalDistance, 1e-5);
        assertEquals(burnt, trip.burnedEnergy, 0);
    }

    @Test
    public void g_resetCommandsClearTheirFigures() throws Exception {
        gps = new NmeaParser(new ConnectionListener());
        StaticLocation.trip = new TripTracker();
        fix(52, 20);
        // Fed back to back, the 1.112 km step comes within milliseconds, so the average speed
        // exceeds 1000 km/h.
        fix(52.01, 30); // 1.1 km north
        TripTracker trip = StaticLocation.trip;
        assertTrue(trip.averageSpeed > 1000 && trip.maxSpeed == 30);

        DistanceScreen distance = (DistanceScreen) GpsTesting.open(new String[] {"Stats", "Distance"},
                DistanceScreen.class);
        PersistentData settings = PersistentData.getInstance();
        Command[] odometers = {distance.resetOdo1Command, distance.resetOdo2Command, distance.resetOdo3Command};
        for (int i = 0; i < odometers.length; i++) {
            GpsTesting.command(distance, odometers[i]);
        }
        // All three odometer resets zero the settings' odometers.
        assertEquals(0, settings.odometer1 + settings.odometer2 + settings.odometer3, 0);
        fix(52.02, 30);
        // The air distance is zeroed at 52.02, while ODO1 and ODO2, zeroed at 52.01, go on
        // counting.
        GpsTesting.command(distance, distance.resetAirCommand);
        assertTrue(Emulator.text(distance).indexOf("AirDistance: 0.000 km|") > 0);
        fix(52.03, 30);
        // The step to 52.03 gives 1.112 km of air distance and 2.224 km on ODO1 and ODO2, which
        // count both steps.
        assertTrue(Emulator.text(distance).indexOf("AirDistance: 1.112 km|ODO1: 2.224 km|ODO2: 2.224 km|") > 0);

        SpeedPanel speed = (SpeedPanel) GpsTesting.open(new String[] {"Stats", "Speed"}, SpeedPanel.class);
        // Both acceleration figures are set to 5 by hand so the resets have something to clear.
        trip.acceleration = trip.maxAcceleration = 5;
        GpsTesting.command(speed, speed.resetMaxAccelCommand);
        GpsTesting.command(speed, speed.resetMaxCommand);
        assertEquals("0.0 0.0", trip.maxAcceleration + " " + trip.maxSpeed);
        GpsTesting.command(speed, speed.resetAvgCommand);
        Thread.sleep(500);
        fix(52.030001, 30); // 0.1 m in about half a second, counted from the reset alone
        // 0.0001112 km in 0.5 s is 0.0001112 / (0.5/3600) ≈ 0.8 km/h, within 0.5.
        assertEquals(0.1112 / 1000 / (0.5 / 3600), trip.averageSpeed, 0.5);

        CompassScreen compass = (CompassScreen) GpsTesting.open(new String[] {"Location", "Compass"},
                CompassScreen.class);
        fix(52.04, 30);
        // The compass screen's own average reset must give the same result as the speed screen's.
        GpsTesting.command(compass, compass.resetAvgCommand);
        Thread.sleep(500);
        fix(52.040001, 30);
        assertEquals(0.1112 / 1000 / (0.5 / 3600), trip.averageSpeed, 0.5);

        float before = trip.distance;
        fix(52.2, 30);
        fix(52.21, 30); // a jump of 18 km is not counted, the step after it is
        assertEquals(before + 1.112, trip.distance, 0.001);

        PersistentData.getInstance().compassDampened = true; // Compass Mode Dampened: courses 1 then 359 average near 0
        String[] courses = {"1.0", "1.0", "1.0", "1.0", "1.0", "359.0"};
        for (int i = 0; i < courses.length; i++) {
            // Each VTG sets the course, and painting the compass after each lets the dampened mode
            // take it in.
            feed("GPVTG," + courses[i] + ",T,,M,0.0,N,30.0,K,A");
            Emulator.text(compass);
        }
        String course = Emulator.text(compass).replaceAll(".*Course: ([0-9]+).*", "$1");
        // Averaging five 1s and a 359 must land near north, shown as 0 or 359.
        assertTrue(course, course.equals("0") || course.equals("359"));
    }

    // ---- rules: which connection ConnectivityEngine makes

    @Test
    public void h_autoconnectToTheLastAddressKeepsGpsModeInbuilt() throws Exception {
        PersistentData settings = PersistentData.getInstance();
        settings.forcedGpsAddress = "";
        settings.gpsAutoconnect = true;
        settings.bluetoothGpsUrl = "btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false";
        // With no forced address and autoconnect on, a stored Bluetooth URL and gpsMode 2, the
        // engine must still end with the inbuilt provider.
        settings.gpsMode = 2;
        ConnectivityEngine engine = ApplicationController.getConnection();
        assertTrue(engine.establishConnection());
        // The provider can be set after establishConnection returns, so this polls for up to 5 s.
        for (int t = 0; t < 50 && !(engine.provider instanceof InbuiltGpsDataProvider); t++) {
            Thread.sleep(100);
        }
        assertTrue(String.valueOf(engine.provider), engine.provider instanceof InbuiltGpsDataProvider);
        assertTrue(engine.disconnect()); // no LocationProvider here: nothing to release
    }

    @Test
    public void i_receiversCloseAndOpenWhatTheyAreGiven() throws Exception {
        SimpleConnectionHandler handler = new SimpleConnectionHandler();
        // Starting with a missing file and then with the track leaves the handler's connection on
        // the second URL.
        handler.start(new ConnectionListener(), "file:///e/none.nmea");
        handler.start(new ConnectionListener(), "file:///e/track.nmea");
        assertEquals("file:///e/track.nmea", handler.connection.url);

        BluetoothGpsReceiver receiver = new BluetoothGpsReceiver("file:///e/track.nmea");
        receiver.setListener(new ConnectionListener());
        // Holding the receiver's monitor for 600 ms makes any code that synchronizes on it wait
        // until this block ends.
        synchronized (receiver) { // close() comes while the reader waits to connect
            receiver.open();
            Thread.sleep(300);
            receiver.close();
            Thread.sleep(300);
        }
        // Once the lock is released, the reader has a second to finish, and the receiver must then
        // report closed.
        Thread.sleep(1000);
        assertFalse(receiver.isOpen());
    }

    /** A fix at the latitude (longitude 0) moving north at the speed, as GGA and VTG sentences. */
    static void fix(double latitude, float speed) {
        int degrees = (int) latitude;
        String minutes = Formatter.format((latitude - degrees) * 60, 6);
        // Minutes below 10 format to 8 characters, so a 0 is added: 52.01 gives 0.600000 minutes,
        // sent as 5200.600000.
        feed("GPGGA,120000.00," + degrees + (minutes.length() < 9 ? "0" : "") + minutes
                + ",N,00000.0000,E,1,08,0.9,10.0,M,47.0,M,,");
        // Course 0 (north), with the speed in km/h in the K field.
        feed("GPVTG,0.0,T,,M,0.0,N," + speed + ",K,A");
    }

    /** Passes the sentence, with its checksum, to the parser as a receiver does. */
    static boolean feed(String body) {
        // The checksum is the XOR of every character between $ and *.
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        // Adding 0x100 and dropping the first hex digit keeps a leading zero: a sum of 0x7 gives
        // "107", then "07".
        return gps.processMessage("$" + body + "*" + Integer.toHexString(0x100 + sum).substring(1).toUpperCase());
    }
}
