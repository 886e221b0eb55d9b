/*
 * Stand-in for JSR-179 javax.microedition.location.Criteria (no jar of the Location API is served here; on the
 * compile, test and run classpath only, never in the MIDlet jar). Only the members GPSWatch uses; the criteria are
 * kept but not looked at: LocationProvider.getInstance always gives the replay provider.
 */
package javax.microedition.location;

public class Criteria {

    private boolean altitudeRequired;

    public Criteria() {
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }
}
