package lorralor;

/**
 * A named region with its bounds and points.
 */
public final class Region {

    public String name;

    public double minLongitude;

    public double minLatitude;

    public double maxLongitude;

    public GeoPoint[] points;

    public double maxLatitude;
}
