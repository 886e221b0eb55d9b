package lorralor;

import static lorralor.Emulator.text;
import static lorralor.MapTesting.SERVED;
import static lorralor.MapTesting.command;
import static lorralor.MapTesting.pixel;
import static lorralor.MapTesting.pixelWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * J19 in MicroEmulator: the map (screen 4) shows tiles downloaded from the tile server; keys, dragging and its commands
 * pan and zoom it; it follows the GPS with an arrow, speed and scale; the tiles stay in the record store over Exit.
 */
public class MapScreenTest {

    @Test
    public void mapShowsServedTilesPansZoomsFollowsTheGpsAndKeepsItsTilesOverExit() throws Exception {
        TiledMapCanvas map = Emulator.toMap();
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));
        // The leading '|' lets the first line match whole too.
        assertTrue(text(map), ("|" + text(map)).indexOf("|0.3 km|") >= 0); // 69 px at zoom level 2: 4.8 m a pixel
        GpsFix home = map.getCenter();

        Emulator.display().keyPressed(Canvas.KEY_NUM6);
        Emulator.display().keyPressed(Canvas.KEY_NUM2);
        // Panning happens after the key press, so the test waits for it.
        MapTesting.until(() -> map.panY != 0);
        // The centre's x is longitude and its y is latitude.
        assertTrue(map.getCenter().x > home.x && map.getCenter().y > home.y); // east and north
        command("Current Location");
        assertEquals(home.x, map.getCenter().x, 1e-9);
        assertEquals(home.y, map.getCenter().y, 1e-9);

        Emulator.display().pointerPressed(100, 100);
        Emulator.display().pointerDragged(80, 90);
        Emulator.display().pointerReleased(60, 80);
        MapTesting.until(() -> map.panX != 0);
        assertTrue(map.getCenter().x > home.x && map.getCenter().y < home.y); // dragged up and left: east and south
        command("Current Location");

        command("Zoom Out");
        assertEquals(3, map.settings.zoomLevel);
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));
        assertTrue(((TilePoint) map.tiles.elementAt(0)).tile.url.endsWith("&zoom=3"));
        assertTrue(("|" + text(map)).indexOf("|0.7 km|") >= 0);
        command("Zoom In");
        assertEquals(2, map.settings.zoomLevel);

        int height = map.getHeight();
        Emulator.display().keyPressed(Canvas.KEY_STAR);
        MapTesting.until(() -> map.getHeight() != height);
        // KEY_STAR toggles between full screen and the soft-key layout, which changes the height.
        assertTrue(map.getHeight() < height); // the soft keys take their place
        Emulator.display().keyPressed(Canvas.KEY_STAR);
        MapTesting.until(() -> map.getHeight() == height);
        assertEquals(height, map.getHeight());

        int cx = map.contentWidth / 2, cy = map.contentHeight / 2;
        // Red is not at the centre before any fix, so the check below proves the arrow drew it.
        assertTrue(pixel(cx, cy) != 0xff0000);
        MapTesting.gps(28.5, 77.1, 36f);
        // A fix recentres the map on itself.
        assertEquals(77.1, map.getCenter().x, 1e-9);
        assertEquals(28.5, map.getCenter().y, 1e-9);
        assertEquals(0xff0000, pixel(cx, cy)); // the GPS arrow
        assertTrue(text(map).indexOf("|Spd 36.0km/hr|") >= 0);
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));

        // Downloads are turned off before Exit, so after the restart the pixel can only come from
        // the stored cache.
        MapTesting.menu(new String[] {"Preferences", "Internet Usage"});
        Emulator.choose("Disabled");
        Emulator.waitFor(TiledMapCanvas.class);
        MapTesting.menu(new String[] {"Exit"});
        // The restart has its own class loader, so the map class must be looked up there.
        Emulator.waitFor(Emulator.restart().loadClass("lorralor.TiledMapCanvas"));
        assertEquals(SERVED, pixel(20, 20)); // from the tile cache: no downloads now
    }
}
