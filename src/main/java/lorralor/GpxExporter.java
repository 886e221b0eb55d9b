/*
 * Builds a GPX 1.0 document as one string and writes it to a file. exportGpx stamps the current
 * GMT time and appends a fixed header. It then passes the growing string through appendWaypoints
 * for the POIs in state.waypoints and appendTracks for the traces in store, and closes the root
 * element. Each helper returns the extended string, so the call order fixes the element order:
 * metadata, then wpt elements, then trk elements. Line endings come from the inherited newline.
 */
package lorralor;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Exports traces and POIs to GPX (GPS Exchange) format.
 * Appends header, waypoints, and track segments, then writes the
 * assembled XML document to the named file.
 */
public final class GpxExporter extends FileExporter {

    /**
     * Time of the last export in the form yyyy-MM-ddTHH:mm:00Z, set by exportGpx; the seconds are
     * always written as 00.
     */
    public String gpxTime;

    /**
     * Left-pads value with zeros up to width characters, using a digit count known only for 0 to
     * 999. For value 5 and width 2, digits is 1, so one zero is prepended, giving "05"; for 12 and
     * width 2 nothing is added.
     */
    private static String padNumber(int value, int width) {
        int digits = 0;
        if (value < 10 && value >= 0) digits = 1;
        if (value < 100 && value >= 10) digits = 2;
        if (value < 1000 && value >= 100) digits = 3;
        String result = value + "";
        for (int i = 0; i < width - digits; i++) {
            result = "0" + result;
        }
        return result;
    }

    public final void exportGpx(String nameFile) {
        String gpx = "";
        // The calendar is read in GMT so that the header time agrees with the trailing Z suffix.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Calendar months are zero-based
        gpxTime = cal.get(Calendar.YEAR) + "-" + padNumber(cal.get(Calendar.MONTH) + 1, 2) + "-" + padNumber(cal.get(Calendar.DAY_OF_MONTH), 2)
                + "T" + padNumber(cal.get(Calendar.HOUR_OF_DAY), 2) + ":" + padNumber(cal.get(Calendar.MINUTE), 2) + ":00Z";
        gpx += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + newline;
        gpx += "<gpx" + newline;
        gpx += " version=\"1.0\"" + newline;
        gpx += " creator=\"GPSWatch 3.1 - http://www.gpswatch.example\"" + newline;
        gpx += " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + newline;
        gpx += " xmlns=\"http://www.topografix.com/GPX/1/0\"" + newline;
        gpx += " xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/2\"" + newline;
        gpx += " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd http://www.topografix.com/GPX/Private/TopoGrafix/0/2 http://www.topografix.com/GPX/Private/TopoGrafix/0/2/topografix.xsd\">" + newline;
        gpx += "<name><![CDATA[Trace]]></name>" + newline;
        gpx += "<desc><![CDATA[Trace]]></desc>" + newline;
        gpx += "<author><![CDATA[GPSWatch]]></author>" + newline;
        gpx += "<email>author@mail.example</email>" + newline;
        gpx += "<url><![CDATA[" + "" + "]]></url>" + newline;
        gpx += "<urlname><![CDATA[" + "" + "]]></urlname>" + newline;
        gpx += "<time>" + gpxTime + "</time>" + newline;
        gpx += "<keywords><![CDATA[" + "" + "]]></keywords>" + newline;
        // Bounds are written as fixed zeros, not derived from the exported points.
        gpx += "<bounds minlat=\"" + "0" + "\" minlon=\"" + "0" + "\" maxlat=\"" + "0" + "\" maxlon=\"" + "0" + "\"/>" + newline;
        gpx = appendWaypoints(gpx, state.waypoints);
        gpx = appendTracks(gpx);
        gpx += "</gpx>";
        // UTF-8 bytes match the encoding declared in the XML prolog; if the platform lacks UTF-8,
        // the same text goes through writeText instead.
        try {
            writeFile(gpx.getBytes("UTF-8"), nameFile);
        } catch (java.io.UnsupportedEncodingException e) {
            writeText(gpx, nameFile);
        }
    }

    /**
     * Emits one wpt element for each POI whose rank is 0 and skips the rest. The name joins
     * category, subcategory and name with slashes, and the description appends the expiry date to
     * the comment. All of these sit inside CDATA, so markup characters in them need no escaping.
     */
    private String appendWaypoints(String gpx, Vector pois) {
        for (int i = 0; i < pois.size(); i++) {
            PointOfInterest poi = (PointOfInterest) pois.elementAt(i);
            if (poi.rank == 0) {
                String stamp = Formatter.formatTime(poi.captureDate);
                gpx += "<wpt lat=\"" + poi.getLatitude() + "\" lon=\"" + poi.getLongitude() + "\">" + newline;
                gpx += "<ele>" + poi.getAltitude() + "</ele>" + newline;
                gpx += "<time>" + stamp + "</time>" + newline;
                gpx += "<name><![CDATA[" + poi.category + "/" + poi.subcategory + "/" + poi.name + "]]></name>" + newline;
                gpx += "<desc><![CDATA[" + poi.comment + " Expiry Date " + poi.expirationDate + "]]></desc>" + newline;
                gpx += "<sym><![CDATA[" + poi.name + "]]></sym>" + newline;
                gpx += "<type><![CDATA[ ]]></type>" + newline;
                gpx += "</wpt>" + newline;
            }
        }
        // The status count is the size of the whole vector, including POIs skipped for their rank.
        ApplicationController.showStatusMessage("POIs : " + pois.size());
        return gpx;
    }

    /**
     * Emits one trk holding a single trkseg for each stored trace whose kind is not 2. Each trace
     * point becomes a trkpt whose name and description carry its index from 0. A trace with an
     * empty name uses its notes as the track name.
     */
    private String appendTracks(String gpx) {
        Trace trace = null;
        int count = 0;
        for (int i = 0; i < store.getTraceCount(); i++) {
            trace = store.getTrace(i);
            if (trace.kind != 2) {
                count++;
                String name = trace.name.length() > 0 ? trace.name : trace.notes;
                gpx += "<trk>" + newline;
                gpx += "<name><![CDATA[" + name + "]]></name>" + newline;
                gpx += "<desc><![CDATA[" + trace.notes + "]]></desc>" + newline;
                gpx += "<number>1</number>" + newline;
                gpx += "<topografix:color>00ffff</topografix:color>" + newline;
                gpx += "<trkseg>" + newline;
                for (int j = 0; j < trace.pointCount(); j++) {
                    TracePoint tp = trace.pointAt(j);
                    GeoCoordinate pos = tp.getPosition();
                    String stamp = Formatter.formatTime(tp.timestamp);
                    gpx += "<trkpt lat=\"" + pos.getLatitude() + "\" lon=\"" + pos.getLongitude() + "\">" + newline;
                    gpx += "<ele>" + pos.getAltitude() + "</ele>" + newline;
                    gpx += "<time>" + stamp + "</time>" + newline;
                    gpx += "<name><![CDATA[Trackpoint " + j + "]]></name>" + newline;
                    gpx += "<cmt></cmt>" + newline;
                    gpx += "<desc><![CDATA[Trackpoint " + j + "]]></desc>" + newline;
                    gpx += "<sym>Dot</sym>" + newline;
                    gpx += "</trkpt>" + newline;
                }
                gpx += "</trkseg>" + newline;
                gpx += "</trk>" + newline;
            }
        }
        // count tallies exported traces, not individual points.
        ApplicationController.showStatusMessage("Tracepoints : " + count);
        return gpx;
    }
}
