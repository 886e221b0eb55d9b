package lorralor;

/**
 * A satellite in view, as a GSV sentence gives it: PRN, elevation and azimuth in degrees, SNR.
 */
public final class Satellite {

    public int snr;
    public int azimuth;
    public int prn;
    public int elevation;

    /**
     * A new instance has every field at zero.
     */
    public Satellite() {
        this.snr = 0;
        this.azimuth = 0;
        this.prn = 0;
        this.elevation = 0;
    }
}
