package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the map rests on: tile arithmetic per provider, the tile cache, the .gwm reader and the trace fit. */
public class MapRulesTest {

    static File card;
    static TiledMapCanvas map;

    @BeforeClass
    public static void openMap() throws Exception {
        card = Emulator.fileRoot();
        map = Emulator.toMap();
    }

    /** Mercator: the latitude of the top edge of tile row y when the world is n tiles across. */
    static double top(int y, int n) {
        // Example: y = 0 gives atan(sinh π) ≈ 85.05°, the top of the world, and y = n/2 gives the
        // equator.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2.0 * y / n))));
    }

    /** The tile (x, y) that a Google satellite key (t, then q r t s a level) or a Virtual Earth quadkey (0-3) names. */
    static int[] decode(String key, String digits) {
        // Each character adds one bit of x (d % 2) and one of y (d / 2), the most significant
        // first. Example: quadkey "13" gives x = 3, y = 1.
        int x = 0, y = 0;
        for (int i = 0; i < key.length(); i++) {
            int d = digits.indexOf(key.charAt(i));
            x = 2 * x + d % 2;
            y = 2 * y + d / 2;
        }
        return new int[] {x, y};
    }

    static String param(String url, String name) {
        // Takes the first "name=", which may be the tail of a longer parameter's name. The value
        // runs to the next '&' or to the end.
        int at = url.indexOf(name + "=") + name.length() + 1;
        int end = url.indexOf('&', at);
        return url.substring(at, end < 0 ? url.length() : end);
    }

    @Test
    public void eachProviderNamesTheMercatorTileAtThePointInItsUrl() {
        // The fixed seed picks the same tiles on every run.
        java.util.Random random = new java.util.Random(5);
        for (int provider = 0; provider < 5; provider++) { // 4: Virtual Earth road tiles, offered by no menu
            TileProjection source = TileProjection.forSource(provider);
            for (int level = 1; level <= 15; level++) {
                // Level 1 is the closest: 2^16 tiles across, down to 4 at level 15.
                int n = 1 << (17 - level);
                for (int k = 0; k < 40; k++) {
                    int x = random.nextInt(n), y = random.nextInt(n * 9 / 10) + n / 20; // not the poles' rows
                    // The point lies 30% in from the tile's west edge and 70% of the way down in
                    // degrees, well inside it.
                    double lon = -180 + (x + 0.3) * 360.0 / n, lat = (top(y, n) * 0.3 + top(y + 1, n) * 0.7);
                    MapTile tile = source.tileAt(lon, lat, level);
                    String at = provider + " " + level + " " + x + "," + y + " " + tile.url;
                    assertEquals(at, x, tile.tileX);
                    assertEquals(at, y, tile.tileY);
                    assertEquals(at, provider, tile.index);
                    assertEquals(at, top(y, n), tile.startLatitude, 1e-6);
                    assertEquals(at, top(y + 1, n), tile.startLatitude + tile.latitudeSpan, 1e-6);
                    assertEquals(at, -180 + x * 360.0 / n, tile.startLongitude, 1e-9);
                    assertTrue(at, TileProjection.containsPoint(tile, lon, lat));
                    assertEquals(at, tile.url, source.tileAtIndex(x, y, level).url);
                    String url = tile.url;
                    if (provider == 0) {
                        assertEquals(at, x + "," + y + "," + level, param(url, "x") + "," + param(url, "y") + "," + param(url, "zoom"));
                    } else if (provider == 1) {
                        int[] xy = decode(param(url, "t").substring(1), "qrts");
                        // The key's length less its leading 't' is 17 - level.
                        assertEquals(at, x + "," + y + "," + (17 - level), xy[0] + "," + xy[1] + "," + (param(url, "t").length() - 1));
                    } else if (provider == 2 || provider == 4) {
                        String quadkey = url.substring(url.indexOf("/tiles/r") + 8, url.indexOf(".png"));
                        int[] xy = decode(quadkey, "0123");
                        assertEquals(at, x + "," + y + "," + (17 - level), xy[0] + "," + xy[1] + "," + quadkey.length());
                    } else {
                        // Provider 3 counts rows up from the equator and one level higher.
                        // Example: n = 4, row 0 becomes row 1.
                        assertEquals(at, x + "," + (n / 2 - 1 - y) + "," + (level + 1), param(url, "x") + "," + param(url, "y") + "," + param(url, "z"));
                    }
                }
                // the scale: the world's pixels make the equator
                assertEquals(40075.017, TileProjection.kmPerPixel(level) * 256 * n, 0.1);
            }
        }
    }

