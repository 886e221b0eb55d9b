package lorralor;

import static lorralor.Emulator.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Data > Clear Data in MicroEmulator; each store stays empty when GPSWatch starts again after Exit. */
public class ClearDataTest {

    /** The classes of the GPSWatch now running (new ones after each restart). */
    static ClassLoader app = ClearDataTest.class.getClassLoader();

    @Test
    public void clearedDataStaysClearedAfterARestart() throws Exception {
        Emulator.toMap();
        // a new install: two POIs and a trace in memory, no record store yet
        PersistentData.getInstance().addWaypoint(new PointOfInterest());
        // Two POIs and one trace are in memory before the first Clear Data.
        PersistentData.getInstance().addWaypoint(new PointOfInterest());
        TracePointStore.getInstance().addTrace(trace("Night"));
        menu(new String[] {"Data", "Clear Data", "POI's"});
        menu(new String[] {"Data", "Clear Data", "All TraceRecords"});
        // then two traces behind a directions route and the map's tiles, stored as Exit does
        TracePointStore.getInstance().addTrace(new Trace(2));
        TracePointStore.getInstance().addTrace(trace("Morning"));
        TracePointStore.getInstance().addTrace(trace("Evening"));
        // Refreshes up to 100 times, 100 ms apart (about 10 s), until the map-data store holds
        // both records.
        for (int t = 0; t < 100 && records("GPSWatch-MapData") < 2; t++) {
            Thread.sleep(100);
            ApplicationController.refreshMapAndRoute(); // stores them as Exit does
        }
        assertEquals(2, records("GPSWatch-MapData"));

        menu(new String[] {"Data", "Clear Data", "Selected TraceRecords"});
        Emulator.pick("Evening", Commands.deleteCommand);
        // Deletion is not immediate, so this waits up to 5 s for the Evening row to leave the
        // list.
        for (int t = 0; t < 50 && Emulator.row(DataTest.list("Trace Records"), "Evening") >= 0; t++) {
            Thread.sleep(100);
        }
        // The trace made with new Trace(2) is not listed among the Trace Records; only Morning is
        // left.
        assertEquals("Morning|", DataTest.rows(DataTest.list("Trace Records")));
        menu(new String[] {"Data", "Clear Data", "Map Cache"});
        menu(new String[] {"Exit"});
        // After this, all app state is reached through call() and field(), because direct
        // references would reach the statics of the classes loaded before.
        restart();
        assertEquals(0, call(call(null, "lorralor.PersistentData", "getInstance"), null, "getWaypointCount"));
        String notes = "";
        for (int i = 0; i < ((Integer) call(store(), null, "getTraceCount")).intValue(); i++) {
            notes += field(call(store(), null, "getTrace", i), "notes") + "|";
        }
        // Night was cleared before the stores were written and Evening was deleted, so Morning
        // must be the last trace kept.
        assertTrue(notes, notes.endsWith("Morning|") && notes.indexOf("Evening") < 0 && notes.indexOf("Night") < 0);
        assertEquals(0, records("GPSWatch-MapData"));

        menu(new String[] {"Data", "Clear Data", "All TraceRecords"});
        menu(new String[] {"Exit"});
        restart();
        assertEquals(0, call(store(), null, "getTraceCount"));
    }

    static Trace trace(String notes) {
        Trace trace = new Trace();
        trace.notes = notes;
        trace.addPoint(new TracePoint());
        return trace;
    }

    /**
     * Opening with create set to true makes a store that was never written count as 0 records,
     * though it leaves an empty store behind.
     */
    static int records(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        int count = records.getNumRecords();
        records.closeRecordStore();
        return count;
    }

    static void restart() throws Exception {
        app = Emulator.restart();
        Emulator.waitFor(cls("lorralor.MapCanvas"));
    }

    static Object store() throws Exception {
        return call(null, "lorralor.TracePointStore", "getInstance");
    }

    /**
     * Follows the labels from the main menu of the GPSWatch now running; starts again from the map when the trial's
     * banner comes up on the way (OK closes it after its countdown).
     */
    static void menu(String[] path) throws Exception {
        // There are up to three tries, each one starting again from the map.
        for (int attempt = 0; attempt < 3; attempt++) {
            // OK is given only once. The loop then waits up to 15 s for the banner's countdown to
            // end.
            for (int t = 0; t < 150 && cls("lorralor.GpsBannerCanvas").isInstance(Emulator.current()); t++) {
                if (t == 0) {
                    Emulator.command(command("okCommand"));
                }
                Thread.sleep(100);
            }
            // showScreen(4) followed by the wait for MapCanvas puts every try on the map before
            // the main menu opens.
            call(null, "lorralor.ApplicationController", "showScreen", 4);
            Emulator.waitFor(cls("lorralor.MapCanvas"));
            Emulator.command(command("menuBackCommand"));
            if (follow(path)) {
                return;
            }
        }
        throw new AssertionError("menu not reached: " + Emulator.current());
    }

    static boolean follow(String[] path) throws Exception {
        for (int i = 0; i < path.length; i++) {
            for (int t = 0;; t++) {
                // If the banner appears, or 10 s pass without the label, this returns false so
                // that menu() starts over from the map.
                if (cls("lorralor.GpsBannerCanvas").isInstance(Emulator.current()) || t == 100) {
                    return false;
                }
                if (Emulator.current() instanceof List && Emulator.row((List) Emulator.current(), path[i]) >= 0) {
                    List list = (List) Emulator.current();
                    list.setSelectedIndex(Emulator.row(list, path[i]), true);
                    Emulator.command(command("selectCommand"));
                    break;
                }
                Thread.sleep(100);
            }
        }
        return true;
    }

    static Class cls(String name) throws Exception {
        return app.loadClass(name);
    }

    static Command command(String name) throws Exception {
        // The Command objects come from the running loader's Commands. The ones compiled into the
        // test are different objects after a restart.
        return (Command) Emulator.field(app, "lorralor.Commands", name);
    }

    /** Calls a public method without or with int arguments, on the target or (target null) a static one of the class. */
    static Object call(Object target, String className, String method, int... args) throws Exception {
        Class type = target == null ? cls(className) : target.getClass();
        Class[] types = new Class[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = Integer.valueOf(args[i]);
        }
        // getMethod finds only public methods. The boxed ints are unboxed by reflection to match
        // the int parameters.
        return type.getMethod(method, types).invoke(target, values);
    }
}
