package lorralor;

public final class ConnectionListener {
    private boolean announced = false;

    /**
     * Called with each position and status received from the GPS.
     */
    public final void locationUpdated(TracePoint track, GpsStatus status) {
        if (!announced || !PersistentData.getInstance().hasRoute) {
            announced = true;
            Navigator2.showStatusMessage("\nReceiving data");
            Navigator2.connected = true;
            PersistentData.getInstance().hasRoute = true;
        }
        StaticLocation.startLocation = track;
        StaticLocation.tracker = status;
        if (track.hasCoordinates()) {
            StaticLocation.session.update();
        }
        Navigator2.refreshReport2();
    }

}
