/*
 * Stand-in launcher, not part of GPSWatch: starts the local stand-ins for what can't be had here (see README),
 * then MicroEmulator with the given arguments. Used by start.sh; never in the MIDlet jar.
 */
package stubs;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        ServerStandIn.start();
        GpsDeviceStandIn.startBluetooth();
        System.out.println("GPS stand-in: Bluetooth GPS up; NMEA on socket://127.0.0.1:"
                + GpsDeviceStandIn.startTcp(Integer.getInteger("gpswatch.nmea.port", 10110).intValue()));
        if (System.getProperty("gpswatch.location.file") == null) {
            System.setProperty("gpswatch.location.file", "stubs/stubs/gps-track.nmea");
        }
        org.microemu.app.Main.main(args);
    }
}
