package lorralor;

/**
 * The Google Maps tile source (map provider 0): the URL prefix googleMapUrl, then the tile indices
 * and the zoom level, which counts from 1 (closest) as the Google "zoom" parameter does
 */
public final class MapTileSource extends TileProjection {
    public static PersistentData appState = PersistentData.getInstance();

    /**
     * Builds the URL of the tile with the given indices at the given zoom level
     */
    private static String buildUrl(int x, int y, int zoomLevel) {
        return appState.googleMapUrl + x + "&y=" + y + "&zoom=" + zoomLevel;
    }

    public final MapTile tileAt(double longitude, double latitude, int zoomLevel) {
        PixelPoint minTileXY = latLonToTileXy(longitude, latitude, zoomLevel);
        return tileAtIndex(minTileXY.x, minTileXY.y, zoomLevel);
    }

    public final MapTile tileAtIndex(int x, int y, int zoomLevel) {
        MapTile t = tileBounds(x, y, zoomLevel);
        t.tileX = x;
        t.tileY = y;
        t.url = buildUrl(x, y, zoomLevel);
        t.zoomLevel = zoomLevel;
        t.index = 0;
        return t;
    }
}
