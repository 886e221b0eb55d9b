package lorralor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates a connection to a GPS emulator source.
 * 
 * Reads NMEA sentences line by line from a bundled file and passes them on
 * for parsing
 * 
 */
public final class EmulatorDataProvider implements GpsDataProvider, Runnable {

	public Thread thread;

	public NmeaParser consumer;

	/**
	 * Starts delivering emulated location data
	 * 
	 * @param gpsListener
	 *            - Listener used to deliver location data
	 * 
	 * @param settings
	 *            - not relevant for emulator
	 */
	public final void start(ConnectionListener gpsListener, String settings) {

		ApplicationController.showStatusMessage("Connecting to Emulator");

		this.consumer = new NmeaParser(gpsListener);

		this.thread = new Thread(this);
		this.thread.start();

	}

	/*
	 * Loads strings sequentially from the file and passes them for parsing
	 */
	public final void run() {

		// The bundled NMEA text is read byte by byte, each byte becoming one char, so only
		// single-byte text is kept.
		InputStream stream = getClass().getResourceAsStream("/gps/gpsdata1.png");
		try {
			boolean endOfFileReached = false;
			int b;
			while (!endOfFileReached) {
				final StringBuffer sb = new StringBuffer();
				// A line ends at '\n' or at the end of the stream, so a last line without a
				// newline is still processed.
				while (((b = stream.read()) != '\n') && (b != -1)) {

					sb.append((char) b);
				}
				if (b == -1) {

					endOfFileReached = true;
				}
				// Lines of 0 or 1 chars are skipped. The last char, the '\r' of a CRLF line, is
				// dropped before parsing.
				if (sb.length() > 1) {

					sb.deleteCharAt(sb.length() - 1);
					consumer.processLocation(sb.toString());

					try {
						// Feeds one sentence per second to pace the data like a live receiver.
						// Skipped lines add no delay.
						Thread.sleep(1000);
					} catch (final InterruptedException ex) {
						
						System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.EmulatorDataProvider:run():Exception:" + ex);
					}
				}
			}
			// The thread ends when the file is exhausted. stop does not interrupt it, so the whole
			// file is always played.
			return;
		} catch (final IOException iOException) {
			
			System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.EmulatorDataProvider:run():Exception:" + iOException);
		} finally {
			// Close failures are ignored.
			try { stream.close(); } catch (Exception e) { }
		}

	}

	/*
	 * Nothing to release for the emulator
	 */
	public final void stop() {

		// not implemented
	}

}
