package lorralor;

public final class ConnectionHandler implements GpsListener {
    public ConnectionListener listener = null;
    public Transport connection = null;

    private void startSetup() {
        DeviceListScreen ds = new DeviceListScreen(this);
        ds.searchDevices();
    }
    
    public final void onData(ConnectionListener cl, String deviceName) {
        listener = cl;
        this.startSetup();
    }

    public final void connect(String url) {
        Logger.info("Connecting to " + url);
        if ((url != null) && (!url.equals(""))) {
            if (connection == null) {
                connection = new Transport(url);
                connection.setListener(listener);
            }
            connection.open();
        }
    }

    public final void onClosed() {
		if(connection != null) { try { connection.close(); } catch(Exception de) { } }
    }
}
