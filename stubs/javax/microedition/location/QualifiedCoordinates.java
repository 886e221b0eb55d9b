/*
 * Stand-in for JSR-179 javax.microedition.location.QualifiedCoordinates (no jar of the Location API is served
 * here; on the compile, test and run classpath only, never in the MIDlet jar). Only the members GPSWatch uses.
 */
package javax.microedition.location;

public class QualifiedCoordinates {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    public QualifiedCoordinates(double latitude, double longitude, float altitude, float horizontalAccuracy,
            float verticalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }
}
