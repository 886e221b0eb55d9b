package lorralor;

import java.io.InputStream;

/**
 * Class for managing the logging of location to an online server
 */
public final class LocationUploader {
    public PersistentData appState = PersistentData.getInstance();
    public HttpClient http = new HttpClient(30, false);

    public final void postLocation(GeoCoordinate latest, boolean gpsOn, TrackingDaemon listener) {
        double lat = latest.getLatitude();
        double lon = latest.getLongitude();
        if (appState.loggingEnabled && (lat != 0.0 || lon != 0.0)) {
            String postUrl = ServerConfig.getPostDataUrl() + "&username=" + ServerConfig.getPrimaryUrl()
                    + "&password=" + ServerConfig.getSecondaryUrl() + "&latitude=" + lat + "&longitude=" + lon
                    + "&status=" + ((gpsOn) ? 1 : 0) + "&avgspeed=" + StaticLocation.session.averageSpeed
                    + "&maxspeed=" + StaticLocation.session.maxSpeed + "&distance=" + StaticLocation.session.distance
                    + "&name=" + ServerConfig.getPrimaryUrl() + "&altitude=" + latest.getAltitude()
                    + "&isPublic=1" + "&comment=_";
            InputStream is = null;
            try {
                is = http.openStream(postUrl);
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.trackut.Trackut:"
                        + "postData():Exception: " + e);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    System.out.println("ERROR:com.lorralor.sdk.trackut.Trackut:"
                            + "postData():Exception: " + e);
                }
            }
        }
    }
}
