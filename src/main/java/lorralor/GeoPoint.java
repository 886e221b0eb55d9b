/*
 * Holds a longitude and latitude together with a pair of integer tile indices.
 */
package lorralor;

public final class GeoPoint {

	public double longitude;
	public double latitude;
	public int tileX;
	public int tileY;


}
