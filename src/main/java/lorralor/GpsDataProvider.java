package lorralor;

/**
 * A source of GPS data that ConnectivityEngine starts and stops: Bluetooth, a
 * forced address, the inbuilt receiver or the emulator.
 */
public interface GpsDataProvider {

	/**
	 * Starts delivering positions to the listener.
	 * 
	 * @param listener
	 *            - receives the positions
	 * @param settings
	 *            - the address to connect to, or null where not relevant
	 */
	public void start(ConnectionListener listener, String settings);

	/**
	 * Stops delivering positions and releases the connection.
	 */
	public void stop();
}
