/*
 * Converts between longitude/latitude and map tiles in a Mercator tile scheme where zoom level 17
 * is one tile for the whole world and each lower level doubles the tiles per axis. Static helpers
 * compute a tile's bounds, a point's tile index, its pixel offset inside a 256-pixel tile and
 * kilometres per pixel; subclasses chosen by forSource supply tileAt and tileAtIndex, which
 * degreesPerPixel builds on.
 */
package lorralor;

public abstract class TileProjection
{
	public abstract MapTile tileAt(double longitude, double latitude, int zoomLevel);

	public static MapTile tileBounds(int tileX, int tileY, int zoomLevel)
	{
	  int worldFactor = (1 << (17 - zoomLevel)); // Number of tiles along each axis at this zoom level
	  MapTile tile = new MapTile();

	  // At zoom 16, worldFactor is 2, so each tile spans 180 degrees of longitude and tileX 0
	  // starts at -180.
	  double longitudeSpan = 360.0 / worldFactor;
	  double startLon = -180.0 + tileX * longitudeSpan;
	  double yStep = -2.0 / worldFactor;
	  // y is the Mercator coordinate scaled so the world's top edge is 1 and its bottom -1; each
	  // tile steps down by 2/worldFactor, and 2*atan(exp(pi*y)) - pi/2 turns it back into a
	  // latitude. At zoom 17, tileY 0 has top y = 1, about 85.05 degrees.
	  double y = 1.0 + tileY * yStep;
	  double latAtBottom = 2.0 * GeoMath.arctan(GeoMath.exp(Math.PI * (yStep + y))) - Math.PI / 2.0;
	  double latAtTop = 2.0 * GeoMath.arctan(GeoMath.exp(Math.PI * y)) - Math.PI / 2.0;
	  double latAtBottomDegrees = latAtBottom * 57.29577951308232;
	  double latAtTopDegrees = latAtTop * 57.29577951308232;

	  tile.tileX = tileX;
	  tile.tileY = tileY;
	  tile.zoomLevel = zoomLevel;
	  tile.startLatitude = latAtTopDegrees;
	  tile.startLongitude = startLon;
	  // Negative, because the start is the top edge and latitude falls toward the bottom.
	  tile.latitudeSpan = latAtBottomDegrees - latAtTopDegrees;
	  tile.longitudeSpan = longitudeSpan;

	  return tile;
	}

	public abstract MapTile tileAtIndex(int tileX, int tileY, int zoomLevel);

	public static PixelPoint latLonToTileXy(double longitude, double latitude, int zoomLevel)
	{
	  // Converts a lat/long (in degrees) to a tile index in Google/OSM tile space

	  int pixelX = (int)Math.floor((longitude + 180.0) / 360.0 * 256.0 * GeoMath.pow(2.0, 17 - zoomLevel));

	  // Half the world height in pixels, 2^(24-zoom), since the full width is 256*2^(17-zoom).
	  double halfWorldPixels = GeoMath.pow(2.0, 25 - zoomLevel - 1);
	  int pixelY = (int)Math.floor(halfWorldPixels
	    - GeoMath.ln(Math.tan(latitude * Math.PI / 360.0 + Math.PI / 4.0)) * halfWorldPixels / Math.PI);

	  return new PixelPoint(pixelX / 256, pixelY / 256); // Convert pixels to tile indices
	}

	public static PixelPoint offsetInTile(MapTile tile, double longitude, double latitude)
	{
	  // Find the offset within the tile where latitude, longitude is

	  double latOffset = tile.latitudeSpan / 256.0;
	  double lonOffset = tile.longitudeSpan / 256.0;

	  double latPixels = latitude - tile.startLatitude;
	  double lonPixels = longitude - tile.startLongitude;

	  // latOffset is negative for tiles built by tileBounds, so a point below the top edge gives a
	  // positive pixelY; latitude is treated as linear across the tile.
	  int pixelY = (int)Math.floor(latPixels / latOffset);
	  int pixelX = (int)Math.floor(lonPixels / (lonOffset));

	  return new PixelPoint(pixelX, pixelY);
	}

	public final GpsFix degreesPerPixel(double longitude, double latitude, int zoomLevel)
	{
	  // Degrees per pixel of the tile containing the point

	  MapTile tile = tileAt(longitude, latitude, zoomLevel);

	  double latOffset = tile.latitudeSpan / 256.0;
	  double lonOffset = tile.longitudeSpan / 256.0;

	  // Longitude step first, then latitude step.
	  return new GpsFix(lonOffset, latOffset);
	}

	public static TileProjection forSource(int tileServer)
	{
	  switch (tileServer)
	  {
		case 0: return new MapTileSource();
		case 1: return new GoogleSatelliteTileSource();
		case 2: return new VirtualEarthTileSource();
		case 3: return new TileMapSource();
		case 4: return new RoadTiles();
		case 5: return new AskTileProvider();
		// Unknown server numbers fall back to the same source as 0.
		default: return new MapTileSource();
	  }
	}

	public static boolean containsPoint(MapTile tile, double longitude, double latitude)
	{
	  // Return true if a particular latitude, longitude lies in this tile

	  boolean contains = true;

	  // Handles spans of either sign; edges count as inside, and a zero span falls to the else
	  // branch, so only the exact start value matches.
	  if (tile.latitudeSpan > 0.0)
	  {
		if (tile.startLatitude > latitude || tile.startLatitude + tile.latitudeSpan < latitude)
		  contains = false;
	  }
	  else if (tile.startLatitude < latitude || tile.startLatitude + tile.latitudeSpan > latitude)
		contains = false;
	  if (tile.longitudeSpan > 0.0)
	  {
		if (tile.startLongitude > longitude || tile.startLongitude + tile.longitudeSpan < longitude)
		  contains = false;
	  }
	  else if (tile.startLongitude < longitude || tile.startLongitude + tile.longitudeSpan > longitude)
		contains = false;
	  return contains;
	}

	public static double kmPerPixel(int zoomLevel)
	{
	  // At zoom 16 the divisor is 1, giving about 78.27 km per pixel; each lower level halves it.
	  double metersPerPixel = 78271.517 / GeoMath.pow(2.0, 16 - zoomLevel);

	  return metersPerPixel / 1000.0;
	}
}
