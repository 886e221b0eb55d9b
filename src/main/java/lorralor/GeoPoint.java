package lorralor;

public final class GeoPoint {

	public double latitude;
	public double longitude;
	public int zoomLevel;
	public int tileSize;


}
