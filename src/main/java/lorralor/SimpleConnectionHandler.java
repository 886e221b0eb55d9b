package lorralor;

public final class SimpleConnectionHandler implements GpsListener {
    public BluetoothGpsReceiver connection = null;

    public final void onData(ConnectionListener cl, String url) {
        if ((url != null) && (!url.equals(""))) {
            ApplicationController.showStatusMessage("Connecting to " + url);
            if (connection == null || !url.equals(connection.connection)) {
                onClosed();
                connection = new BluetoothGpsReceiver(url);
                connection.setListener(cl);
            }
            connection.open();
        }
    }

    public final void onClosed() {
		if(connection != null) { try { connection.close(); } catch(Exception de) { } }
    }
}
