/*
 * Exercises the GPSWatch Data menu end to end in MicroEmulator. Files are written into a temporary
 * folder that the emulator exposes as the JSR-75 root e/. They are imported or exported through
 * the menus and file browser, and the results are checked in PersistentData and TracePointStore.
 * Each test starts with empty waypoint and trace stores, while the map opened once before all
 * tests is reused. The helpers navigate through ClearDataTest.menu and wait on the status screen's
 * lines; round trips export, clear, import again and compare fields.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Data menu in MicroEmulator: Manage POI, Import Data and Export Data over the JSR-75 root e/ (a temp folder). */
public class DataTest {

    /**
     * Sample GPX with two waypoints (one named Category/Subcategory/Name in CDATA, one bare), a
     * two-point track and a one-point route; the import tests expect two trace records and two
     * POIs from it.
     */
    static final String GPX = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n"
            + "<gpx version=\"1.0\" creator=\"x\" xmlns=\"http://www.topografix.com/GPX/1/0\"><name>n</name>\n"
            + "<wpt lat=\"48.8584\" lon=\"2.2945\"><ele>35</ele><time>2009-05-01T10:05:00Z</time>"
            + "<name><![CDATA[Public Buildings/Monuments/Eiffel Tower]]></name></wpt>\n"
            + "<wpt lat=\"48.86\" lon=\"2.33\"><name>Louvre</name><sym>x</sym></wpt>\n"
            + "<trk><name>Morning walk</name><trkseg>\n"
            + "<trkpt lat=\"48.8584\" lon=\"2.2945\"><ele>35</ele><time>2009-05-01T10:05:00Z</time></trkpt>\n"
            + "<trkpt lat=\"48.8590\" lon=\"2.2960\"><ele>36</ele><time>2009-05-01T10:06:00Z</time></trkpt>\n"
            + "</trkseg></trk>\n"
            + "<rte><name>r</name><rtept lat=\"48.85\" lon=\"2.29\"><ele>30</ele></rtept></rte>\n</gpx>\n";

    /**
     * The folder behind e/, from Emulator.fileRoot(); it is set once before the tests and used by
     * write and read.
     */
    static File root;

    @BeforeClass
    public static void startToMap() throws Exception {
        // local time away from UTC, so that a time written as local but marked Z shows in a round trip
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        root = Emulator.fileRoot();
        // Opens the map once; every later menu() call starts from it.
        Emulator.toMap();
    }

    @Before
    public void emptyData() throws Exception {
        // Clears both stores before each test, so counts and getTrace(0) refer only to that test's
        // data; the export test also calls this directly between export and re-import.
        PersistentData.getInstance().clearWaypoints();
        TracePointStore.getInstance().clearTraces();
    }

    // ---- the jobs, from the menu

    @Test
    public void managePoiListsTheCategorysPoisAndShowsTheDetails() throws Exception {
        addPoi("Eiffel Tower", 48.8584, 0);
        // The trailing space in "Eiffel Tower " matches how POI rows are labelled, as the rows
        // assertion below also shows.
        menu(new String[] {"Data", "Manage POI", "Public Buildings", "Monuments", "Eiffel Tower "});
        Form details = (Form) Emulator.waitFor(ItemForm.class);
        assertTrue(GpsTesting.lines(details).indexOf("Name: Eiffel Tower") >= 0);
        assertTrue(GpsTesting.lines(details).indexOf("Latitude: 48.85840") >= 0);
        Emulator.command(Commands.backCommand);
        // Back returns to the category list, which still holds only the one POI.
        assertEquals("Eiffel Tower |", rows(list("Public Buildings/Monuments")));
    }

