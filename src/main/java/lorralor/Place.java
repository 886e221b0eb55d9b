package lorralor;

// Representation of a point location, or "placemark" on a map
public final class Place {
    public String name = "";
    public String address = "";
    public double latitude, longitude;

    public Place() {
    }
}
