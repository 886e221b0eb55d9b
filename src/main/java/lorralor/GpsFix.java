package lorralor;

/* Basic class for providing coordinates for any work */
public final class GpsFix {

    public double xCoord;

    public double yCoord;

    public GpsFix() {
        super();
    }

    public GpsFix(double xx, double yy) {
        super();
        xCoord = xx;
        yCoord = yy;
    }

    public final String toString() {
        return "x: " + xCoord + " y: " + yCoord;
    }
}
