package lorralor;

public final class StaticLocation {
    public static TracePoint startLocation;
    public static TracePoint endLocation;
    public static TripTracker session;
    public static GpsStatus tracker;
    public static CategoryDataHandler mapData;

    public static void initialize() {
        System.out.print("Inside StaticLocation.initialize");
        StaticLocation.startLocation = new TracePoint();
        StaticLocation.endLocation = new TracePoint();
        StaticLocation.tracker = new GpsStatus();
        StaticLocation.session = new TripTracker();
        StaticLocation.mapData = ServerConfig.createCategorySource();
    }
}
