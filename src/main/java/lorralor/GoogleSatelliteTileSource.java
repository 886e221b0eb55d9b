/*
 * Builds map tiles whose image URL is a quadtree key of letters appended to a configured base URL.
 * tileKey maps a longitude and a Mercator latitude into a square of side 2 and halves it over and
 * over, naming the chosen quarter at each step. tileAt and tileAtIndex join that key with tile
 * bounds and indices from TileProjection.
 */
package lorralor;

public final class GoogleSatelliteTileSource extends TileProjection  {

	
	public static PersistentData appState;

	static {
		appState = PersistentData.getInstance();
	}

	private static String tileKey(final double dLongitude, final double dLatitude, final int zoomLevel) {
		// The key gets shorter as zoomLevel grows; at zoomLevel 16 the loop runs twice.
		int iZoom = 18 - zoomLevel;

		double dPosX = dLongitude;

		// Longitudes above 180 wrap to the negative side, so 190 becomes -170.
		if(dPosX>180f)
			dPosX = dPosX-360f;

		double d = dPosX / 180.0;
		// Mercator y, ln(tan(pi/4 + lat/2)), divided by pi below so that it matches x in scale;
		// latitude 0 gives 0.
		double d2 = GeoMath.ln(Math.tan((0.7853981633974483 + 1.5707963267948966 * dLatitude / 180.0)));
		double d1 = d2 / 3.1415926535897931;

		double dXPart = 4.0 / 2.0;
		double dXStartPos = -1.0;

		double dYPart = 4.0 / 2.0;
		double dYStartPos = -1.0;

		StringBuffer sb = new StringBuffer("t");

		boolean bXBigger;
		boolean bYBigger;

		for(int i=0; i<iZoom; i++) {
			dXPart = dXPart / 2;
			dYPart = dYPart / 2;

			bYBigger = (dYStartPos + dYPart)>d1;

			bXBigger = (dXStartPos + dXPart)>d;

			if(!bYBigger)
				dYStartPos += dYPart;

			// Lower y half with lower x appends 't' and with upper x 's'; upper y half appends 'q'
			// or 'r'. For lon 0, lat 0, zoom 16, step one picks upper y and upper x ('r') and step
			// two the lower halves ('t'), so sb holds "trt".
			if(bYBigger)
				if(bXBigger)
					sb.append('t');
				else {
					dXStartPos += dXPart;
					sb.append('s');
				}
			else
			if(bXBigger)
				sb.append('q');
			else {
				dXStartPos += dXPart;
				sb.append('r');
			}
		}

		// In that example this leaves "tr".
		sb.deleteCharAt(sb.length()-1); // drop the last character

		return sb.toString();
	}

	private static String prefixTileKey(final String sTileKey) {

		return appState.googleSatelliteUrl + sTileKey;
	}

	
	public final MapTile tileAt(final double longitude, final double latitude, final int zoomLevel) {
		MapTile mTile = null;
		final String sTileKey = tileKey(longitude, latitude, zoomLevel);
		final PixelPoint tCoords = TileProjection.latLonToTileXy(longitude, latitude, zoomLevel);

		mTile = TileProjection.tileBounds(tCoords.x, tCoords.y, zoomLevel);
		mTile.tileX = tCoords.x;
		mTile.tileY = tCoords.y;
		// TileCache matches entries on index together with tile x, y and zoom.
		mTile.index = 1;
		mTile.url = prefixTileKey(sTileKey);
		mTile.zoomLevel = zoomLevel;

		return mTile;
	}

	
	public final MapTile tileAtIndex(final int iTileXIndex, final int iTileYIndex, final int iZoomLevel) {
		MapTile mTile = TileProjection.tileBounds(iTileXIndex, iTileYIndex, iZoomLevel);
		// The centre is projected so that the key falls inside this tile and not on an edge it
		// shares with a neighbour.
		final double dMapCenterLongitude = mTile.startLongitude + mTile.longitudeSpan / 2.0;
		final double dMapCenterLatitude = mTile.startLatitude + mTile.latitudeSpan / 2.0;
		final String sTileUrl = GoogleSatelliteTileSource.prefixTileKey(GoogleSatelliteTileSource.tileKey(dMapCenterLongitude, dMapCenterLatitude, iZoomLevel));

		mTile.url = sTileUrl;
		mTile.zoomLevel = iZoomLevel;
		mTile.tileX = iTileXIndex;
		mTile.tileY = iTileYIndex;
		mTile.index = 1;

		return mTile;
	}

	
}
