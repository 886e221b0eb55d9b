/*
 * Writes every trace except those of kind 2 to the file at a URL, one text line per point. Each
 * point's time is converted to UTC and written in ISO 8601 form ending in Z.
 */
package lorralor;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Exports traces as comma separated lines of latitude, longitude, altitude and time.
 */
public final class TracepointsExporter extends FileExporter {

	public final void exportFile(String url){
		FileConnection out = null;
		OutputStream os = null;

		try {
			out = (FileConnection) Connector.open(url, Connector.READ_WRITE);
								
			// An existing file is truncated so that no text from an earlier export remains after
			// the new lines.
			if (!out.exists()) {
				out.create();
			} else {
				out.truncate(0);
			}

			os = out.openOutputStream();

			Calendar calendar;
			
			int countTrace=0;
			for (int j = 0; j < store.getTraceCount(); j++) {
				Trace trace = store.getTrace(j);
				// Kind 2 traces are skipped and not counted.
				if (trace.kind != 2) {
					countTrace++;
					for (int i = 0; i < trace.pointCount(); i++) {
						TracePoint trackPoint = trace.pointAt(i);

						// A GMT calendar makes the fields agree with the Z suffix; Calendar months
						// start at 0, hence the +1.
						calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						calendar.setTime(trackPoint.timestamp);

						final String totalTimeStamp = calendar.get(Calendar.YEAR) + "-" + Formatter.padNumber(calendar.get(Calendar.MONTH) + 1, 2) + "-" + Formatter.padNumber(calendar.get(Calendar.DAY_OF_MONTH), 2) + "T" + Formatter.padNumber(calendar.get(Calendar.HOUR_OF_DAY), 2) + ":" + Formatter.padNumber(calendar.get(Calendar.MINUTE), 2) + ":" + Formatter.padNumber(calendar.get(Calendar.SECOND), 2) + "Z";

						final StringBuffer sb = new StringBuffer();
						sb.append("");
						sb.append(trackPoint.getPosition().getLatitude());
						sb.append(",");
						sb.append(trackPoint.getPosition().getLongitude());
						sb.append(",");
						sb.append(trackPoint.getPosition().getAltitude());
						sb.append(",");
						sb.append(totalTimeStamp);
						sb.append("\n");
						
						os.write(sb.toString().getBytes());
					}
				}
			}
			
			// Reports how many traces were exported, not how many points.
			ApplicationController.showStatusMessage("Tracepoints : " + countTrace);

			os.flush();
			os.close();
			out.close();
		} catch (Exception exc) {
			// Any failure, including opening the URL, ends the export and shows this message.
			ApplicationController.showMessage("Error Saving Tracing");
			System.out.println("ERROR:com.lorralor.sdk.importexport.TraceExporter:exportFile():Exception: " + exc);
		}
	}

}