    @Test
    public void importGpxFillsManagePoiAndChooseActiveTrace() throws Exception {
        write("walk.gpx", GPX);
        importGpx("walk.gpx");
        // The status lines in order; the sample's track and its route together give the two trace
        // records.
        assertEquals("GPX Import started|TraceRecords : 2|POIs : 2|Import complete...|", status("Import complete..."));

        PointOfInterest tower = poi("Eiffel Tower");
        assertEquals("Public Buildings/Monuments", tower.category + "/" + tower.subcategory);
        assertEquals(35f, tower.altitude, 0f);
        // Getting the Z-suffixed string back under the Kolkata default zone shows the time was
        // read as UTC, not as local time.
        assertEquals("2009-05-01T10:05:00Z", Formatter.formatTime(tower.captureDate));
        menu(new String[] {"Data", "Manage POI", "Favorites", "Friends"});
        // The bare-named Louvre is filed in the category chosen in importGpx.
        assertEquals("Louvre |", rows(list("Favorites/Friends")));

        ApplicationController.showScreen(4);
        MapCanvas map = (MapCanvas) Emulator.waitFor(MapCanvas.class);
        // Centres the map on the tower through the saved last position, so the imported POI should
        // be among the drawn targets.
        PersistentData.getInstance().lastLatitude = tower.latitude; // the map keeps its centre's latitude here
        PersistentData.getInstance().lastLongitude = tower.longitude;
        Object drawn = null;
        // Paints offscreen up to 50 times and reads a clone of hitTargets, because the display
        // thread may change that vector while this loop reads it; the loop stops only when the
        // first target's owner is the tower object itself.
        for (int t = 0; t < 50 && drawn != tower; t++) { // the display's own paints run beside this one
            map.paint(Image.createImage(map.getWidth(), map.getHeight()).getGraphics());
            java.util.Vector targets = (java.util.Vector) map.hitTargets.clone();
            drawn = targets.isEmpty() ? null : ((TileRef) targets.elementAt(0)).owner;
        }
        assertEquals(tower, drawn);

        Emulator.display().commandAction(map.chooseTraceCommand, map);
        // Choose Active Trace lists <New> first, then both imported traces.
        assertEquals("<New>|Morning walk|walk1|", rows(list("Trace Records")));
        Trace walk = TracePointStore.getInstance().getTrace(0);
        assertEquals(2, walk.pointCount());
        assertEquals(48.8590, walk.pointAt(1).getPosition().getLatitude(), 1e-4);
    }

    @Test
    public void exportGpxWritesRankZeroPoisAndTracesThatImportBack() throws Exception {
        write("walk.gpx", GPX);
        importGpx("walk.gpx");
        status("Import complete...");
        // A rank-1 POI must be left out of the export; only rank-0 POIs are written.
        PointOfInterest search = new PointOfInterest();
        search.name = "Found by search";
        search.rank = 1;
        PersistentData.getInstance().addWaypoint(search);
        // A non-ASCII letter and an ampersand check that escaping and the ISO-8859-1 encoding
        // survive the round trip.
        addPoi("Caf\u00e9 & Bar", 1, 2);

        exportFile("GPX Format", "out.gpx");
        status("Export complete...");
        String gpx = read("out.gpx");
        // Unnamed track points are written with generated names such as Trackpoint 1 inside the
        // trk element.
        assertTrue(gpx.substring(gpx.indexOf("<trk>"), gpx.indexOf("</trk>")).indexOf("Trackpoint 1") > 0);
        assertEquals(-1, gpx.indexOf("Found by search"));

        emptyData();
        importGpx("out.gpx");
        // Three POIs come back: the two imported ones and the café, but not the rank-1 one.
        assertEquals("GPX Import started|TraceRecords : 2|POIs : 3|Import complete...|", status("Import complete..."));
        assertEquals("Public Buildings", poi("Caf\u00e9 & Bar").category);
        assertEquals("Public Buildings", poi("Eiffel Tower").category);
        assertEquals("Favorites", poi("Louvre").category);
        Trace walk = TracePointStore.getInstance().getTrace(0);
        assertEquals("Morning walk", walk.notes);
        // The second track point keeps its UTC time through export and import.
        assertEquals("2009-05-01T10:06:00Z", Formatter.formatTime(walk.pointAt(1).timestamp));
    }

