/*
 * Lets the user pick a Bluetooth device and connect to it. searchDevices starts a search, and the
 * searcher's callback fills this list and shows it. Choosing an entry looks up that device's
 * serial port URL on a new thread and passes it to the handler's connect.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the Bluetooth devices found nearby and connects the handler to the
 * serial port service of the one chosen.
 */
public final class DeviceListScreen extends List implements CommandListener {

	private ConnectionHandler handler;

	private BluetoothDeviceSearcher searcher = new BluetoothDeviceSearcher() {
		public void handleDeviceNames(Vector names) {
			// Clears the names from any earlier search so that a repeated search does not list a
			// device twice.
			deleteAll();
			for (int i = 0; i < names.size(); i++) {
				append((String) names.elementAt(i), null);
			}
			if (size() > 0) {
				ApplicationController.showScreen(DeviceListScreen.this);
			} else {
				ApplicationController.showStatusMessage("No devices found");
			}
		}
	};

	public DeviceListScreen(ConnectionHandler handler) {
		super("Select device", List.IMPLICIT);
		this.handler = handler;
		addCommand(Commands.backCommand);
		setCommandListener(this);
	}

	public final void searchDevices() {
		ApplicationController.showStatusMessage("Searching...");
		searcher.findAllDevices();
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// Read here and kept final because the thread below uses it after this callback has
			// returned.
			final int selected = getSelectedIndex();
			PersistentData settings = PersistentData.getInstance();
			// the first-run wizard asks for autoconnect once a device is chosen
			if (settings.firstRun) {
				settings.askAutoconnect = true;
			}
			ApplicationController.showScreen(21);
			new Thread() {
				public void run() {
					// The lookup runs off the command callback, which returns at once; a null URL
					// ends the attempt before connect is called.
					String url = searcher.getConnectionUrl(selected);
					if (url == null) {
						ApplicationController.showStatusMessage("No serial port service found");
						return;
					}
					handler.connect(url);
				}
			}.start();
		} else if (c == Commands.backCommand) {
			ApplicationController.showScreen(PersistentData.getInstance().gpsTimeout);
		}
	}
}
