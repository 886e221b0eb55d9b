package lorralor;

import java.io.InputStream;
import java.util.Vector;

/**
 * TeleAtlas sync (no menu reaches it): receives POIs/traces (RecordParser lines, fields split on '|') and
 * categories (CategoryDataHandler lines) from the TeleAtlas server, with the user and password of the
 * TeleAtlas settings (PersistentData teleAtlasUser/teleAtlasPassword).
 */
public final class TeleAtlasSync {

    /**
     * Runs on its own thread so the network read does not block the caller. Each line is split on
     * '|' for RecordParser, and the status shows how many lines arrived.
     */
    public final void syncAll() {
        new Thread() {
            public final void run() {
                String[] lines = fetchLines("records");
                for (int i = 0; i < lines.length; i++) {
                    RecordParser.parseLine(Formatter.split(lines[i], "|"));
                }
                ApplicationController.showStatusMessage(lines.length + " Trace(s) & POI(s) received");
            }
        }.start();
    }

    public final void fetchCategoriesAsync() {
        new Thread() {
            public final void run() {
                String[] lines = fetchLines("categories");
                // An empty reply skips loading, so a failed fetch leaves the current categories in
                // place.
                if (lines.length > 0) {
                    StaticLocation.mapData.loadCategories(lines);
                }
                ApplicationController.showStatusMessage(lines.length + " Categories received");
            }
        }.start();
    }

    // The reply lines, up to the first empty one
    private static String[] fetchLines(String type) {
        PersistentData settings = PersistentData.getInstance();
        Vector lines = new Vector();
        InputStream in = null;
        try {
            in = new HttpClient(60, true).openStream(ServerConfig.getTeleAtlasUrl() + "?type=" + type
                    + "&user=" + settings.teleAtlasUser + "&password=" + settings.teleAtlasPassword);
            String line;
            while ((line = HttpUtil.readLine(in)).length() > 0) {
                lines.addElement(line);
            }
            in.close();
        } catch (Exception e) {
            // On failure the lines read so far are still returned, so callers report a partial
            // count or zero.
            ApplicationController.showStatusMessage("Connection Failed...\nPlease retry later\n");
        } finally {
            HttpUtil.closeQuietly(null, in, null);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
