/*
 * Stand-in launcher, not part of GPSWatch: starts the local stand-ins for what can't be had here (see README),
 * then MicroEmulator with the given arguments. Used by start.sh; never in the MIDlet jar.
 */
package stubs;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        ServerStandIn.start();
        org.microemu.app.Main.main(args);
    }
}
