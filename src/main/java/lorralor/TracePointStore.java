package lorralor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Storage class to maintain trace data.
 *
 */
public final class TracePointStore {

    /**
     * Created on the first getInstance() call, which also loads the stored traces.
     */
    private static TracePointStore instance = null;

    /** Currently selected trace */
    private Trace currentTrace = null;

    // Main member variables
    public Vector traces; // Vector of Trace objects
    private TileProjection tileSource;
    /**
     * -1 means the last point was accepted. The message shows only at the first rejection; after
     * that the count runs 1 to 150 and wraps to 0 silently.
     */
    public int overflowCount = -1;

    /** Current zoom level */
    public int zoom;

    /**
     * Private constructor, loads the stored traces
     */
    private TracePointStore() {
        tileSource = new MapTileSource();
        // Starts at the persisted zoom level; setZoom changes it.
        zoom = PersistentData.getInstance().zoomLevel;
        traces = new Vector();
        loadTraces();
    }

    /**
     * TracePointStore is a singleton class. This method gets a reference to the single instance of this class.
     *
     * @return TracePointStore
     */
    public static TracePointStore getInstance() {
        if (instance == null) {
            instance = new TracePointStore();
        }

        return instance;
    }


    /**
     * The next addPoint or getCurrentTrace starts a new Trace.
     */
    public final void clearCurrentTrace() {
        currentTrace = null;
    }

    /**
     * Kept only in memory until saveTraces runs.
     */
    public final void addTrace(Trace t) {
        traces.addElement(t);
    }

    /**
     * An index outside the list throws from Vector.elementAt. Tile positions are recomputed at the
     * zoom field.
     */
    public final void selectTrace(int traceNumber) {
        currentTrace = (Trace) traces.elementAt(traceNumber);
        updatePointPositions();
    }

    public final void removeTrace(int traceNumber) {
        traces.removeElementAt(traceNumber);
    }

    public final void clearTraces() {
        traces.removeAllElements();
    }

    /**
     * Never returns null. A trace made here is not added to traces.
     */
    public final Trace getCurrentTrace() {
        if (currentTrace == null) {
            currentTrace = new Trace();
        }
        return currentTrace;
    }

    public final void addPoint(TracePoint p) {
        if (currentTrace == null) {
            //user has not selected any trace
            currentTrace = new Trace();
        }
        // Uses the persisted zoom level, while updatePointPositions uses the zoom field.
        PixelPoint tileXy = TileProjection.latLonToTileXy(p.getPosition().getLongitude(), p.getPosition().getLatitude(),
                PersistentData.getInstance().zoomLevel);
        p.tileX = tileXy.x;
        p.tileY = tileXy.y;
        // The caller's point gets the tile indices, and the trace gets p.copy() taken afterwards.
        // A false return counts as a rejected point.
        if (currentTrace.addPoint(p.copy())) {
            overflowCount = -1;
        } else {
            overflowCount++;
            if (overflowCount == 0) {
                ApplicationController.showMessage("Trace Data Full ! Please export and clear data.");
            } else if (overflowCount == 150) {
                overflowCount = 0;
            }
        }
    }

    /**
     * Needs a current trace and a matching category item, or a NullPointerException follows.
     * currentTrace stays set, so later points go into the trace just added, and a second call adds
     * it again.
     */
    public final void finishTrace(String notes, String category, String subcategory, String color) {
        // Assign the labels of the current trace
        currentTrace.category = category;
        currentTrace.subcategory = subcategory;
        currentTrace.notes = notes;
        CategoryItem c = StaticLocation.mapData.findItem(category, subcategory);
        currentTrace.sequence = c.sequence;
        currentTrace.color = color;
        traces.addElement(currentTrace);
    }

    /**
     * Get the number of traces already created
     *
     * @return int the number of traces
     */
    public final int getTraceCount() {
        return traces.size();
    }

