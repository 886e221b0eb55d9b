package lorralor;

import java.util.Vector;

/**
 * Holds a pair of vectors.
 */
public final class VectorPair {
    public Vector entries;
    public Vector overlays;
}
