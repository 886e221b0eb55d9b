package lorralor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J25: Preferences > Wikimapia POI > Show: the regions of the Wikimapia stand-in that meet the map, drawn. */
public class WikimapiaTest {

    @Test
    public void theMapShowsTheNameOfTheRegionAtItsCentre() throws Exception {
        TiledMapCanvas map = Emulator.toMap();
        Emulator.menu(new String[] {"Preferences", "Wikimapia POI"});
        Emulator.choose("Show");
        Emulator.waitFor(TiledMapCanvas.class);
        String drawn = "";
        // The regions come from the server after the map is shown, so the drawn map is checked
        // again every 100 ms, up to 100 times.
        for (int t = 0; t < 100 && drawn.indexOf("Sector 15 Residential Area") < 0; t++) {
            drawn = Emulator.drawn(map).toString();
            Thread.sleep(100);
        }
        assertTrue(drawn, drawn.indexOf("Sector 15 Residential Area") >= 0);
    }
}
