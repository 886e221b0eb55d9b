/*
 * Receives each GPS position and status. It announces incoming data and marks the app connected on
 * the first update, and again whenever receivingData has been cleared. It publishes the fix to
 * StaticLocation, updates the trip only for fixes that have coordinates, then requests a repaint.
 */
package lorralor;

public final class ConnectionListener {
    private boolean announced = false;

    /**
     * Called with each position and status received from the GPS.
     */
    public final void locationUpdated(TracePoint track, GpsStatus status) {
        if (!announced || !PersistentData.getInstance().receivingData) {
            announced = true;
            ApplicationController.showStatusMessage("\nReceiving data");
            ApplicationController.connected = true;
            PersistentData.getInstance().receivingData = true;
        }
        StaticLocation.currentFix = track;
        StaticLocation.gpsStatus = status;
        if (track.hasCoordinates()) {
            StaticLocation.trip.update();
        }
        ApplicationController.refreshReport();
    }

}
