package lorralor;

import java.util.Vector;

/**
 * Holds a pair of vectors.
 */
public final class VectorPair {
    /**
     * Both vectors start null and must be assigned before use.
     */
    public Vector points;
    public Vector turns;
}
