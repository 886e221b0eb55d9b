package lorralor;

/**
 * A projected grid position: its northing, easting and zone.
 */
public final class GridPosition {
    /**
     * Northing and easting only locate a point together with zone.
     */
    public double northing;
    public double easting;
    public String zone;
}
