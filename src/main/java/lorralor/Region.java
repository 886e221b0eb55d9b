package lorralor;

/**
 * A named region with its bounds and points.
 */
public final class Region {

    public String name;

    public double east;

    public double west;

    public double south;

    /**
     * Nothing here keeps these points within the four bounds.
     */
    public GeoPoint[] points;

    public double north;
}
