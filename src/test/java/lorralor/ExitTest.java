/*
 * Checks that waypoints and traces written to the record stores survive the app's Exit and a
 * restart under a fresh class loader. The test builds state through the PersistentData and
 * TracePointStore singletons and saves it. It then adds records that make a later save fail and
 * checks that the stored copy still holds only the first save. After Exit from the main menu,
 * Emulator.restart loads the app's classes anew, so the test reads the reloaded singletons by
 * reflection through the new loader instead of through its own compiled classes.
 */
package lorralor;

import static lorralor.Emulator.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * J3 and J1's later start: Exit saves the POIs and traces (the settings: PreferencesTest; the tile cache:
 * MapScreenTest); the next start goes straight to the map with them.
 */
public class ExitTest {

    @Test
    public void exitSavesPoisAndTracesAndTheNextStartGoesStraightToTheMapWithThem() throws Exception {
        // toMap starts the emulator once and skips the wizard, so the singletons used below are
        // the ones the running app holds.
        Emulator.toMap();
        PointOfInterest poi = new PointOfInterest("*Home", "my home", 0.12, 52.2, 12f, new Date(), new Date(), false,
                "Favorites", "Friends", 0, "default.png", 0);
        PersistentData.getInstance().addWaypoint(poi);
        Trace trace = new Trace();
        trace.name = "walk";
        trace.addPoint(new TracePoint(poi));
        TracePointStore.getInstance().addTrace(trace);
        // a save that fails on a missing field keeps what was stored before
        PersistentData.getInstance().storeAllWayPoints();
        TracePointStore.getInstance().saveTraces();
        PersistentData.getInstance().addWaypoint(new PointOfInterest("Well", "", 0, 0, 0f, null, null, true, "", "", 0, "", 0));
        Trace broken = new Trace();
        broken.notes = null;
        TracePointStore.getInstance().addTrace(broken);
        PersistentData.getInstance().storeAllWayPoints();
        TracePointStore.getInstance().saveTraces();
        // Reloading from the store and counting a single waypoint shows that the Well waypoint
        // never reached it.
        PersistentData.getInstance().loadAllWayPoints();
        assertEquals(1, PersistentData.getInstance().getWaypointCount());
        javax.microedition.rms.RecordStore stored = javax.microedition.rms.RecordStore.openRecordStore("GPSWatch-TraceData", false);
        // Record 1's leading int is read as the count of stored traces, and 1 means only the walk
        // trace is stored.
        assertEquals(1, new java.io.DataInputStream(new java.io.ByteArrayInputStream(stored.getRecord(1))).readInt());
        stored.closeRecordStore();
        // Index 1 is the broken trace, dropped from memory before Exit so that the save Exit runs
        // has only the walk trace.
        TracePointStore.getInstance().removeTrace(1);
        Emulator.menu(new String[] {"Exit"});

        ClassLoader next = Emulator.restart();
        // The screen after the splash must be an instance of the reloaded TiledMapCanvas, not of
        // the class this test was compiled against.
        assertTrue("no wizard", next.loadClass("lorralor.TiledMapCanvas").isInstance(Emulator.current()));
        Object settings = next.loadClass("lorralor.PersistentData").getMethod("getInstance").invoke(null);
        // Fields are read by reflection because the reloaded classes differ from the test's own,
        // and a direct cast would throw ClassCastException.
        Object poi2 = ((Vector) field(settings, "waypoints")).elementAt(0);
        assertEquals("*Home", field(poi2, "name"));
        assertEquals("Friends", field(poi2, "subcategory"));
        assertEquals(52.2, ((Double) field(poi2, "latitude")).doubleValue(), 1e-9);
        Object traces = next.loadClass("lorralor.TracePointStore").getMethod("getInstance").invoke(null);
        Object trace2 = ((Vector) field(traces, "traces")).elementAt(0);
        assertEquals("walk", field(trace2, "name"));
        assertEquals(1, ((Vector) field(trace2, "points")).size());
    }
}
