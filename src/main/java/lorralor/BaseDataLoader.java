package lorralor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Base of the file importers (GPX, KML, LOC, Tracepoints): the settings and the trace store they fill,
 * and reading a whole file as text.
 */
public abstract class BaseDataLoader {

    /**
     * Both are taken from the singletons when the loader is constructed.
     */
    public PersistentData settings = PersistentData.getInstance();

    public TracePointStore trackStore = TracePointStore.getInstance();

    /**
     * Reads all bytes of a JSR-75 file URL into a String (platform encoding); "" if it cannot be read.
     */
    public final String readText(String url) {
        // Both stay null when Connector.open or openInputStream fails. The guarded closes below
        // ignore that case.
        InputConnection connection = null;
        InputStream is = null;
        try {
            connection = (InputConnection) Connector.open(url, Connector.READ);
            is = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads in 1024-byte chunks until read returns -1, holding the whole file in memory.
            while ((count = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            is.close();
            connection.close();
            return new String(bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("ERROR:lorralor.BaseDataLoader:readText():Exception: " + e);
            try { is.close(); } catch (Exception closed) { }
            try { connection.close(); } catch (Exception closed) { }
            // Callers cannot tell an unreadable file from an empty one.
            return "";
        }
    }
}
