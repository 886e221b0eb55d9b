/*
 * Turns a coordinate or a tile index into a MapTile that carries its bounds, indices, zoom level
 * and download URL.
 */
package lorralor;

/**
 * A source of map tiles
 */
public final class TileMapSource extends TileProjection {
    public static PersistentData appState = PersistentData.getInstance();

    /**
     * Builds the URL of the tile with the given indices at the given zoom level
     */
    private static String buildUrl(int x, int y, int zoomLevel) {
        // Flips the row to count from the other edge: at zoom 15, ((1 << 2) >> 1) - 1 - y = 1 - y,
        // so row 0 becomes 1. The zoom sent to the server is one more than the local zoom.
        return appState.yahooMapUrl + x + "&y=" + (((1 << (17 - zoomLevel)) >> 1) - 1 - y) + "&z=" + (zoomLevel + 1);
    }

    public final MapTile tileAt(double longitude, double latitude, int zoomLevel) {
        PixelPoint minTileXY;
        minTileXY = latLonToTileXy(longitude, latitude, zoomLevel);
        MapTile t = tileBounds(minTileXY.x, minTileXY.y, zoomLevel);
        t.tileX = minTileXY.x;
        t.tileY = minTileXY.y;
        t.url = buildUrl(minTileXY.x, minTileXY.y, zoomLevel);
        t.zoomLevel = zoomLevel;
        t.index = 3;
        return t;
    }

    public final MapTile tileAtIndex(int x, int y, int zoomLevel) {
        MapTile t = tileBounds(x, y, zoomLevel);
        t.tileX = x;
        t.tileY = y;
        t.url = buildUrl(x, y, zoomLevel);
        t.zoomLevel = zoomLevel;
        t.index = 3;
        return t;
    }
}
