/*
 * Stand-in for JSR-179 javax.microedition.location.Location (no jar of the Location API is served here; on the
 * compile, test and run classpath only, never in the MIDlet jar). Only the members GPSWatch uses; made by the
 * replay LocationProvider, whose NMEA sentence is the "application/X-jsr179-location-nmea" extra info.
 */
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;
    private final long timestamp;
    private final String nmea;

    Location(QualifiedCoordinates coordinates, long timestamp, String nmea) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
        this.nmea = nmea;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The NMEA sentence for "application/X-jsr179-location-nmea", else null. */
    public String getExtraInfo(String mimetype) {
        return "application/X-jsr179-location-nmea".equals(mimetype) ? nmea : null;
    }
}
