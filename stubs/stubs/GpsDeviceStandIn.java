/*
 * Stand-in for an outside GPS receiver, not part of GPSWatch (see README): it writes the NMEA sentences of a track
 * file (-Dgpswatch.nmea.file, default stubs/stubs/gps-track.nmea), one fix a second (each $GPGGA line starts a fix),
 * from the top for each client and over again until the client goes. Two ways in:
 * - startBluetooth(): BlueCove's in-process emulator (the phone's device becomes the default stack of every thread)
 *   and on it a second device with a Bluetooth serial port (SPP) service, a Bluetooth GPS (btspp://);
 * - startTcp(port): a TCP port on 127.0.0.1, a GPS behind socket://127.0.0.1:port (the Forced GPS Address).
 */
package stubs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

public final class GpsDeviceStandIn {

    /** Starts BlueCove's in-process emulator and on it the Bluetooth GPS; returns once its service is up. */
    public static void startBluetooth() throws Exception {
        BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "0");
        useEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        final StreamConnectionNotifier[] service = new StreamConnectionNotifier[1];
        Thread device = new Thread("GPS stand-in (Bluetooth)") {
            public void run() {
                try {
                    useEmulator();
                    synchronized (service) {
                        service[0] = (StreamConnectionNotifier) MicroeditionConnector.open("btspp://localhost:"
                                + new UUID(0x1101) + ";name=GPS stand-in");
                        service.notifyAll();
                    }
                    while (true) {
                        final StreamConnection client = service[0].acceptAndOpen();
                        new Thread("GPS stand-in client") {
                            public void run() {
                                try {
                                    write(client.openOutputStream());
                                } catch (IOException e) {
                                    // the client has gone
                                }
                                try {
                                    client.close();
                                } catch (IOException e) {
                                }
                            }
                        }.start();
                    }
                } catch (Exception e) {
                    System.out.println("GPS stand-in (Bluetooth): " + e);
                    synchronized (service) {
                        service.notifyAll();
                    }
                }
            }
        };
        device.setDaemon(true);
        synchronized (service) {
            device.start();
            service.wait(10000);
        }
    }

    /** Makes the current thread (and those it starts) use a device of its own on BlueCove's emulator. */
    private static void useEmulator() throws Exception {
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
        BlueCoveImpl.getThreadBluetoothStackID();
    }

    /** Serves the track on 127.0.0.1:port (a free port if 0 or taken); returns the port. */
    public static int startTcp(int port) throws IOException {
        ServerSocket socket;
        try {
            socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        } catch (java.net.BindException e) {
            socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        }
        final ServerSocket server = socket;
        Thread accept = new Thread("GPS stand-in (TCP)") {
            public void run() {
                while (true) {
                    try {
                        final Socket client = server.accept();
                        new Thread("GPS stand-in client") {
                            public void run() {
                                try {
                                    write(client.getOutputStream());
                                } catch (IOException e) {
                                    // the client has gone
                                }
                                try {
                                    client.close();
                                } catch (IOException e) {
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    /** Writes the track's sentences, a fix a second, over and over until the client goes. */
    static void write(OutputStream out) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader in = new BufferedReader(new FileReader(System.getProperty("gpswatch.nmea.file",
                "stubs/stubs/gps-track.nmea")));
        for (String line; (line = in.readLine()) != null;) {
            lines.add(line);
        }
        in.close();
        while (true) {
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0 && lines.get(i).startsWith("$GPGGA")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                out.write((lines.get(i) + "\r\n").getBytes("US-ASCII"));
                out.flush();
            }
        }
    }
}
