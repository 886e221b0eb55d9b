/*
 * Tile source that turns a longitude, latitude and zoom, or a tile index, into a MapTile carrying
 * its bounds from TileProjection, its indices, its zoom, index 2 and a URL built from a base-4
 * quadkey.
 */
package lorralor;

public final class VirtualEarthTileSource extends TileProjection {

    private static final int TILE_GENERATION = 1;

    private String tileUrlAt(double lon, double lat, int zoom) {
        PixelPoint pixel = TileProjection.latLonToTileXy(lon, lat, zoom);
        String quad = quadKey(pixel.x, pixel.y, zoom);
        return buildTileUrl(quad, 1);
    }

    /**
     * Builds one digit per level, walking the low 17 minus zoom bits from the highest down: 1 for
     * the x bit plus 2 for the y bit. At zoom 15 with x 3 and y 1 the key is 13; at zoom 17 it is
     * empty.
     */
    private static String quadKey(int tileX, int tileY, int zoom) {
        int shifts = 17 - zoom;
        String qk = "";
        for (int i = shifts; i > 0; i--) {
            int mask = 1 << (i - 1);
            int digit = 0;
            if ((tileX & mask) != 0) digit++;
            if ((tileY & mask) != 0) digit += 2;
            qk += digit;
        }
        return qk;
    }

    private static String buildTileUrl(String quadKey, int mapType) {
        String prefix = null;
        String ext = null;

        switch (mapType) {
            case 0:
                prefix = "h";
                ext = ".jpeg";
                break;
            case 1:
                prefix = "r";
                ext = ".png";
                break;
            case 2:
                prefix = "a";
                ext = ".jpeg";
                break;
        }

        // The last quadkey digit, or 0 for an empty key, is appended to the prefix to form the
        // host name, so tiles ending in different digits use different hosts.
        char last = (quadKey.length() > 0) ? quadKey.charAt(quadKey.length() - 1) : '0';
        return "http://" + prefix + last + ".ortho.tiles.virtualearth.net/tiles/" + prefix +
                quadKey + ext + "?g=" + TILE_GENERATION;
    }

    public final MapTile tileAt(double lon, double lat, int zoom) {
        PixelPoint pixel = TileProjection.latLonToTileXy(lon, lat, zoom);
        MapTile tile = TileProjection.tileBounds(pixel.x, pixel.y, zoom);
        tile.tileX = pixel.x;
        tile.tileY = pixel.y;
        tile.url = tileUrlAt(lon, lat, zoom);
        tile.zoomLevel = zoom;
        tile.index = 2;
        return tile;
    }

    public final MapTile tileAtIndex(int tileX, int tileY, int zoom) {
        MapTile tile = TileProjection.tileBounds(tileX, tileY, zoom);
        tile.tileX = tileX;
        tile.tileY = tileY;
        tile.url = buildTileUrl(quadKey(tileX, tileY, zoom), 1);
        tile.zoomLevel = zoom;
        tile.index = 2;
        return tile;
    }
}
