/*
 * Static helpers that return a fresh category source or item form on each call, fixed endpoint
 * strings, and the stored user name and password.
 */
package lorralor;

/**
 * Factory for data sources and service endpoints.
 */

public final class ServerConfig {

    public static CategoryDataHandler createCategorySource() {
        return new DefaultCategorySource();
    }

    public static ItemForm createPoiDetailsForm() {
        return new ItemForm();
    }

    public static String getPostDataUrl() {
        return "http://www.trackut.com/postdata.php?pid=1";
    }

    public static String getLicenceUrl() {
        return "http://licence.example/gpswatch/activate";
    }

    public static String getTeleAtlasUrl() {
        return "http://teleatlas.example/gpswatch/sync";
    }

    /**
     * Read from the settings singleton at call time, so later edits are seen without any caching.
     */
    public static String getTrackutUserName() {
        return PersistentData.getInstance().trackutUser;
    }

    public static String getTrackutPassword() {
        return PersistentData.getInstance().trackutPassword;
    }
}
