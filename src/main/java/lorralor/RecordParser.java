/*
 * Turns one split record into a waypoint or a trace. A comma inside field 5 means it holds a list
 * of latitudes and the record is a trace; otherwise it is a single point. Parsed results go
 * straight into PersistentData or TracePointStore.
 */
package lorralor;

public final class RecordParser {
	public static void parseLine(String[] fields) {
		if ((fields.length > 5) && (null != fields[5])) {
			int commaIndex = fields[5].indexOf(",");
			if (-1 != commaIndex) {
				parseTraceRecord(fields);
				return;
			}
		}
		// The point path reads fields 0 to 9 unconditionally; field 4 is read by neither path.
		parsePoiRecord(fields);
	}

	private static void parsePoiRecord(String[] fields) {
		PointOfInterest poi = new PointOfInterest();
		poi.description = trimOrEmpty(fields[0]);
		poi.category = trimOrEmpty(fields[1]);
		poi.subcategory = trimOrEmpty(fields[2]);
		poi.name = trimOrEmpty(fields[3]);
		poi.latitude = Formatter.parseDouble(fields[5]);
		poi.longitude = Formatter.parseDouble(fields[6]);
		poi.altitude = Formatter.parseFloat(fields[7]);
		poi.setCaptureDate(Formatter.parseDate(fields[8]).getTime());
		poi.setExpirationDate(Formatter.parseDate(fields[9]).getTime());
		poi.isPublic = true;
		String comment = "";
		// Fields from 10 on are joined with a trailing bar each, so "a" and "b" give "a|b|"; with
		// exactly ten fields the comment is empty.
		for (int i = 10; i < fields.length; i++) {
			comment += fields[i] + "|";
		}
		poi.comment = comment;
		PersistentData.getInstance().addWaypoint(poi);
	}

	private static void parseTraceRecord(String[] fields) {
		Trace trace = new Trace();
		trace.name = trimOrEmpty(fields[0]);
		trace.category = trimOrEmpty(fields[1]);
		trace.subcategory = trimOrEmpty(fields[2]);
		trace.notes = trimOrEmpty(fields[3]);
		String sLatitudes = fields[5];
		String sLongitudes = fields[6];
		String singleDate = fields[8];
		String sAltitudes = fields[7];
		String[] latitudes = Formatter.split(sLatitudes, ",");
		String[] longitudes = Formatter.split(sLongitudes, ",");
		// Latitude i pairs with longitude i, and all points share the date in field 8 and the
		// altitude in field 7. A point that fails to parse is logged and skipped, and the others
		// are still kept.
		for (int i = 0; i < latitudes.length; i++) {
			try {
				TracePoint tp = new TracePoint();
				tp.timestamp = Formatter.parseDate(singleDate);
				GeoCoordinate gpsCoord = new GeoCoordinate();
				gpsCoord.setAltitude(Float.parseFloat(trimOrEmpty(sAltitudes)));
				gpsCoord.setLatitude(Double.parseDouble(latitudes[i]));
				gpsCoord.setLongitude(Double.parseDouble(longitudes[i]));
				tp.position = gpsCoord;
				trace.addPoint(tp);
			} catch (Exception ex) {
				System.out.println("ERROR:com.lorralor.teleatlas.TAPOIParser:"
						+ "extractTPInfo():Exception:" + ex);
			}
		}
		TracePointStore.getInstance().addTrace(trace);
	}

	/**
	 * null becomes the empty string; anything else is trimmed.
	 */
	private static String trimOrEmpty(String value) {
		if (null != value) {
			return value.trim();
		}
		return "";
	}
}
