package lorralor;

import static lorralor.MapTesting.FAILED;
import static lorralor.MapTesting.SERVED;
import static lorralor.MapTesting.command;
import static lorralor.MapTesting.menu;
import static lorralor.MapTesting.pixel;
import static lorralor.MapTesting.pixelWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * J20 in MicroEmulator: Settings > Map Provider, Update URL (from the tile-URL server), Map Display, Preferences >
 * Internet Usage and Settings > Map Folder with Index Files each change where the map's tiles come from.
 */
public class MapSettingsTest {

    @Test
    public void mapSettingsChooseTheProviderItsUrlWhetherTilesShowOrDownloadAndTheOfflineFolder() throws Exception {
        File card = Emulator.fileRoot();
        TiledMapCanvas map = Emulator.toMap();
        PersistentData settings = map.settings;
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));

        menu(new String[] {"Settings", "Map Provider"});
        ((ChoiceGroup) ((Form) Emulator.waitFor(Form.class)).get(0)).setSelectedIndex(3, true); // Yahoo Maps
        Emulator.command(Commands.selectCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));
        MapTile tile = ((TilePoint) map.tiles.elementAt(0)).tile;
        assertEquals(3, tile.index);
        assertTrue(tile.url, tile.url.startsWith("http://tile.in.maps.yahoo.com/tile?imgtype=png&v=0.96&x=" + tile.tileX + "&y="));

        menu(new String[] {"Settings", "Update URL"});
        assertEquals("Updated url: ", ((Alert) Emulator.waitFor(Alert.class)).getString());
        assertEquals("http://tile.maps-server.example/tile?imgtype=png&v=0.97&x=", settings.yahooMapUrl);
        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.waitFor(List.class);
        menu(new String[] {"Navigate"});
        Emulator.waitFor(TiledMapCanvas.class);
        // Zooming out meets tiles not yet cached, so they are fetched from the updated URL.
        command("Zoom Out");
        assertEquals(SERVED, pixelWhen(20, 20, SERVED));
        assertTrue(((TilePoint) map.tiles.elementAt(0)).tile.url.startsWith(settings.yahooMapUrl));

        menu(new String[] {"Settings", "Map Display"});
        Emulator.choose("Hide");
        Emulator.waitFor(TiledMapCanvas.class);
        assertTrue(pixel(20, 20) != SERVED);
        // Zooming out while the map is hidden meets new tiles.
        command("Zoom Out");
        menu(new String[] {"Settings", "Map Display"});
        Emulator.choose("Show");
        Emulator.waitFor(TiledMapCanvas.class);
        assertEquals(SERVED, pixelWhen(20, 20, SERVED)); // tiles first met while hidden are fetched too

        menu(new String[] {"Preferences", "Internet Usage"});
        Emulator.choose("Disabled");
        Emulator.waitFor(TiledMapCanvas.class);
        // With downloads off, the new level's tiles can only fail.
        command("Zoom Out");
        assertEquals(FAILED, pixelWhen(20, 20, FAILED));

        tile = ((TilePoint) map.tiles.elementAt(0)).tile;
        // The file is built around the shown tile, at its zoom level and for provider 3.
        MapTesting.gwm(new File(card, "maps"), tile.tileX, tile.tileY, tile.zoomLevel, 3,
                new int[] {0x00aa00, 0x00bb00, 0x00cc00, 0x00dd00});
        mapFolder(true);
        assertEquals("File Loading Complete! Press Hide to continue!", ((Alert) Emulator.waitFor(Alert.class)).getString());
        Emulator.command(Alert.DISMISS_COMMAND);
        MapTesting.until(() -> Emulator.current() instanceof StatusForm || Emulator.current() instanceof TiledMapCanvas);
        if (Emulator.current() instanceof StatusForm) { // under load the alert can be set before the status screen
            Emulator.command(Commands.hideCommand);
        }
        Emulator.waitFor(TiledMapCanvas.class);
        assertEquals("file:///e/maps/", settings.mapFolder);
        // Each quarter steps the colour by 0x1100: an odd x adds one step and an odd y adds two.
        // Example: odd x and even y give 0x00bb00.
        int quarter = 0x00aa00 + 0x1100 * (tile.tileX % 2 + 2 * (tile.tileY % 2)); // the tile's colour in the file
        assertEquals(quarter, pixelWhen(20, 20, quarter));

        mapFolder(false); // no index: each tile looks for its file
        Emulator.waitFor(TiledMapCanvas.class);
        command("Zoom Out"); // no file for this level: "Loading File", then the no-map tile, with no key pressed
        assertEquals(FAILED, MapTesting.shownWhen(20, 20, FAILED));
    }

    /** Settings > Map Folder > Change with Index Files on or off, then e/maps/ and Save Selected folder. */
    static void mapFolder(boolean index) throws Exception {
        menu(new String[] {"Settings", "Map Folder"});
        Form folder = (Form) Emulator.waitFor(Form.class);
        ((ChoiceGroup) folder.get(1)).setSelectedIndex(0, true); // Change
        ((ChoiceGroup) folder.get(2)).setSelectedIndex(0, index); // Index Files
        Emulator.command(SettingsMenus.okCommand);
        Emulator.choose("e/");
        // Waits up to 10 s for the list of folders under "/e/".
        for (int t = 0; t < 100 && !(Emulator.current() instanceof List && "/e/".equals(Emulator.current().getTitle())); t++) {
            Thread.sleep(100);
        }
        List root = (List) Emulator.current();
        // Row 1 must be maps/, which the next line checks.
        root.setSelectedIndex(1, true);
        assertEquals("maps/", root.getString(1));
        Emulator.command("Save Selected folder");
    }
}
