package lorralor;

import java.util.Vector;

/**
 * Fix quality from the GPS: fix flag, signal level, dilutions of precision and the satellites in view.
 */
public final class GpsStatus {
    /** Fix flag of the GGA sentence. */
    public int quality;
    /** Signal level, 0 best to 3 none. */
    public int level;
    /**
     * Position, horizontal and vertical dilution of precision. Lower values mean better geometry.
     */
    public double pdop;
    public double hdop;
    public double vdop;
    /** Satellites in view, each a Satellite. */
    public Vector satellites = new Vector();

    public final int getLevel() {
        return level;
    }
}
