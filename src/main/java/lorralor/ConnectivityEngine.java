package lorralor;

public final class ConnectivityEngine {

	/**
	 * Listener for processing data from the provider
	 */
	public ConnectionListener listener = null;

	/**
	 * Connection settings repository
	 */
	public PersistentData settings = PersistentData.getInstance();

	/**
	 * GPS data provider (protocol)
	 */
	public GpsDataProvider provider;

	/**
	 * Establish a connection to the GPS receiver using the stored connect option
	 * 
	 * @return true if a connection was started
	 * 
	 */
	public final boolean establishConnection() {

		// check to see if we have the relay connection in place
		if (this.listener == null) {
			
			// Without a listener nothing is attempted, and any running provider is left untouched.
			return false;
		}

		//disconnect any existing connection first
		this.disconnect();
		
		// The switch below maps gpsMode as: 1 Bluetooth serial, 2 built-in receiver, 3 forced
		// address, 4 emulator.
		int option = this.settings.gpsMode;

		// do connect passed on option 
		if ((option != 4) && (!this.settings.forcedGpsAddress.equals(""))) {
			
			// A non-empty forced address wins over every mode except emulation (4).
			this.provider = new SimpleConnectionHandler();
			this.provider.start(this.listener, this.settings.forcedGpsAddress);
			
			return true;
			
		} else if ((option != 2) && this.settings.gpsAutoconnect && (!this.settings.bluetoothGpsUrl.equals("") )) {
			
			// The stored Bluetooth URL is used only with autoconnect on and outside built-in mode
			// (2).
			this.provider = new SimpleConnectionHandler();
			this.provider.start(this.listener, this.settings.bluetoothGpsUrl);
			
			return true;
			
		} else
			
		{
			System.out.println("com.lorralor.sdk.connectivity.ConnectivityEngine:establishConnection():Connect Option " + option);

			// identify the prefered option and do the same
			switch (option) {

			case 1: // serial bluetooth connection

				if (DeviceProfile.hasBluetoothApi()) {
					this.provider = new ConnectionHandler();
					this.provider.start(this.listener, null);

					return true;
				}
				return false;

			case 2: // inbuilt GPS receiver

				if (DeviceProfile.hasLocationApi()) {
					// provider is assigned before the thread starts, so disconnect can stop it.
					// Setup runs off the caller's thread, so true is returned before the provider
					// is ready.
					final GpsDataProvider inbuilt = provider = new InbuiltGpsDataProvider();
					new Thread() {

						public void run() {
							inbuilt.start(listener, null);
						}
					}.start();

					return true;
				} else {
					return false;
				}

			case 3: // simple connection using the stored setting

				this.provider = new SimpleConnectionHandler();
				this.provider.start(this.listener, this.settings.forcedGpsAddress);
				
				return true;

			case 4: // Emulation mode

				this.provider = new EmulatorDataProvider();
				this.provider.start(this.listener, null);
				// Emulation leaves the switch and reaches the shared return true.
				break;
			default:

				return false;
			}

			return true;
		}
	}

	/**
	 * Disconnect the GPS receiver
	 * 
	 * 
	 * @return always true
	 */
	public final boolean disconnect() {

		// provider is not cleared, so a later disconnect stops the same provider again.
		if (this.provider != null) {
			this.provider.stop();
		}
		return true;
	}

}
