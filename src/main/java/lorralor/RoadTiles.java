/*
 * Turns a longitude, latitude and level into a road map tile. The tile carries its tile
 * coordinates, bounds from the projection base class, a quadkey-based URL and fixed index 4. Every
 * URL this class builds uses map type 1.
 */
package lorralor;

public final class RoadTiles extends TileProjection {

    private String tileUrlAt(double lon, double lat, int level) {
        PixelPoint p = latLonToTileXy(lon, lat, level);
        return tileUrl(quadKey(p.x, p.y, level), 1);
    }

    /**
     * Microsoft Bing QuadKey encoding.
     */
    private static String quadKey(int tx, int ty, int level) {
        // Emits 17 - level digits, from the highest bit to the lowest. Each digit is the x bit
        // plus twice the y bit. For example, level 15 with tx = 3 and ty = 1 gives "13". Level 17
        // gives an empty key.
        StringBuffer sb = new StringBuffer();
        for (int i = 17 - level; i > 0; i--) {
            int mask = 1 << (i - 1);
            int digit = 0;
            if ((tx & mask) != 0) digit++;
            if ((ty & mask) != 0) digit += 2;
            sb.append(digit);
        }
        return sb.toString();
    }

    /**
     * Build the tile URL for a quadkey; mapType selects the tile prefix and extension.
     */
    private static String tileUrl(String quadKey, int mapType) {
        String prefix = null;
        String ext = null;
        if (mapType == 0) {
            prefix = "h"; ext = ".jpeg";
        } else if (mapType == 1) {
            prefix = "r"; ext = ".png";
        } else if (mapType == 2) {
            prefix = "a"; ext = ".jpeg";
        }
        // The last quadkey digit picks the server number in the host name; an empty key uses '0'.
        char lastDigit = quadKey.length() > 0 ? quadKey.charAt(quadKey.length() - 1) : '0';
        return new StringBuffer("http://").append(prefix).append(lastDigit)
                .append(".ortho.tiles.virtualearth.net/tiles/").append(prefix).append(quadKey).append(ext)
                .append("?g=").append(1).toString();
    }

    public final MapTile tileAt(double lon, double lat, int level) {
        PixelPoint p = latLonToTileXy(lon, lat, level);
        MapTile tile = tileBounds(p.x, p.y, level);
        tile.tileX = p.x;
        tile.tileY = p.y;
        tile.url = tileUrlAt(lon, lat, level);
        tile.zoomLevel = level;
        tile.index = 4;
        return tile;
    }

    public final MapTile tileAtIndex(int x, int y, int level) {
        MapTile tile = tileBounds(x, y, level);
        tile.tileX = x;
        tile.tileY = y;
        tile.url = tileUrl(quadKey(x, y, level), 1);
        tile.zoomLevel = level;
        tile.index = 4;
        return tile;
    }
}
