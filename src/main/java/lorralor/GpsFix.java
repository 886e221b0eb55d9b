package lorralor;

/* Basic class for providing coordinates for any work */
public final class GpsFix {

    public double x;

    public double y;

    public GpsFix() {
        super();
    }

    public GpsFix(double xx, double yy) {
        super();
        x = xx;
        y = yy;
    }

    public final String toString() {
        return "x: " + x + " y: " + y;
    }
}