    // ---- each format: good and malformed files

    @Test
    public void gpxSkipsNestedElementsReadsItsEncodingAndFilesBareNamesInTheChosenCategory() throws Exception {
        // Nested extensions, a link and a self-closed trkpt check that unknown elements are
        // skipped without breaking the parse; the é checks that the declared encoding is used.
        write("ext.gpx", "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><gpx><extensions><a><b>1</b></a></extensions>"
                + "<wpt lat=\"1\" lon=\"2\"><link href=\"h\"><text>t</text></link><name>Caf\u00e9</name></wpt>"
                + "<trk><name>T</name><trkseg><trkpt lat=\"1\" lon=\"2\"><extensions><hr>90</hr></extensions></trkpt>"
                + "<trkpt lat=\"3\" lon=\"4\"/></trkseg></trk></gpx>");
        importFile("GPX Format", "ext.gpx");
        // A bare waypoint name makes the import ask for a category, so Café is filed under
        // Emergency/Police.
        Emulator.choose("Emergency");
        Emulator.choose("Police");
        assertEquals("GPX Import started|TraceRecords : 1|POIs : 1|Import complete...|", status("Import complete..."));
        assertEquals("Emergency/Police", poi("Caf\u00e9").category + "/" + poi("Caf\u00e9").subcategory);
        assertEquals(2, TracePointStore.getInstance().getTrace(0).pointCount());
    }

    @Test
    public void kmlReadsCategoryNameAndCoordinatesOrFallsBackToFavorites() throws Exception {
        write("a.kml", "<kml><Placemark><name><![CDATA[Public Buildings/Monuments/Eiffel Tower]]></name>"
                + "<Point><coordinates>2.2945,48.8584,35.0</coordinates></Point></Placemark></kml>");
        write("b.kml", "<kml><Placemark><name>Home</name><Point><coordinates>1.5,2.5,0</coordinates></Point>"
                + "</Placemark></kml>");
        write("c.kml", "<kml><Placemark><name>Flat</name><Point><coordinates>1.5,2.5</coordinates></Point>"
                + "</Placemark></kml>");
        // A Placemark without coordinates, which must raise the KML import error.
        write("bad.kml", "<kml><Placemark><name>X</name></Placemark></kml>");
        importFile("KML Format", "a.kml");
        status("Import complete...");
        importFile("KML Format", "b.kml");
        status("Import complete...");
        importFile("KML Format", "c.kml");
        status("Import complete...");
        importFile("KML Format", "bad.kml");
        assertEquals("Error importing KML file", alert());

        // Three waypoints, because bad.kml added none.
        assertEquals(3, PersistentData.getInstance().getWaypointCount());
        // With only two coordinate values, c.kml still gives latitude as the second one.
        assertEquals(2.5, poi("Flat").latitude, 1e-9);
        PointOfInterest tower = poi("Eiffel Tower");
        assertEquals("Public Buildings/Monuments", tower.category + "/" + tower.subcategory);
        assertEquals(2.2945, tower.longitude, 1e-9);
        assertEquals(48.8584, tower.latitude, 1e-9);
        assertEquals(35f, tower.altitude, 0f);
        // A plain name with no category path falls back to Favorites/Friends.
        assertEquals("Favorites/Friends", poi("Home").category + "/" + poi("Home").subcategory);
    }

