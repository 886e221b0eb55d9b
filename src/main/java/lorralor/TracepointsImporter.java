package lorralor;

/**
 * Imports a Tracepoints file, the "lat,lon,alt,yyyy-mm-ddThh:mm:ssZ" lines that TracepointsExporter writes,
 * as one new Trace named after the file (DataMenus.importTracepoints, file browser in load mode).
 */
public final class TracepointsImporter extends BaseDataLoader {

    /**
     * Builds a single trace from the whole file; it is stored only if at least one point was read.
     */
    public final void importFile(String url) {
        ApplicationController.showStatusMode(settings.gpsTimeout);
        ApplicationController.showStatusMessage("Tracepoints Import started");
        String[] lines = Formatter.split(readText(url), "\n");
        Trace trace = new Trace();
        // Names the trace after the text following the last '/'; a url without '/' is used whole.
        trace.notes = url.substring(url.lastIndexOf('/') + 1);
        for (int i = 0; i < lines.length; i++) {
            try { // a line that cannot be read is left out, the lines after it are still read
                // trim also drops a trailing '\r', so lines ending in CRLF still parse.
                String[] fields = Formatter.split(lines[i].trim(), ",");
                // Lines with fewer than four fields, blank ones included, are skipped without a
                // message; fields after the fourth are ignored.
                if (fields.length >= 4) {
                    TracePoint point = new TracePoint();
                    point.position.setLatitude(Formatter.parseDouble(fields[0]));
                    point.position.setLongitude(Formatter.parseDouble(fields[1]));
                    point.position.setAltitude(Formatter.parseFloat(fields[2]));
                    point.timestamp = Formatter.parseDate(fields[3]);
                    trace.addPoint(point);
                }
            } catch (Exception e) {
                System.out.println("ERROR:lorralor.TracepointsImporter:importFile():Exception: " + e);
            }
        }
        if (trace.pointCount() == 0) {
            ApplicationController.showMessage("Error importing Tracepoints file");
            return;
        }
        trackStore.addTrace(trace);
        ApplicationController.showStatusMessage("Tracepoints : " + trace.pointCount());
        ApplicationController.showStatusMessage("Import complete...");
    }
}
