package lorralor;

public final class SimpleConnectionHandler implements GpsListener {
    public Transport connection = null;

    public final void onData(ConnectionListener cl, String url) {
        if ((url != null) && (!url.equals(""))) {
            Logger.info("Connecting to " + url);
            if (connection == null) {
                connection = new Transport(url);
                connection.setListener(cl);
            }
            connection.open();
        }
    }

    public final void onClosed() {
		if(connection != null) { try { connection.close(); } catch(Exception de) { } }
    }
}
