package lorralor;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Base of the file exporters (GPX, Tracepoints, KML) and the POI photo writer: the settings and the
 * trace store they read, and writing a file through JSR-75, replacing what it held.
 */
public class FileExporter {

    /**
     * Every exported text file uses "\n" line ends.
     */
    public static String newline = "\n";

    public PersistentData state = PersistentData.getInstance();

    public TracePointStore store = TracePointStore.getInstance();

    public final void writeText(String text, String url) {
        // Uses the platform default encoding. KmlExporter passes UTF-8 bytes to writeFile instead.
        writeFile(text.getBytes(), url);
    }

    /**
     * Writes the bytes to a JSR-75 file URL, creating the file or truncating the one there.
     */
    public final void writeFile(byte[] data, String url) {
        FileConnection file = null;
        OutputStream os = null;
        try {
            file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
            // An existing file is truncated to 0 first, so a shorter export leaves no tail of the
            // old content.
            if (!file.exists()) {
                file.create();
            } else {
                file.truncate(0);
            }
            os = file.openOutputStream();
            os.write(data);
            os.flush();
            os.close();
            file.close();
        } catch (Exception e) {
            System.out.println("ERROR:lorralor.FileExporter:writeFile():Exception: " + e);
            // Failures end in an alert naming the URL. Nothing is thrown to the caller.
            ApplicationController.showMessage("Error writing file " + url);
            // os or file is still null when the failure came before it was opened.
            try { os.close(); } catch (Exception closed) { }
            try { file.close(); } catch (Exception closed) { }
        }
    }
}
