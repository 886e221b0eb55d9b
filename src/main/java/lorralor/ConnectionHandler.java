/*
 * Opens a Bluetooth GPS receiver for a chosen URL. start() stores the listener and begins a device
 * search through DeviceListScreen. connect() reuses the current receiver when its URL matches;
 * otherwise it closes that receiver and creates a new one wired to the stored listener. It then
 * opens the receiver.
 */
package lorralor;

public final class ConnectionHandler implements GpsDataProvider {
    public ConnectionListener listener = null;
    public BluetoothGpsReceiver connection = null;

    private void startSetup() {
        new DeviceListScreen(this).searchDevices();
    }
    
    public final void start(ConnectionListener cl, String settings) {
        listener = cl;
        this.startSetup();
    }

    public final void connect(String url) {
        ApplicationController.showStatusMessage("Connecting to " + url);
        if ((url != null) && (!url.equals(""))) {
            if (connection == null || !url.equals(connection.url)) {
                stop();
                connection = new BluetoothGpsReceiver(url);
                connection.setListener(listener);
            }
            connection.open();
        }
    }

    public final void stop() {
		// The reference is kept after closing, so a later connect() with the same URL reopens the
		// same receiver.
		if(connection != null) { try { connection.close(); } catch(Exception de) { } }
    }
}
