/*
 * Stand-in for JSR-179 javax.microedition.location.LocationException (no jar of the Location API is served here;
 * on the compile, test and run classpath only, never in the MIDlet jar). Thrown by LocationProvider.getInstance
 * when the replay file cannot be read.
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException() {
        super();
    }

    public LocationException(String s) {
        super(s);
    }
}
