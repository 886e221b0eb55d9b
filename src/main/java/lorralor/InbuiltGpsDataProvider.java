/*
 * Feeds positions from the device location API to a ConnectionListener. start registers an
 * anonymous LocationListener that fills one reused TracePoint, GeoCoordinate and GpsStatus on each
 * update. It derives heading and speed from the previous fix, grades the NMEA HDOP into a quality
 * level, and forwards the fix and status. stop unregisters the listener and resets the provider.
 * Signal validity is written into the shared PersistentData instance.
 */
package lorralor;

import java.util.Date;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * Delivers positions from the device's built-in location API (JSR 179).
 * 
 */
public final class InbuiltGpsDataProvider implements GpsDataProvider {

	public LocationProvider locationProvider;

	/**
	 * Early initialization for inbuilt receiver
	 * 
	 * @param listener
	 *            - Listener used to deliver location data
	 * @param settings
	 *            - not relevant for built-in receiver
	 */
	public final void start(final ConnectionListener listener, String settings) {

		ApplicationController.showStatusMessage("Connecting to Inbuilt GPS");

		final LocationListener locationListenerImpl = new LocationListener() {

			private GeoCoordinate lastPosition = null;

			private long lastTime = 0L;

			private float speed = 0.0F;

			private float bearing = 0.0F;

			// These objects are reused for every update, so the listener receives the same
			// instances each time with new contents.
			public TracePoint fix = new TracePoint();

			public GeoCoordinate position = new GeoCoordinate();

			public GpsStatus status = new GpsStatus();

			public final void locationUpdated(LocationProvider provider, Location location) {
				try {
					if (null != location && null != location.getQualifiedCoordinates()) {
						position.setLatitude(location.getQualifiedCoordinates().getLatitude());
						position.setLongitude(location.getQualifiedCoordinates().getLongitude());
						position.setAltitude(location.getQualifiedCoordinates().getAltitude());

						long time = new Date().getTime();

						// derive bearing and speed from the previous fix
						if (lastPosition != null) {
							bearing = (float) lastPosition.bearingTo(position);
							long elapsed = time - lastTime;
							// Elapsed milliseconds are converted to hours, giving distance units
							// per hour; 3000 ms becomes 0.000833 h, so a distance of 0.05 gives a
							// speed of 60.
							speed = (float) (lastPosition.distanceTo(position) / (elapsed / 1000.0 / 60.0 / 60.0));
						}

						// A copy is kept because position is changed in place on the next update.
						lastPosition = position.copy();
						lastTime = time;

						fix.heading = bearing;
						fix.speed = speed;
						fix.position = position;
						fix.setTimestamp(location.getTimestamp());
					}

					String extraInfo = location.getExtraInfo("text/plain");
					if (extraInfo != null) {
						// The signal counts as valid unless the text info contains "invalid" in
						// any letter case; having no text info also counts as valid.
						PersistentData.getInstance().gpsSignalValid = extraInfo.toLowerCase().indexOf("invalid") == -1;
					} else {
						PersistentData.getInstance().gpsSignalValid = true;
					}

					String nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
					double hdop = parseHdop(nmea);
					status.hdop = hdop;
					parseSatelliteCount(nmea);

					// map the hdop value to a quality level, 3 when out of range
					if (!(hdop <= 1e-05) && !(hdop > 30.0)) {
						// Within (0.00001, 30], a value of 10 or less gives level 0, up to 20
						// gives level 1, and up to 30 gives level 2. For example, 12.5 gives 1,
						// while the -1.0 returned when there is no GGA sentence gives 3.
						if (hdop <= 10.0) {
							status.level = 0;
						} else if (hdop <= 20.0) {
							status.level = 1;
						} else if (hdop <= 30.0) {
							status.level = 2;
						}
					} else {
						status.level = 3;
					}

					// The listener is called even when the update had no coordinates; in that case
					// the fix still holds the previous values.
					listener.locationUpdated(fix, status);
				} catch (Exception ex) {

					System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:locationUpdated():Exception:" + ex);
				}
			}

			public final void providerStateChanged(LocationProvider provider, int newState) {
			}
		};

		try {
			final Criteria criteria = new Criteria();
			criteria.setAltitudeRequired(true);

			// Only providers that can report altitude are requested; if none can be obtained, a
			// status message is shown and the method returns.
			this.locationProvider = LocationProvider
					.getInstance(criteria);
		} catch (Exception ex) {
			// Unable to create criteria locationProvider
			ApplicationController.showStatusMessage("Unknown LocationProvider Error");
			
			System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:initializeDataProvider():Exception:" + ex);
			
			return;
		}

		if (this.locationProvider != null) {

			// request updates every 3 seconds
			locationProvider.setLocationListener(locationListenerImpl,
					3, 1, 1);
		} else {
			ApplicationController.showStatusMessage("LocationProvider unknown");
			return;
		}

		locationProvider.getState();

		// An available provider returns silently; other states only show a status message, and the
		// listener stays registered in every case.
		if (locationProvider.getState() == LocationProvider.AVAILABLE) {
			return;
		} else if (locationProvider.getState() == LocationProvider.OUT_OF_SERVICE) {
			ApplicationController.showStatusMessage("LocationProvider Out of Service");

		} else if (locationProvider.getState() == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			ApplicationController.showStatusMessage("LocationProvider Temporarily Unavailable");

		} else {
			ApplicationController.showStatusMessage("LocationProvider unknown");
		}
	}

	/**
	 * Cleanup on provider closure
	 * 
	 */
	public final void stop() {

		if (locationProvider != null) {
			// A null listener removes the registration before the provider is reset.
			locationProvider.setLocationListener(null, -1, -1, -1);
			locationProvider.reset();
		}

	}

	/**
	 * Extracts the hdop value from the NMEA location information.
	 * 
	 * @param location
	 *            location to analyse
	 * 
	 * @return the hdop fix quality, -1.0 if not found
	 * 
	 */
	private static double parseHdop(String location) {
		try {
			// Splits the NMEA block into sentences and returns field 8 of the first sentence that
			// starts with $GPGGA; no such sentence, or any exception, gives -1.0.
			String nmeaData[] = Formatter.split(location, "\n");

			for (int i = 0; i < nmeaData.length; i++) {

				String[] nmeaComponents = Formatter
						.split(nmeaData[i], ",");

				if (nmeaComponents[0].compareTo("$GPGGA") == 0) {

					return Formatter.parseDouble(nmeaComponents[8]);

				}

			}
			return -1.0;
		} catch (Exception ex) {
			
			System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:getHDOP():Exception:" + ex);
		}
		return -1.0;

	}

	/**
	 * Extracts the satellite count from the NMEA location information.
	 * 
	 * @param location
	 *            location to analyse
	 * 
	 * @return the satellite count
	 */
	private static int parseSatelliteCount(String location) {

		try {

			String nmeaData[] = Formatter.split(location, "\n");

			for (int i = 0; i < nmeaData.length; i++) {

				String[] nmeaComponents = Formatter
						.split(nmeaData[i], ",");

				if (nmeaComponents[0].compareTo("$GPGGA") == 0) {

					// Field 7 of the first GGA sentence holds the satellite count; a missing
					// sentence or any exception gives 0.
					return Formatter.parseInt(nmeaComponents[7]);

				}
			}

			return 0;
		} catch (Exception ex) {
			
			System.out.println("ERROR:com.lorralor.sdk.connectivity.providers.InbuiltGPSDataProvider:getSatellites():Exception:" + ex);
		}

		return 0;

	}
}