    @Test
    public void locReadsTheFirstWaypointIntoFavoritesAndRejectsAFileWithoutCoordinates() throws Exception {
        write("a.loc", "<loc version=\"1.0\" src=\"Groundspeak\"><waypoint><name id=\"GC1ABC\"><![CDATA[Tower Cache]]>"
                + "</name><coord lat=\"48.8584\" lon=\"2.2945\"/></waypoint></loc>");
        // A waypoint without a coord element, so this import must fail.
        write("bad.loc", "<loc><waypoint><name id=\"GC1\">No place</name></waypoint></loc>");
        importFile("LOC Format", "a.loc");
        status("Import complete...");
        importFile("LOC Format", "bad.loc");
        assertEquals("Error importing LOC file", alert());

        assertEquals(1, PersistentData.getInstance().getWaypointCount());
        PointOfInterest cache = poi("Tower Cache");
        assertEquals(48.8584, cache.latitude, 1e-9);
        assertEquals(2.2945, cache.longitude, 1e-9);
        assertEquals("Favorites/Friends", cache.category + "/" + cache.subcategory);
    }

    @Test
    public void tracepointsBecomeOneTraceNamedAfterTheFileAndRoundTrip() throws Exception {
        write("bad.txt", "no points here\n");
        importFile("Tracepoints", "bad.txt");
        assertEquals("Error importing Tracepoints file", alert());
        // A failed Tracepoints import leaves no empty trace behind.
        assertEquals(0, TracePointStore.getInstance().getTraceCount());

        write("walk.gpx", GPX);
        importGpx("walk.gpx");
        status("Import complete...");
        exportFile("Tracepoints", "walk.txt");
        status("Export complete...");
        importFile("Tracepoints", "walk.txt");
        // Three points: the two track points plus the route's one, merged into a single trace, the
        // third in the store after the two imported ones.
        assertEquals("Tracepoints Import started|Tracepoints : 3|Import complete...|", status("Import complete..."));
        Trace trace = TracePointStore.getInstance().getTrace(2);
        assertEquals("walk.txt", trace.notes);
        assertEquals(48.8590, trace.pointAt(1).getPosition().getLatitude(), 1e-4);
        assertEquals(36f, trace.pointAt(1).getPosition().getAltitude(), 0f);
        assertEquals("2009-05-01T10:06:00Z", Formatter.formatTime(trace.pointAt(1).timestamp));

        menu(new String[] {"Data", "Export Data", "Tracepoints", "e/"});
        Emulator.pick("bad.txt", Commands.saveCommand); // a file that is there already
        status("Export complete...");
        // The overwrite replaced the old text: the file now starts with the first exported
        // latitude.
        assertTrue(read("bad.txt").startsWith("48.858"));
        // The middle line has a non-numeric field, and the count of 2 below shows the import skips
        // it and keeps the other two.
        write("mixed.txt", "1,2,3,2009-05-01T10:05:00Z\n1,x,3,2009-05-01T10:05:30Z\n4,5,6,2009-05-01T10:06:00Z\n");
        importFile("Tracepoints", "mixed.txt");
        assertEquals("Tracepoints Import started|Tracepoints : 2|Import complete...|", status("Import complete..."));
    }

    @Test
    public void kmlExportOfAChosenPoiImportsBack() throws Exception {
        // The altitude is set after adding, to check that it survives the KML round trip.
        addPoi("Eiffel Tower", 48.8584, 2.2945).altitude = 35;
        // Picking the POI inside its category exports only that one.
        menu(new String[] {"Data", "Export Data", "KML Format", "Public Buildings", "Monuments",
            "Eiffel Tower "});
        saveAs("tower.kml");
        status("Export complete...");
        PersistentData.getInstance().clearWaypoints();
        importFile("KML Format", "tower.kml");
        status("Import complete...");
        PointOfInterest back = poi("Eiffel Tower");
        assertEquals("Public Buildings/Monuments", back.category + "/" + back.subcategory);
        assertEquals(48.8584, back.latitude, 1e-9);
        assertEquals(2.2945, back.longitude, 1e-9);
        assertEquals(35f, back.altitude, 0f);
    }

    // ---- helpers

