/*
 * Sends the latest position, with GPS status and the trip statistics from StaticLocation.trip, to
 * the configured server as a form POST.
 */
package lorralor;

/**
 * Class for managing the logging of location to an online server
 */
public final class LocationUploader {
    public PersistentData appState = PersistentData.getInstance();
    public HttpClient http = new HttpClient(30, false);

    public final void postLocation(GeoCoordinate latest, boolean gpsOn, TrackingDaemon listener) {
        double lat = latest.getLatitude();
        double lon = latest.getLongitude();
        // Runs only when tracking is enabled; a position of exactly 0,0 is treated as having no
        // fix and is skipped.
        if (appState.trackutEnabled && (lat != 0.0 || lon != 0.0)) {
            // the account and the position go in the form body, not in the address
            String postData = "username=" + HttpUtil.urlEncode(ServerConfig.getTrackutUserName())
                    + "&password=" + HttpUtil.urlEncode(ServerConfig.getTrackutPassword()) + "&latitude=" + lat + "&longitude=" + lon
                    + "&status=" + ((gpsOn) ? 1 : 0) + "&avgspeed=" + StaticLocation.trip.averageSpeed
                    + "&maxspeed=" + StaticLocation.trip.maxSpeed + "&distance=" + StaticLocation.trip.distance
                    + "&name=" + HttpUtil.urlEncode(ServerConfig.getTrackutUserName()) + "&altitude=" + latest.getAltitude()
                    + "&isPublic=1" + "&comment=_";
            // Errors are logged and swallowed, so a failed upload does not reach the caller and is
            // not retried here.
            try {
                http.postForm(ServerConfig.getPostDataUrl(), postData);
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.trackut.Trackut:"
                        + "postData():Exception: " + e);
            }
        }
    }
}
