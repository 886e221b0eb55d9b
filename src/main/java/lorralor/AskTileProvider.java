/*
 * Builds tile descriptors and tile URLs using the projection helpers inherited from
 * TileProjection, starting from either a longitude/latitude pair or known tile indices.
 */
package lorralor;

public final class AskTileProvider extends TileProjection{
	private static final String ASK_BASE_URL = "http://tiles.ask.com/map/";

	private static String buildTileUrl(int x, int y, int z) {
		// The URL uses zoom z+2 and shifts both indices by half of 2^(17-z). For z=15 that shift
		// is (1<<2)>>1 = 2, so tile (10, 7) becomes ".../17/8/5".
		int zoomValue = 17 - z; 
		return ASK_BASE_URL + (z + 2) + "/" + (x - (1 << zoomValue >> 1)) + "/" 
			+ (y - (1 << zoomValue >> 1));
	}

	public final MapTile tileAt(double longitude, double latitude, int zoomLevel) {
		PixelPoint xy = latLonToTileXy(longitude, latitude, zoomLevel);
		int x = xy.x;
		int y = xy.y;
		
		MapTile tile = tileBounds(x, y, zoomLevel);
		tile.tileX = xy.x;
		tile.tileY = xy.y;
		tile.url = buildTileUrl(x, y, zoomLevel);
		tile.zoomLevel = zoomLevel;
		tile.index = 5;
		
		return tile;
	}

	public final MapTile tileAtIndex(int tileX, int tileY, int zoomLevel) {
		MapTile tile = tileBounds(tileX, tileY, zoomLevel);
		tile.tileX = tileX;
		tile.tileY = tileY;
		tile.url = buildTileUrl(tileX, tileY, zoomLevel);
		tile.zoomLevel = zoomLevel;
		tile.index = 5;
		
		return tile;
	}
}
