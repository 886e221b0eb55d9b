package lorralor;

/**
 * Reference ellipsoid data used for projections.
 */
public final class Ellipsoid {

    /** Semi-major axis in metres. */
    public double semiMajorAxis;

    /** Eccentricity squared, as used by the projection formulas. */
    public double flattening;

    /**
     * @param index           ellipsoid identifier
     * @param name            ellipsoid name string
     * @param semiMajorAxis   semi-major axis in metres
     * @param flattening      eccentricity squared
     */
    public Ellipsoid(int index, String name, double semiMajorAxis, double flattening) {
        this.semiMajorAxis = semiMajorAxis;
        this.flattening = flattening;
    }
}
