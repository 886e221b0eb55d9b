package lorralor;

import static lorralor.MapTesting.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * J22 in MicroEmulator: Trace Start/Stop while the GPS hands on positions, Trace Details (name, category), Trace
 * Show/Hide, POI Show/Hide, and Choose Active Trace, which fits the map to the trace.
 */
public class TraceTest {

    /**
     * Two traces exist at the end: the route added first is trace 0 and the recorded walk is trace
     * 1.
     */
    @Test
    public void traceRecordedFromTheGpsIsSavedDrawnHiddenAndChosenToFitTheMap() throws Exception {
        TiledMapCanvas map = Emulator.toMap();
        command("Trace Start");
        // Trace Start with no GPS connection is refused with this alert, and tracing stays off.
        assertEquals("Trace cannot be started without connecting to GPS!", ((Alert) Emulator.waitFor(Alert.class)).getString());
        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.waitFor(TiledMapCanvas.class);
        assertFalse(map.settings.tracing);

        TracePointStore store = TracePointStore.getInstance();
        store.addTrace(new Trace(2)); // a route, as Directions keep one: Choose Active Trace does not list it
        // A fix before Trace Start; the ten fixes of the loop below are the ten points asserted
        // later.
        MapTesting.gps(28.45, 77.04, 10f);
        command("Trace Start");
        for (int i = 1; i <= 10; i++) {
            // Steps of 0.002° latitude and 0.003° longitude, so the fixes run from 28.452, 77.043
            // to 28.47, 77.07. Their middle is 28.461, 77.0565, the centre checked below.
            MapTesting.gps(28.45 + i * 0.002, 77.04 + i * 0.003, 10f);
        }
        command("Trace Stop");
        // Trace Stop asks for a category, then a subcategory, then shows the details form.
        Emulator.choose("Favorites");
        Emulator.choose("Others");
        Form details = (Form) Emulator.waitFor(Form.class);
        assertEquals("Trace Details", details.getTitle());
        ((TextField) details.get(0)).setString("Walk");
        ((TextField) details.get(1)).setString("evening");
        Emulator.command(Commands.saveCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        assertEquals(2, store.getTraceCount());
        Trace walk = store.getTrace(1);
        assertEquals("Walk|evening|Favorites|Others", walk.name + "|" + walk.notes + "|" + walk.category + "|" + walk.subcategory);
        assertEquals(10, walk.pointCount());

        assertTrue(blue(map) > 100); // the trace's line
        command("Trace Hide");
        // Exactly 0 with the trace hidden, so nothing else drawn on the map may be pure blue.
        assertEquals(0, blue(map));
        command("Trace Show");
        assertTrue(blue(map) > 100);

        // The POI sits at the trace's last fix, so it is on screen with the trace.
        map.settings.addWaypoint(new PointOfInterest("Well", "", 77.07, 28.47, 0f, null, null, true, "", "", 0, "", 0));
        assertEquals(1, pois(map, 1)); // the POIs drawn
        command("POI Hide");
        assertEquals(0, pois(map, 0));
        command("POI Show");
        assertEquals(1, pois(map, 1));

        command("Choose Active Trace");
        // The list shows a trace as its name and notes joined by a space.
        Emulator.choose("Walk evening");
        Emulator.waitFor(TiledMapCanvas.class);
        assertTrue(store.getCurrentTrace() == walk);
        assertEquals(4, map.settings.zoomLevel); // the closest level the trace fits on the screen at
        // The tolerance is one pixel in degrees. degPerPixelY is negative, hence the minus on the
        // next line.
        assertEquals(77.0565, map.getCenter().x, map.degPerPixelX); // the trace's middle, to the pixel
        assertEquals(28.461, map.getCenter().y, -map.degPerPixelY);
    }

    /** Paints the map (up to 5 s, until it draws as many POIs as expected: the display may paint meanwhile). */
    static int pois(final TiledMapCanvas map, final int expected) throws Exception {
        final int[] seen = new int[1];
        // blue() always returns 0 or more; it is called to paint the map before hitTargets is
        // read. seen keeps the last count so a timeout returns it.
        MapTesting.until(() -> blue(map) >= 0 && (seen[0] = map.hitTargets.size()) == expected);
        return seen[0];
    }

    /** Paints the map; the number of pixels of the trace's colour. */
    static int blue(TiledMapCanvas map) {
        // Lets any repaint the display has queued finish before the map is painted here.
        Emulator.display().serviceRepaints();
        // Paints into an image of the canvas's size, so the count does not depend on what the
        // screen shows.
        Image image = Image.createImage(map.getWidth(), map.getHeight());
        map.paint(image.getGraphics());
        int[] rgb = new int[map.getWidth() * map.getHeight()];
        image.getRGB(rgb, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
        int blue = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha, so only the RGB value 0x0000ff counts.
            blue += (rgb[i] & 0xffffff) == 0x0000ff ? 1 : 0;
        }
        return blue;
    }
}
