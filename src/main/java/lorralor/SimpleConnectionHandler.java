/*
 * Opens a Bluetooth GPS receiver for a URL given directly to start(), reusing the current receiver
 * when the URL is unchanged. A null or empty URL does nothing, not even the status message.
 */
package lorralor;

public final class SimpleConnectionHandler implements GpsDataProvider {
    public BluetoothGpsReceiver connection = null;

    public final void start(ConnectionListener cl, String url) {
        if ((url != null) && (!url.equals(""))) {
            ApplicationController.showStatusMessage("Connecting to " + url);
            if (connection == null || !url.equals(connection.url)) {
                stop();
                connection = new BluetoothGpsReceiver(url);
                connection.setListener(cl);
            }
            connection.open();
        }
    }

    public final void stop() {
		if(connection != null) { try { connection.close(); } catch(Exception de) { } }
    }
}