    /**
     * Loads data from local persistent storage
     */
    private void loadTraces() {
        // saveTraces recreates the store before adding its single record, so that record has id 1.
        RecordStore record = null;
        try {
            // On first run the store is missing and this throws, so traces stay empty.
            record = RecordStore.openRecordStore("GPSWatch-TraceData", false);
            // Read trace data from the record store into a byte array in memory
            byte[] storedData = record.getRecord(1);
            // Put this byte array in an input stream so that the data can be read
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(storedData);
            DataInputStream dis = new DataInputStream(byteArrayInputStream);

            // First piece of information to be read is the number of traces
            int traceCount = dis.readInt();
            // Matches saveTraces: an int count, then per trace five UTF strings (name, notes,
            // color, category, subcategory), an int sequence and an int point count. Each point is
            // a long time and floats for altitude, latitude and longitude.
            for (int i = 0; i < traceCount; i++) {
                // Create a a new Trace object
                Trace trace = new Trace();
                // Name of the trace
                trace.name = dis.readUTF();
                // Notes stored with the trace
                trace.notes = dis.readUTF();
                // Color in which this trace is shown
                trace.color = dis.readUTF();
                // Category of this trace
                trace.category = dis.readUTF();
                // Subcategory of this trace
                trace.subcategory = dis.readUTF();
                // Sequence number of this particular trace
                trace.sequence = dis.readInt();

                // Read the number of trace-points in this trace
                int tracePointCount = dis.readInt();
                // Create a vector for total number of points
                Vector points = new Vector();

                // If reading fails midway, traces already added stay in the list.
                for (int j = 0; j < tracePointCount; j++) {
                    TracePoint tp = new TracePoint();
                    tp.timestamp = new Date(dis.readLong());
                    GeoCoordinate gc = tp.getPosition();
                    // Must read in the same order saveTraces writes.
                    gc.setAltitude(dis.readFloat());
                    gc.setLatitude(dis.readFloat());
                    gc.setLongitude(dis.readFloat());
                    // Add this trace point to the set of points in this trace
                    points.addElement(tp);
                }
                // ...Add all the points we read in the current stream to
                // the current trace
                trace.points = points;
                // ...Add the trace to the vector of all traces
                traces.addElement(trace);
            }
            // Close the input streams we used to read the bytes in
            dis.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:"
                    + "PersistentTracePoint:loadAllTracePoints():Exception:" + e);
        } finally {
            // record is null when opening failed, so this close throws and is only logged.
            try {
                // Close the record store
                record.closeRecordStore();
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.datahandlers:"
                        + "PersistentTracePoint:loadAllTracePoints():Exception:" + e);
            }
        }
    }

    /**
     * Saves current set of traces to local persistent storage
     */
    public final void saveTraces() {
        RecordStore record = null;
        // All bytes are built before the old store is deleted. A failure while encoding, such as a
        // null string passed to writeUTF, leaves the stored traces untouched.
        try {
            // Create a output byte array to hold the trace data in memory
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Wrap this byte array in an output stream so that data can be written
            // into it
            DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);

            // First piece of information is the number of traces to be stored
            dos.writeInt(traces.size());

            // Loop through all the traces one by one
            for (int traceIndex = 0; traceIndex < traces.size(); traceIndex++) {
                // Get the current trace we are stroing
                Trace trace = (Trace) traces.elementAt(traceIndex);
                if (trace.name != null) {
                    // Name of the trace
                    dos.writeUTF(trace.name);
                }
                // Notes stored with the trace
                dos.writeUTF(trace.notes);

                // Color in which this trace is shown
                dos.writeUTF(trace.color);

                // Category of this trace
                dos.writeUTF(trace.category);

                // Subcategory of this trace
                dos.writeUTF(trace.subcategory);

                // Sequence number of this particular trace
                dos.writeInt(trace.sequence);

                // Number of trace-points in this trace
                dos.writeInt(trace.pointCount());

                // Loop through all the trace-points in the trace
                for (int pointIndex = 0; pointIndex < trace.pointCount(); pointIndex++) {
                    // Get the current trace point (current index)
                    TracePoint p = trace.pointAt(pointIndex);
                    // Timestamp of the given trace-point
                    dos.writeLong(p.timestamp.getTime());

                    // Altitude, latitude and longitude of the point, as floats
                    GeoCoordinate gc = p.getPosition();

                    dos.writeFloat(gc.getAltitude());
                    // Stored as float: near 100 degrees the step is 2^-17, about 7.6e-6 degrees or
                    // 0.85 m of latitude.
                    dos.writeFloat((float) gc.getLatitude());
                    dos.writeFloat((float) gc.getLongitude());
                }
            }
            // Now we have the final bytes for all traces
            byte[] tpStream = byteArrayOutputStream.toByteArray();
            // Only now replace the stored traces
            try {
                // Deleting a store that does not exist throws; this is ignored so the first save
                // works.
                RecordStore.deleteRecordStore("GPSWatch-TraceData");
            } catch (Exception e) {
                // do nothing
            }
            // The new store's first record gets id 1, the one loadTraces reads.
            record = RecordStore.openRecordStore("GPSWatch-TraceData", true);
            // Writeout the byte array to common record store
            int recordId = record.addRecord(tpStream, 0, tpStream.length);
            System.out.println("com.lorralor.sdk.datahandlers.PersistentTracePoint:StoreAllTracePoints():"
                    + "Tracepoint data written @ " + recordId + " size " + tpStream.length);
            // Close the input streams we used to read the bytes in
            dos.close();
            byteArrayOutputStream.close();
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers."
                    + "PersistentTracePoint:StoreAllTracePoints():Exception: " + e);
        } finally {
            // record is null if a failure came before opening, and the close error is only logged.
            try {
                // Close the record store
                record.closeRecordStore();
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.datahandlers"
                        + ":PersistentTracePoint:storeAllTracePoints():Exception:" + e);
            }
        }
    }

    /**
     * Returns the trace at the given index
     *
     * @param traceIndex the index of the trace to be returned
     * @return Trace the trace at the given index
     */
    public final Trace getTrace(int traceIndex) {
        // Negative indices throw from elementAt.
        if (traceIndex < traces.size()) {
            return (Trace) traces.elementAt(traceIndex);
        } else {
            return null;
        }
    }

    /**
     * Sets the zoom level
     *
     * @param zoomLevel the zoom level to set
     */
    public final void setZoom(int zoomLevel) {
        // Only the current trace is recomputed; other traces keep tile indices from their earlier
        // zoom.
        zoom = zoomLevel;
        updatePointPositions();
    }

    /**
     * Private method that updates the x any y values of trace points based on the current zoom level
     */
    private void updatePointPositions() {
        if (currentTrace == null) {
            //user has not selected any trace
            return;
        }
        for (int i = 0; i < currentTrace.pointCount(); i++) {
            TracePoint t = currentTrace.pointAt(i);
            PixelPoint tileXy = TileProjection.latLonToTileXy(t.getPosition().getLongitude(), t.getPosition().getLatitude(), zoom);
            t.tileX = tileXy.x;
            t.tileY = tileXy.y;
        }
    }
}
