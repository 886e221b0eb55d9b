package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A GPS at a Forced GPS Address (socket:// to the GPS stand-in, which replays the track), connected from the menu,
 * and the screens its fixes feed.
 */
public class ForcedAddressGpsTest {

    static String url;
    /**
     * Status text captured once the status reaches Receiving data, before hideStatus leaves that
     * screen.
     */
    static String statusLines;

    @BeforeClass
    public static void connectFromTheMenu() throws Exception {
        // startTcp is given port 0, and the port it returns becomes the URL's port.
        url = "socket://127.0.0.1:" + stubs.GpsDeviceStandIn.startTcp(0);
        Emulator.toMap();
        GpsTesting.connect(url);
        statusLines = GpsTesting.status("Receiving data");
        Emulator.hideStatus();
    }

    @Test
    public void forcedAddressConnectsAndTheFixesArrive() throws Exception {
        assertEquals("Connecting to " + url + "|Receiving data|", statusLines);
        // Waits for a fix whose time begins 09:30:, and the tolerances below allow for where in
        // that minute the replay is.
        GpsTesting.fix("09:30:");
        assertEquals(52.205, StaticLocation.currentFix.getPosition().getLatitude(), 0.002);
        assertEquals(0.1225, StaticLocation.currentFix.getPosition().getLongitude(), 0.001);
        // A positive trip distance shows that the fixes also reached the trip figures, not only
        // the current fix.
        assertTrue(StaticLocation.trip.distance > 0);
    }

    @Test
    public void positionShowsTheFixInEachFormat() throws Exception {
        AbstractCanvasForm position = GpsTesting.open(new String[] {"Location", "Position"}, PositionDisplay.class);
        // Each pair is a format name, used in the failure message, and a pattern for its
        // coordinate lines, with digit classes where the moving fix can change a digit.
        String[][] formats = {{"DD.ddddd", "Lat: 52\\.205\\d\\d\\|Lon: 0\\.12\\d\\d\\d\\|"},
            {"DD'MM.mmm", "Lat: 52'12\\.3\\d\\d\\|Lon: 0'7\\.3\\d\\d\\|"},
            {"DD'MM'SS", "Lat: 52'12'(19|2\\d)\"\\|Lon: 0'7'(18|19|2\\d)\"\\|"},
            {"OSGB36", "TL 4[45]\\d\\d\\d 585\\d\\d\\|"},
            {"UTM", "3033\\d\\d\\.\\d  E\\|578(77|78)\\d\\d\\.\\d  N\\|Zone : 31U\\|"}};
        // Commands are in the same order as formats, so index i selects the format that formats[i]
        // checks.
        Command[] commands = {((CoordinateMenu) position).decimalDegreesCommand,
            ((CoordinateMenu) position).degreesMinutesCommand, ((CoordinateMenu) position).degreesMinutesSecondsCommand,
            ((CoordinateMenu) position).osgb36Command, ((CoordinateMenu) position).utmCommand};
        for (int i = 0; i < formats.length; i++) {
            GpsTesting.command(position, commands[i]);
            String text = Emulator.text(position);
            // Altitude and the UTC time line are drawn before the coordinates in every format, so
            // each pattern starts with them.
            assertTrue(formats[i][0] + ": " + text, text.matches(
                    "Alt: 1\\d\\.\\d m\\|UTC Time: \\|2024-06-14T09:30:\\d\\dZ\\|" + formats[i][1] + ".*"));
        }
    }

    @Test
    public void compassShowsCourseAndSpeedAndGuidesToTheSelectedPoi() throws Exception {
        DataTest.addPoi("Station", 52.1944, 0.1375);
        AbstractCanvasForm compass = GpsTesting.open(new String[] {"Location", "Compass"}, CompassScreen.class);
        // After moving returns, the pattern takes a speed from 10.0 to 20.9, a course on one of
        // the four compass points, and Dst 0.00 km while no POI is selected.
        GpsTesting.moving();
        String text = Emulator.text(compass);
        assertTrue(text, text.matches(".*\\|(1\\d|20)\\.\\d\\|Course: (0|90|180|270)\\.0  Dst: 0\\.00 km\\|.*"));

        GpsTesting.command(compass, ((PoiScreen) compass).selectPoiCommand);
        Emulator.choose("Public Buildings");
        Emulator.choose("Monuments");
        // The POI's list row carries a trailing space, and row() matches labels with equals, so
        // the label must include it.
        Emulator.choose("Station ");
        Emulator.waitFor(CompassScreen.class);
        text = Emulator.text(compass);
        // With Station selected, the distance must lie between 1.50 and 1.69 km, and a time to
        // reach it is drawn.
        assertTrue(text, text.matches(".*Dst: 1\\.[56]\\d km\\|To Reach Dst: \\d+\\.\\d min\\|.*"));
    }

    @Test
    public void satellitesShowsTheSkyAndTheDilutions() throws Exception {
        AbstractCanvasForm satellites = GpsTesting.open(new String[] {"Location", "Satellites"}, CompassCanvas.class);
        // The dilution line shows P, then V, then H, the reverse of the order in which GSA lists
        // the last two, as c_eachSentenceKindSetsItsFigures also checks.
        assertEquals("W|E|N|S|4|5|9|12|24|25|29|31|DOP   P:1.8   V:1.5   H:0.9|", Emulator.text(satellites));
    }

    @Test
    public void tripDetailsCountsTheDistanceAndResetsTheOdometers() throws Exception {
        DistanceScreen trip = (DistanceScreen) GpsTesting.open(new String[] {"Stats", "Distance"}, DistanceScreen.class);
        // Painted once before the reset, and its text is not checked.
        Emulator.text(trip);
        GpsTesting.command(trip, trip.resetOdo2Command);
        // After 2.5 s of replay, ODO2 has grown from zero but stays below ODO1, which was not
        // reset.
        Thread.sleep(2500);
        String text = Emulator.text(trip);
        float odo1 = number(text, "ODO1: ");
        float odo2 = number(text, "ODO2: ");
        assertTrue(text, number(text, "DistConvered: ") >= odo1 && odo1 > odo2 && odo2 > 0);
        // ODO3 was not reset, so it matches ODO1 to within 0.0005.
        assertEquals(odo1, number(text, "ODO3: "), 0.0005f);
        assertTrue(text, number(text, "AirDistance: ") > 0);
    }

    @Test
    public void speedShowsTheCurrentAndTheHighestSpeedAndItsResetsClearThem() throws Exception {
        SpeedPanel speed = (SpeedPanel) GpsTesting.open(new String[] {"Stats", "Speed"}, SpeedPanel.class);
        // Polls for up to 20 s until the highest speed reaches 20, the value the pattern then
        // expects as 20.0.
        for (int t = 0; t < 200 && StaticLocation.trip.maxSpeed < 20; t++) {
            Thread.sleep(100);
        }
        String text = Emulator.text(speed);
        assertTrue(text, text.matches("CurrSpeed: \\d{1,2}\\.\\d km/hr\\|MinSpeed: 0\\.0 km/hr\\|"
                + "MaxSpeed: 20\\.0 km/hr\\|Avg: \\d+\\.\\d km/hr\\|CurrAccel: -?\\d+\\.\\d km/s2\\|"
                + "MaxAccel: \\d+\\.\\d km/s2\\|"));
        GpsTesting.command(speed, speed.resetAllCommand);
        // Summing the two maxima checks that both are zero in one assertion.
        assertEquals(0f, StaticLocation.trip.maxSpeed + StaticLocation.trip.maxAcceleration, 0.0f);
    }

    @Test
    public void altitudeSamplesAtTheRateSetAndClearDataEmptiesTheGraph() throws Exception {
        SettingsForm altitude = (SettingsForm) GpsTesting.open(new String[] {"Stats", "Altitude"},
                ElevationProfile.class);
        // The sampling-rate command opens a CommandForm, whose field is set to 1 second and
        // confirmed with OK.
        GpsTesting.command(altitude, altitude.samplingRateCommand);
        ((CommandForm) Emulator.waitFor(CommandForm.class)).input.setString("1");
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(ElevationProfile.class);
        assertEquals(1, PersistentData.getInstance().refreshSeconds);
        GpsTesting.command(altitude, altitude.clearDataCommand);
        // Clear Data leaves at most one sample, allowing for one taken before the check.
        assertTrue(PersistentData.getInstance().samples.size() <= 1);
        // At one sample a second, 3.5 s gives at least two samples, each of which must lie within
        // 3.2 of 15.
        Thread.sleep(3500);
        java.util.Vector samples = PersistentData.getInstance().samples;
        assertTrue(samples.toString(), samples.size() >= 2);
        for (int i = 0; i < samples.size(); i++) {
            assertEquals(15f, ((Float) samples.elementAt(i)).floatValue(), 3.2f);
        }
    }

    @Test
    public void caloriesSessionNeedsWeightAndTargetThenCountsTheBurntCalories() throws Exception {
        SessionScreen calories = (SessionScreen) GpsTesting.open(new String[] {"Stats", "Calories"},
                TrackStatsScreen.class);
        GpsTesting.command(calories, calories.sessionCommand);
        // Without a weight and a target, the session command only shows this alert, which is
        // dismissed to return to the screen.
        assertTrue(((Alert) Emulator.waitFor(Alert.class)).getString().startsWith("The weight and the target"));
        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.waitFor(TrackStatsScreen.class);

        GpsTesting.command(calories, calories.setWeightCommand);
        ((CommandForm) Emulator.waitFor(CommandForm.class)).input.setString("70");
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(TrackStatsScreen.class);
        GpsTesting.command(calories, calories.setCaloriesCommand);
        ((CommandForm) Emulator.waitFor(CommandForm.class)).input.setString("300");
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(TrackStatsScreen.class);
        GpsTesting.command(calories, calories.sessionCommand);
        // The session command's label follows the session state, and its trailing space is part of
        // the label.
        assertEquals("End Session ", calories.sessionCommand.getLabel());
        // 4.5 s of replay so the session counts burnt calories and more than 0.005 km.
        Thread.sleep(4500);
        String text = Emulator.text(calories);
        assertTrue(text, number(text, "Calories Burnt: ") > 0 && number(text, "Dist Covered: ") > 0.005f);
        // Dist Covered is drawn first, and the target appears later as 300.0 cal.
        assertTrue(text, text.startsWith("Dist Covered: ") && text.indexOf("Target Calories: 300.0 cal|") > 0);
        GpsTesting.command(calories, calories.sessionCommand);
        assertEquals("Start Session ", calories.sessionCommand.getLabel());
    }

    @Test
    public void signalBarsShowTheBestLevelWhileReceiving() throws Exception {
        // The trial banner can cover the screen at any time, so it is passed before looking for
        // the map.
        Emulator.passBanner();
        AbstractCanvasForm map = (AbstractCanvasForm) Emulator.waitFor(AbstractCanvasForm.class);
        // While fixes arrive, the map's drawn images include its best-signal image.
        assertTrue(Emulator.drawn(map).contains(map.bestSignalImage));
    }

    /** The number drawn after the label. */
    static float number(String text, String label) {
        // Takes the text from the end of the label up to the next space, so 'ODO1: 2.224 km|'
        // gives 2.224.
        int start = text.indexOf(label) + label.length();
        return Float.parseFloat(text.substring(start, text.indexOf(' ', start)));
    }
}
