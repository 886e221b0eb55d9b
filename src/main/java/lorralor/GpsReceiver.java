package lorralor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Base of the stream GPS receivers: opens the connection on its own thread,
 * reads NMEA sentences line by line and passes them to the NmeaParser.
 */
public abstract class GpsReceiver implements Runnable {

	/**
	 * Connection URL
	 */
	public String url;

	public InputStreamReader input;

	public OutputStreamWriter output;

	private NmeaParser parser;

	/**
	 * The thread reading the current connection, null once closed
	 */
	private Thread reader;

	public GpsReceiver(String url) {
		this.url = url;
	}

	public abstract boolean connect();

	public abstract void disconnect();

	public abstract boolean isOpen();

	public final void setListener(ConnectionListener listener) {
		parser = new NmeaParser(listener);
	}

	public final void open() {
		reader = new Thread(this);
		reader.start();
	}

	/**
	 * Stops reading and disconnects on another thread: closing the reader
	 * waits until a read in progress returns.
	 */
	public final void close() {
		// run compares reader with its own thread, so clearing it stops the loop at its next
		// check.
		reader = null;
		new Thread() {
			public void run() {
				disconnect();
			}
		}.start();
	}

	public final void run() {
		// A later open() replaces reader, so an older loop stops and does not disconnect the newer
		// connection.
		final Thread me = Thread.currentThread();
		// On failure only a status line is shown and the thread ends.
		if (!connect()) {
			ApplicationController.showStatusMessage("Connection failed");
			return;
		}
		// Kept in a local so the loop reads the stream it connected, even if input is replaced.
		final InputStreamReader in = input;
		try {
			final StringBuffer sb = new StringBuffer();
			int c;
			while (reader == me && (c = in.read()) != -1) {
				// Sentences end at '\n'. trim removes a trailing '\r', and a partial line at the
				// end of the stream is dropped.
				if (c == '\n') {
					parser.processMessage(sb.toString().trim());
					sb.setLength(0);
				} else {
					sb.append((char) c);
				}
			}
		} catch (IOException e) {
			// After close, a read error is expected and goes unlogged.
			if (reader == me) {
				System.out.println("ERROR:com.lorralor.sdk.connectivity.GPSReceiver:run():Exception:" + e);
			}
		}
		if (reader == me || reader == null) {
			disconnect();
		}
	}
}
