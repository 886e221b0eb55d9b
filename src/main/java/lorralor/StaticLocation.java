/*
 * Shared location state held in static fields. initialize creates fresh fix, status and trip
 * objects and the category data source; until it runs, every field is null.
 */
package lorralor;

public final class StaticLocation {
    public static TracePoint currentFix;
    public static TracePoint previousFix;
    public static TripTracker trip;
    public static GpsStatus gpsStatus;
    public static CategoryDataHandler mapData;

    public static void initialize() {
        System.out.print("Inside StaticLocation.initialize");
        StaticLocation.currentFix = new TracePoint();
        StaticLocation.previousFix = new TracePoint();
        StaticLocation.gpsStatus = new GpsStatus();
        StaticLocation.trip = new TripTracker();
        StaticLocation.mapData = ServerConfig.createCategorySource();
    }
}
