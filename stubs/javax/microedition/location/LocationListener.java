/*
 * Stand-in for JSR-179 javax.microedition.location.LocationListener (no jar of the Location API is served here;
 * on the compile, test and run classpath only, never in the MIDlet jar).
 */
package javax.microedition.location;

public interface LocationListener {

    public void locationUpdated(LocationProvider provider, Location location);

    public void providerStateChanged(LocationProvider provider, int newState);
}
