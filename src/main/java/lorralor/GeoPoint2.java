package lorralor;

/**
 * A projected grid position: latitude holds the northing, longitude the easting, label the zone.
 */
public final class GeoPoint2 {
    public double latitude;
    public double longitude;
    public String label;
}
