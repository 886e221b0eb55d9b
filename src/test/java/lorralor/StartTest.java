/*
 * Drives a first start: checks the wizard's welcome text and the trial record, leaves the wizard
 * for the map, opens and paints each Location and Stats screen, opens every other menu entry from
 * the map and waits for its title, checks that two lists return to the screen they were opened
 * from, and restarts with microedition.platform cleared. Each step starts from the screen the
 * previous one left, so their order matters.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start in MicroEmulator: first-run wizard, then the map, and the screens of the main menu. */
public class StartTest {

    @Test
    public void firstStartRunsTheWizardToTheMapAndTheMenuReachesEachScreen() throws Exception {
        Emulator.start();
        Form status = (Form) Emulator.waitFor(StatusForm.class);
        assertTrue(((StringItem) status.get(0)).getText().startsWith("Welcome to GPSWatch Settings Wizard"));
        // the trial's first-run date is stored as the trial check reads it
        DataInputStream trial = new DataInputStream(new ByteArrayInputStream(
                RecordStore.openRecordStore("GPSWSec-Data", false).getRecord(1)));
        assertTrue(trial.readBoolean());
        assertTrue(System.currentTimeMillis() - trial.readLong() < 60000);

        Emulator.command(Commands.hideCommand);
        assertEquals("GPS Mode", Emulator.waitFor(javax.microedition.lcdui.List.class).getTitle());
        // Choosing to configure later leaves the wizard straight for the map.
        Emulator.choose("Configure later");
        Emulator.waitFor(MapCanvas.class);

        // Paths and screens pair by index: Location > Satellites must open a CompassCanvas.
        String[][] paths = {{"Location", "Position"}, {"Location", "Compass"}, {"Location", "Satellites"},
            {"Stats", "Distance"}, {"Stats", "Speed"}, {"Stats", "Altitude"}, {"Stats", "Calories"}, {"Navigate"}};
        Class[] screens = {PositionDisplay.class, CompassScreen.class, CompassCanvas.class, DistanceScreen.class,
            SpeedPanel.class, ElevationProfile.class, TrackStatsScreen.class, TiledMapCanvas.class};
        for (int i = 0; i < paths.length; i++) {
            Emulator.menu(paths[i]);
            AbstractCanvasForm screen = (AbstractCanvasForm) Emulator.waitFor(screens[i]);
            // Painting into an off-screen image makes an exception in a screen's paint fail the
            // test.
            screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
        }

        // the other entries, each from the map, and the title of the list, form or message each shows
        String[][] others = {{"Data", "Manage POI", "Categories"}, {"Data", "Import Data", "GPX Format", "/"},
            {"Data", "Import Data", "KML Format", "/"}, {"Data", "Import Data", "LOC Format", "/"},
            {"Data", "Import Data", "Tracepoints", "/"}, {"Data", "Export Data", "GPX Format", "/"},
            {"Data", "Export Data", "Tracepoints", "/"}, {"Data", "Export Data", "KML Format", "Categories"},
            {"Data", "Clear Data", "Selected TraceRecords", "Trace Records"},
            {"Preferences", "Distance Units", "Distance Units"}, {"Preferences", "Internet Usage", "Internet Usuage"},
            {"Preferences", "Backlight Mode", "Backlight Status"}, {"Preferences", "Autoconnect", "GPS Autoconnect"},
            {"Preferences", "Compass Mode", "Compass Dampening"}, {"Preferences", "Menu Style", "Menu Change"},
            {"Preferences", "Wikimapia POI", "WikiMapia POI"}, {"Preferences", "Trackut Friends", "Message"},
            {"Preferences", "Voice Instructions", "Voice Instructions During Route Search"},
            {"Settings", "Update URL", "Message"}, {"Settings", "Map Folder", "Map Folder"},
            {"Settings", "Forced GPS Address", "GPS Device"}, {"Settings", "Proxy Settings", "Proxy Settings"},
            {"Settings", "Set Trace Precision", "Trace Precision"}, {"Settings", "Map Provider", "Map Provider"},
            {"Settings", "Map Display", "Map Tiles"}, {"Settings", "GPS Mode", "GPS Mode"},
            {"Settings", "Trackut Settings", "Login Credentials"}, {"Update", "Application Update"},
            {"About", "About Us"}};
        for (int i = 0; i < others.length; i++) {
            // Each entry is opened from the map, so screen 4 is shown and the map awaited first.
            ApplicationController.showScreen(4);
            Emulator.waitFor(TiledMapCanvas.class);
            // The last element is the expected title: {"Update", "Application Update"} gives the
            // path {"Update"} and the title "Application Update".
            String[] path = new String[others[i].length - 1];
            System.arraycopy(others[i], 0, path, 0, path.length);
            Emulator.menu(path);
            Emulator.waitForTitle(others[i][path.length]);
            // The About screen is closed with its own ok command and the map awaited before the
            // next entry.
            if (path[0].equals("About")) {
                Emulator.command(((AboutForm) Emulator.current()).okCommand);
                Emulator.waitFor(TiledMapCanvas.class);
            }
        }

        // the POI list and the KML export go back to the screen they are opened from (above: the map)
        String[][] lists = {{"Data", "Manage POI"}, {"Data", "Export Data", "KML Format"}};
        for (int i = 0; i < lists.length; i++) {
            // Opening from Position, not the map, shows that Back returns to the screen the list
            // came from.
            Emulator.menu(new String[] {"Location", "Position"});
            Emulator.waitFor(PositionDisplay.class);
            Emulator.menu(lists[i]);
            Emulator.waitForTitle("Categories");
            Emulator.command(Commands.menuBackCommand);
            Emulator.waitFor(PositionDisplay.class);
        }
        Emulator.menu(new String[] {"Connect"});
        Emulator.waitFor(StatusForm.class);

        // a phone that states no microedition.platform starts too
        System.clearProperty("microedition.platform");
        ClassLoader next = Emulator.restart();
        // Waits up to 10 s until the shown screen's class comes from the new class loader, meaning
        // the restarted app has shown a screen.
        for (int i = 0; i < 100 && Emulator.current().getClass().getClassLoader() != next; i++) {
            Thread.sleep(100);
        }
        assertEquals(next, Emulator.current().getClass().getClassLoader());
    }
}
