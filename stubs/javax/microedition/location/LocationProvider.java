/*
 * Stand-in for JSR-179 javax.microedition.location.LocationProvider (no jar of the Location API is served here; on
 * the compile, test and run classpath only, never in the MIDlet jar). Only the members GPSWatch uses.
 *
 * getInstance gives a provider that replays positions from the text file named by the system property
 * gpswatch.location.file (e.g. java -Dgpswatch.location.file=/tmp/track.nmea ...); without the property it gives
 * null (no provider), an unreadable file throws LocationException. The file holds NMEA sentences, one a line; each
 * $GPGGA line with a fix (quality field not 0) is one position: latitude, longitude and altitude, timestamp = time
 * of delivery, and the sentence itself as the "application/X-jsr179-location-nmea" extra info (the app reads hdop
 * and the satellite count from it). Other lines are skipped. The listener gets the next position every `interval`
 * seconds (1 if not above 0) until the file ends; setLocationListener(null, ...) or reset() stops the replay.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public abstract class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String file = System.getProperty("gpswatch.location.file");
        if (file == null) {
            return null;
        }
        Replay replay = new Replay();
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    replay.add(line.trim());
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new LocationException("cannot read " + file + ": " + e);
        }
        return replay;
    }

    public abstract int getState();

    public abstract void reset();

    public abstract void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge);

    /** Delivers the GGA fixes of the file, one every interval, on its own thread. */
    private static final class Replay extends LocationProvider implements Runnable {

        private final Vector coordinates = new Vector();
        private final Vector sentences = new Vector();
        private int next = 0;
        private LocationListener listener;
        private long intervalMillis;
        private Thread thread;

        void add(String line) {
            String[] f = line.split(",");
            if (!line.startsWith("$GPGGA") || f.length < 10 || f[2].length() == 0 || f[4].length() == 0
                    || f[6].length() == 0 || f[6].equals("0")) {
                return;
            }
            float altitude = f[9].length() == 0 ? 0 : Float.parseFloat(f[9]);
            coordinates.addElement(new QualifiedCoordinates(degrees(f[2], f[3]), degrees(f[4], f[5]), altitude,
                    Float.NaN, Float.NaN));
            sentences.addElement(line);
        }

        /** NMEA ddmm.mmmm and hemisphere to signed decimal degrees. */
        private static double degrees(String ddmm, String hemisphere) {
            double value = Double.parseDouble(ddmm);
            int deg = (int) (value / 100);
            double result = deg + (value - deg * 100) / 60;
            return (hemisphere.equals("S") || hemisphere.equals("W")) ? -result : result;
        }

        public synchronized int getState() {
            return next < sentences.size() ? AVAILABLE : OUT_OF_SERVICE;
        }

        public synchronized void reset() {
            thread = null;
            notifyAll();
        }

        public synchronized void setLocationListener(LocationListener l, int interval, int timeout, int maxAge) {
            listener = l;
            intervalMillis = (interval > 0 ? interval : 1) * 1000L;
            thread = (l == null) ? null : new Thread(this, "LocationProvider replay");
            notifyAll();
            if (thread != null) {
                thread.start();
            }
        }

        public void run() {
            Thread me = Thread.currentThread();
            while (true) {
                LocationListener l;
                Location location;
                synchronized (this) {
                    if (thread != me || next >= sentences.size()) {
                        return;
                    }
                    l = listener;
                    location = new Location((QualifiedCoordinates) coordinates.elementAt(next),
                            System.currentTimeMillis(), (String) sentences.elementAt(next));
                    next++;
                }
                l.locationUpdated(this, location);
                synchronized (this) {
                    if (thread != me) {
                        return;
                    }
                    try {
                        wait(intervalMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
