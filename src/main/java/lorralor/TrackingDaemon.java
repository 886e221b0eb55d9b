package lorralor;

// Location uploading class. This runs in a separate thread 
// and is responsible for posting location data to the server.
public final class TrackingDaemon implements Runnable {
    private LocationUploader locationTransmitter = new LocationUploader();
    private TracePoint lastTracePoint = new TracePoint();

    public TrackingDaemon() {
    }

    public final void run() {
        do {
            try {
                synchronized(this) {
                    // The interval is in seconds, e.g. 30 sleeps 30000 ms. The lock is held while
                    // sleeping and sending; errors are logged and the loop never ends.
                    Thread.sleep(PersistentData.getInstance().pollIntervalSeconds * 1000);
                    sendIfDue();
                }
            }
           	catch(Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.trackut.TrackutDaemon:run():Exception: " + e);
            }
        } while(true);
    }

    public final void sendIfDue() {
        PersistentData data = PersistentData.getInstance();
        // Posts only when tracking and broadcasting are both on and user name and password are
        // non-empty.
        if((data.trackutEnabled == true) && 
        		!ServerConfig.getTrackutUserName().equals("") &&
        		(data.broadcastLocation == true) &&
        		!ServerConfig.getTrackutPassword().equals("")) {
            // True when the current fix has the same timestamp as the last posted one, so the
            // uploader can tell a repeated position.
            boolean fixUnchanged = (lastTracePoint.timestamp.getTime() == 
            	StaticLocation.currentFix.timestamp.getTime());
            locationTransmitter.postLocation(StaticLocation.currentFix.getPosition(),
            	fixUnchanged, this);
            // a copy: the GPS reader updates its point in place
            lastTracePoint = StaticLocation.currentFix.copy();
        }
    }
}
