package lorralor;

/**
 * Reference ellipsoid data used for projections.
 */
public final class Ellipsoid {

    /** Semi-major axis in metres. */
    public double semiMajorAxis;

    /** Eccentricity squared, as used by the projection formulas. */
    public double eccentricitySquared;

    /**
     * @param index           ellipsoid identifier
     * @param name            ellipsoid name string
     * @param semiMajorAxis   semi-major axis in metres
     * @param eccentricitySquared eccentricity squared
     */
    public Ellipsoid(int index, String name, double semiMajorAxis, double eccentricitySquared) {
        // Only the semi-major axis and eccentricity squared are kept; the index and name arguments
        // are accepted but never stored.
        this.semiMajorAxis = semiMajorAxis;
        this.eccentricitySquared = eccentricitySquared;
    }
}
