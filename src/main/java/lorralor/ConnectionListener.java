package lorralor;

public final class ConnectionListener {
    private boolean announced = false;

    /**
     * Called with each position and status received from the GPS.
     */
    public final void locationUpdated(TracePoint track, GpsStatus status) {
        if (!announced || !PersistentData.getInstance().hasRoute) {
            announced = true;
            ApplicationController.showStatusMessage("\nReceiving data");
            ApplicationController.connected = true;
            PersistentData.getInstance().hasRoute = true;
        }
        StaticLocation.startLocation = track;
        StaticLocation.tracker = status;
        if (track.hasCoordinates()) {
            StaticLocation.session.update();
        }
        ApplicationController.refreshReport();
    }

}
