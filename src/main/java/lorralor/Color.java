package lorralor;

/**
 * An RGB colour for the gradient lines of the map.
 */
public final class Color {
    /** Colour of the route line. */
    public static final Color route = new Color(0, 0, 255);

    public int red;
    public int green;
    public int blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
