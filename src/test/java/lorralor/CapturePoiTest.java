package lorralor;

import static lorralor.MapTesting.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * J21 in MicroEmulator: Capture POI at the map centre: category, sub-category, the POI form; the waypoint is drawn on
 * the map and is there again after Exit. (The photo step after OK needs a camera API, which MicroEmulator lacks.)
 */
public class CapturePoiTest {

    @Test
    public void capturedPoiIsSavedAtTheMapCentreDrawnAndKeptOverExit() throws Exception {
        TiledMapCanvas map = Emulator.toMap();
        // Key 6 moves the view, and waiting for panX to change makes getCenter() read the centre
        // after the move, not before it.
        Emulator.display().keyPressed(Canvas.KEY_NUM6);
        MapTesting.until(() -> map.panX != 0);
        // The captured POI must be stored at exactly this point, checked to 1e-9 degrees below.
        GpsFix centre = map.getCenter();

        command("Capture POI");
        Emulator.choose("Favorites");
        Emulator.choose("Friends");
        PoiCreationForm form = (PoiCreationForm) Emulator.waitFor(PoiCreationForm.class);
        form.nameField.setString("Gate");
        ((TextField) form.fields.elementAt(0)).setString("north side"); // the category's "Comments" field
        for (int i = 0; i < form.size(); i++) { // the validity and security the form shows
            if ("Validity:(Days)".equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString("30");
            } else if ("Security".equals(form.get(i).getLabel())) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(1, true); // Private
            }
        }
        Emulator.command(form.okCommand);
        Emulator.waitFor(TiledMapCanvas.class);

        Vector waypoints = map.settings.waypoints;
        PointOfInterest poi = (PointOfInterest) waypoints.elementAt(waypoints.size() - 1);
        // The name is stored with a leading '*' that was not typed, and the description gets a
        // trailing '|' after the Comments text.
        assertEquals("*Gate", poi.name);
        assertEquals("north side|", poi.description);
        assertEquals("Favorites/Friends", poi.category + "/" + poi.subcategory);
        assertFalse(poi.isPublic);
        // The gap in milliseconds divided by 86 400 000 per day gives days. A tolerance of 0.01
        // day, about 14 minutes, covers the time the test takes.
        assertEquals(30, (poi.expirationDate.getTime() - System.currentTimeMillis()) / 86400000.0, 0.01);
        assertEquals(centre.x, poi.longitude, 1e-9);
        assertEquals(centre.y, poi.latitude, 1e-9);
        // Emulator.text ends each drawn string with '|'. The leading '|' makes the match begin at
        // a string boundary, so these three strings must be drawn whole and in this order.
        assertTrue(Emulator.text(map), ("|" + Emulator.text(map)).indexOf("|north side| *Gate|Favorites/Friends|") >= 0);

        MapTesting.menu(new String[] {"Exit"});
        // From here on the app's classes come from the new loader, so its objects are read by
        // reflection and not through this test's own class references.
        ClassLoader app = Emulator.restart();
        Object again = Emulator.waitFor(app.loadClass("lorralor.TiledMapCanvas"));
        Vector drawn = (Vector) Emulator.field(again, "hitTargets"); // the POIs the map draws
        // Waits until a paint has put at least one POI into hitTargets.
        MapTesting.until(() -> MapTesting.pixel(0, 0) >= 0 && drawn.size() >= 1);
        Object target = ((Vector) drawn.clone()).elementAt(0); // the test's own paint may run beside the display's
        Object kept = Emulator.field(target, "owner");
        assertEquals("*Gate", Emulator.field(kept, "name"));
        // The latitude is read back from the reloaded POI as a boxed Double.
        assertEquals(centre.y, ((Double) Emulator.field(kept, "latitude")).doubleValue(), 1e-9);
    }
}
