/*
 * Connects to a GPS receiver over a stream connection URL and gives the inherited input reader its
 * data. For one specific comm URL, the connection opens read-write and a start sentence goes to
 * the receiver. disconnect sends the stop sentence before closing. Every other URL is opened
 * read-only with no output. connect, disconnect and isOpen are synchronized, so opening and
 * closing cannot interleave. The URL is also saved in the persistent settings.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BluetoothGpsReceiver extends GpsReceiver {

    private static final String tag = null;

    private StreamConnection streamConnection;

    public BluetoothGpsReceiver(String url) {
        super(url);
        // Remembers the receiver URL in the shared settings whenever a receiver is constructed.
        PersistentData.getInstance().bluetoothGpsUrl = url;
    }

    public final synchronized boolean connect() {
        try {
            System.out
                    .println("DEBUG:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:connect():Connecting...");
            // Only this exact URL, compared ignoring case, gets a writer and the start sentence.
            // Any other URL skips both.
            if (url
                    .equalsIgnoreCase("comm:AT5;baudrate=9600")) {
                try {
                    streamConnection = (StreamConnection) Connector.open(
                            url, Connector.READ_WRITE);
                    output = new OutputStreamWriter(
                            streamConnection
                                    .openOutputStream());
                    setReceiverMode(true);
                } catch (Exception e) {
                    // If opening the writer or sending the start sentence fails, everything opened
                    // so far is closed and the input is never opened.
                    disconnect();
                    return false;
                }
            } else {
                streamConnection = (StreamConnection) Connector.open(
                        url, Connector.READ);
            }
            // Both paths reach this line, so the reader exists only after a connection was opened
            // successfully.
            input = new InputStreamReader(
                    streamConnection.openInputStream());
            System.out
                    .println("DEBUG:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:connect():>>>> connected");
            return true;
        } catch (Exception e) {
            System.out
                    .println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:connect():Exception:"
                            + e);
            disconnect();
            return false;
        }
    }

    /**
     * Each resource is closed in its own try, so a failure on one does not skip the rest. The stop
     * sentence is written before the writer closes, while it is still usable. The fields are
     * nulled after closing, which makes a second call harmless.
     */
    public final synchronized void disconnect() {
        System.out
                .println("DEBUG:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:disconnect():Disconnecting...");
        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (IOException e) {
            System.out
                    .println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:disconnect():Exception:"
                            + e);
        }
        try {
            if (output != null) {
                setReceiverMode(false);
                output.close();
                output = null;
            }
        } catch (IOException e) {
            System.out
                    .println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:disconnect():Exception:"
                            + e);
        }
        try {
            if (streamConnection != null) {
                streamConnection.close();
                streamConnection = null;
            }
        } catch (IOException e) {
            System.out
                    .println("ERROR:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:disconnect():Exception:"
                            + e);
        }
        System.out
                .println("DEBUG:com.lorralor.sdk.connectivity.bluetooth.BlueToothGPSReceiver:disconnect():>>>> disconnected");
    }

    /**
     * Counts as open only when both the connection and the reader exist; the writer is not
     * required.
     */
    public final synchronized boolean isOpen() {
        if (streamConnection != null && input != null) {
            return true;
        }
        return false;
    }

    // sends the start or stop sentence to the receiver
    private boolean setReceiverMode(boolean open) {
        // A read-only connection has no writer, so no sentence is sent and false is returned.
        if (output == null) {
            return false;
        }
        try {
            output.write(open ? "$STA\r\n" : "$STO\r\n");
            output.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