    /** Tile x at zoom level 9 of provider 0, without its image. */
    static MapTile tile(int x) {
        MapTile tile = new MapTile();
        tile.tileX = x;
        tile.zoomLevel = 9;
        tile.index = 0;
        return tile;
    }

    static MapTile tile(int x, int size) {
        MapTile tile = tile(x);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes depend on x, so tiles differ from one another. The i / 251 term keeps the
            // pattern from repeating every 256 bytes.
            bytes[i] = (byte) (x * 31 + i * 7 + i / 251);
        }
        tile.setImageBytes(bytes);
        return tile;
    }

    /** The bytes the cache holds for tile x, checked against those put in; false if it holds none. */
    static boolean holds(TileCache cache, int x, int size) {
        MapTile asked = tile(x);
        if (cache.getTile(asked) == null) {
            return false;
        }
        // The expected bytes are rebuilt from x and size, so size must equal what was added.
        assertTrue("tile " + x, java.util.Arrays.equals(tile(x, size).imageBytes, asked.imageBytes));
        return true;
    }

    @Test
    public void cacheEvictsTheLeastRecentlyUsedTilesAndKeepsTheRestWholeInTheRecordStore() {
        // 30000 + 100000 + 100000 + 60000 = 290000 bytes fit.
        TileCache cache = new TileCache(300000); // the size TileManager gives it
        cache.reset();
        cache.addTile(tile(1, 30000));
        cache.addTile(tile(2, 100000));
        cache.addTile(tile(3, 100000));
        cache.addTile(tile(4, 60000));
        // Reading 2 and 3 here makes them the most recently used.
        assertTrue(holds(cache, 2, 100000) && holds(cache, 3, 100000)); // used: 1 and then 4 are the least recent
        // Dropping 1 frees 40000 bytes, still short of 50000, so 4 goes too.
        cache.addTile(tile(5, 50000)); // 10000 bytes free: 1 goes, then 4
        assertTrue(!holds(cache, 1, 30000) && !holds(cache, 4, 60000));
        assertTrue(holds(cache, 2, 100000) && holds(cache, 3, 100000) && holds(cache, 5, 50000));

        cache.flushToRecordStore(); // as at Exit: packed to the buffer's start, then stored
        // A new cache of the same size reads back what was flushed.
        TileCache loaded = new TileCache(300000); // as at the next start
        assertTrue(holds(loaded, 2, 100000) && holds(loaded, 3, 100000) && holds(loaded, 5, 50000));
        assertTrue(!holds(loaded, 1, 30000) && !holds(loaded, 4, 60000));
    }

    /** A colour of the tile image the map's cache gives for the tile, once it is loaded (10 s). */
    static int loaded(int x, int y, int level) throws Exception {
        for (int t = 0; t < 100; t++) {
            MapTile tile = map.tileSource.tileAtIndex(x, y, level);
            // The tile is made afresh each round, and the cache fills its image. STATE_NONE marks
            // it as ready to draw.
            if (map.tileManager.classify(tile) == MapTile.STATE_NONE) {
                int[] rgb = new int[1];
                tile.getImage().getRGB(rgb, 0, 1, 200, 200, 1, 1);
                // A colour is masked to 24 bits, so it can never equal the -1 returned on timeout.
                return rgb[0] & 0xffffff;
            }
            Thread.sleep(100);
        }
        return -1;
    }

    @Test
    public void offlineFileGivesItsFourTilesAndTilesWithoutOneAreDownloaded() throws Exception {
        int[] colours = {0x112233, 0x445566, 0x778899, 0xaabbcc};
        // Colours run row by row, so tile 701,401 gets the fourth.
        MapTesting.gwm(new File(card, "rules"), 700, 400, 7, 0, colours); // tiles 700-701 x 400-401 at zoom level 7
        PersistentData settings = PersistentData.getInstance();
        settings.setMapFolder("file:///e/rules/");
        settings.indexMapFiles = false; // no index: every tile looks for its file

        assertEquals(MapTile.STATE_LOADED, map.tileManager.classify(map.tileSource.tileAtIndex(701, 401, 7)));
        assertEquals(colours[3], loaded(701, 401, 7));
        assertEquals(colours[0], loaded(700, 400, 7));
        assertEquals(colours[1], loaded(701, 400, 7));
        assertEquals(colours[2], loaded(700, 401, 7));
        assertEquals(MapTile.STATE_LOADED, map.tileManager.classify(map.tileSource.tileAtIndex(702, 400, 7)));
        assertEquals(MapTesting.SERVED, loaded(702, 400, 7)); // no file: from the tile server

        settings.indexMapFiles = true; // the index (empty) lists no file for this tile: straight to the server
        assertEquals(MapTile.STATE_REQUESTED, map.tileManager.classify(map.tileSource.tileAtIndex(704, 400, 7)));
        // The folder is cleared so that later tests on the shared map read no file.
        settings.setMapFolder("");
    }

    @Test
    public void tileTheServerDoesNotHaveEndsAsAFailedTile() throws Exception {
        PersistentData settings = PersistentData.getInstance();
        String served = settings.googleMapUrl;
        settings.googleMapUrl = "http://maps-server.example/no-tiles?x="; // this host answers 404 here
        MapTile missing = map.tileSource.tileAtIndex(800, 500, 8);
        // The tile keeps the URL it was made with, so restoring the setting at once leaves missing
        // pointing at the failing host.
        settings.googleMapUrl = served;
        assertEquals(MapTile.STATE_REQUESTED, map.tileManager.classify(missing));
        for (int t = 0; t < 100 && map.tileManager.classify(missing) == MapTile.STATE_REQUESTED; t++) {
            Thread.sleep(100);
        }
        assertEquals(MapTile.STATE_ERROR, map.tileManager.classify(missing)); // not asked for again and again
    }

    static Vector trace(double[] latLon) {
        Vector points = new Vector();
        for (int i = 0; i < latLon.length; i += 2) {
            TracePoint point = new TracePoint();
            point.position.setLatitude(latLon[i]);
            point.position.setLongitude(latLon[i + 1]);
            points.addElement(point);
        }
        return points;
    }

    /** Whether the box from (lat1, lon1) to (lat2, lon2) fits on the map's screen at the zoom level. */
    static boolean fits(double lat1, double lon1, double lat2, double lon2, int level) {
        // Measured at the box's middle. Math.abs below covers the sign of y, which is negative
        // since latitude falls down the screen.
        GpsFix perPixel = map.tileSource.degreesPerPixel((lon1 + lon2) / 2, (lat1 + lat2) / 2, level);
        return Math.abs((lon2 - lon1) / perPixel.x) <= map.contentWidth && Math.abs((lat2 - lat1) / perPixel.y) <= map.contentHeight;
    }

    @Test(timeout = 30000)
    public void chosenTraceGetsTheClosestZoomLevelItFitsAtAndTheMiddleOfTheScreen() throws Exception {
        map.autoPanAndZoom(trace(new double[] {48.10, 11.50, 48.16, 11.62, 48.13, 11.55}));
        int level = map.settings.zoomLevel;
        // The chosen level fits, and the next closer level does not.
        assertTrue(fits(48.10, 11.50, 48.16, 11.62, level) && !fits(48.10, 11.50, 48.16, 11.62, level - 1));
        // The centre must lie within one pixel of the box's middle: (11.50 + 11.62) / 2 = 11.56,
        // (48.10 + 48.16) / 2 = 48.13.
        assertEquals(11.56, map.getCenter().x, map.degPerPixelX);
        assertEquals(48.13, map.getCenter().y, -map.degPerPixelY);

        map.autoPanAndZoom(trace(new double[] {48.1, 11.5, 48.1000001, 11.5000001})); // fits even at the closest level
        assertEquals(1, map.settings.zoomLevel);
        map.autoPanAndZoom(trace(new double[] {-50, -100, 60, 120})); // fits at no level
        assertEquals(15, map.settings.zoomLevel);
        map.autoPanAndZoom(trace(new double[] {48.1, 11.5})); // one point
        assertEquals(15, map.settings.zoomLevel);
    }
}