    /** Goes to the map and follows the labels from the main menu, past the trial's banner. */
    static void menu(String[] path) throws Exception {
        // Shares ClearDataTest's menu walk, which closes the trial banner and retries up to three
        // times.
        ClearDataTest.menu(path);
    }

    static void write(String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(root, name));
        // ISO-8859-1 turns each char below 256 into one byte, which is the encoding the GPX
        // samples declare.
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    static String read(String name) throws Exception {
        // Decodes with the same charset as write, so exported accented names compare as written.
        return new String(java.nio.file.Files.readAllBytes(new File(root, name).toPath()), "ISO-8859-1");
    }

    /** Data > Import Data > format, then the file in e/ and Load. */
    static void importFile(String format, String name) throws Exception {
        menu(new String[] {"Data", "Import Data", format, "e/"});
        // Emulator.pick selects the file's row and sends Load.
        Emulator.pick(name, Commands.loadCommand);
    }

    /** Data > Import Data > GPX Format, then the file in e/, Load and the category asked for: Favorites/Friends. */
    static void importGpx(String name) throws Exception {
        importFile("GPX Format", name);
        // The GPX import asks for a category for waypoints with no category path; here such POIs
        // are filed under Favorites/Friends.
        Emulator.choose("Favorites");
        Emulator.choose("Friends");
    }

    /** Data > Export Data > format, then a new file in e/. */
    static void exportFile(String format, String name) throws Exception {
        menu(new String[] {"Data", "Export Data", format});
        saveAs(name);
    }

    /** In the file browser: e/, "<new file>", the name, OK, Save. */
    static void saveAs(String name) throws Exception {
        Emulator.choose("e/");
        Emulator.choose("<new file>");
        // The chooser form's first item is the name field.
        Form form = (Form) Emulator.waitFor(FileChooserForm.class);
        ((TextField) form.get(0)).setString(name);
        Emulator.command(Commands.okCommand);
        // After OK, the new name appears in the file list, and Save writes to it.
        Emulator.pick(name, Commands.saveCommand);
    }

    /** Waits for a list with this title. */
    static List list(String title) throws Exception {
        // Polls up to 200 times at 100 ms, about 20 s, before failing with the current screen.
        for (int t = 0; t < 200; t++) {
            if (Emulator.current() instanceof List && Emulator.current().getTitle().equals(title)) {
                return (List) Emulator.current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no list " + title + " on screen: " + Emulator.current());
    }

    /** Waits for the status screen to show the line; returns its lines, each ended by '|'. */
    static String status(String line) throws Exception {
        return GpsTesting.status(line + "|");
    }

    static String alert() throws Exception {
        // Waits for an alert and returns its text.
        return ((Alert) Emulator.waitFor(Alert.class)).getString();
    }

    static String rows(List list) {
        // Ends each row with '|', so an empty list gives an empty string.
        String rows = "";
        for (int i = 0; i < list.size(); i++) {
            rows += list.getString(i) + "|";
        }
        return rows;
    }

    /** Adds a POI in Public Buildings/Monuments. */
    static PointOfInterest addPoi(String name, double latitude, double longitude) {
        // Stored directly in PersistentData without the UI; it is returned so callers can set more
        // fields, such as altitude.
        PointOfInterest poi = new PointOfInterest();
        poi.name = name;
        poi.category = "Public Buildings";
        poi.subcategory = "Monuments";
        poi.latitude = latitude;
        poi.longitude = longitude;
        PersistentData.getInstance().addWaypoint(poi);
        return poi;
    }

    static PointOfInterest poi(String name) {
        // Linear search by exact name; the first match wins, and a name not found fails the test.
        for (int i = 0; i < PersistentData.getInstance().getWaypointCount(); i++) {
            if (PersistentData.getInstance().getWaypoint(i).name.equals(name)) {
                return PersistentData.getInstance().getWaypoint(i);
            }
        }
        throw new AssertionError("no POI " + name);
    }
}
