package lorralor;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** What the GPS tests share: the status screen's lines, lists' rows, the Forced GPS Address, waiting for fixes. */
final class GpsTesting {

    /** The NMEA track that the GPS stand-in and the JSR-179 stand-in replay. */
    static final String TRACK = "stubs/stubs/gps-track.nmea";

    /** Waits up to 20 s for a status screen line that contains the text; returns all lines, each ending in '|'. */
    static String status(String text) throws InterruptedException {
        // 200 rounds of 100 ms make the 20 s limit. The screen is looked up afresh each round
        // because another screen may still be showing.
        for (int t = 0; t < 200; t++) {
            if (Emulator.current() instanceof StatusForm) {
                // Only a StatusForm is read, so text on any other screen never counts as found.
                String lines = lines((Form) Emulator.current());
                if (lines.indexOf(text) >= 0) {
                    return lines;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no status line '" + text + "' on " + Emulator.current());
    }

    /** The form's lines (its StringItems' text, trimmed), each ending in '|'. */
    static String lines(Form form) {
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            // Every item must be a StringItem, or the cast throws ClassCastException. Trimming and
            // the '|' let callers match whole lines, as in "Receiving data|".
            lines.append(((StringItem) form.get(i)).getText().trim()).append('|');
        }
        return lines.toString();
    }

    /** The list's title and entries: "title: a|b|". */
    static String rows(javax.microedition.lcdui.List list) {
        StringBuffer rows = new StringBuffer(list.getTitle() + ": ");
        for (int i = 0; i < list.size(); i++) {
            rows.append(list.getString(i)).append('|');
        }
        return rows.toString();
    }

    /** Opens a screen from the main menu, past the banner. */
    static AbstractCanvasForm open(String[] path, Class screen) throws InterruptedException {
        Emulator.passBanner();
        Emulator.menu(path);
        // The banner is passed again after the menu, so that waitFor looks for the chosen screen
        // rather than meeting a banner.
        Emulator.passBanner();
        return (AbstractCanvasForm) Emulator.waitFor(screen);
    }

    /** Gives one of the screen's own commands, past the banner. */
    static void command(AbstractCanvasForm screen, javax.microedition.lcdui.Command c) throws InterruptedException {
        Emulator.passBanner();
        Emulator.display().commandAction(c, screen);
    }

    /** Settings > Forced GPS Address: the address, OK, then Connect (the status screen comes up). */
    static void connect(String address) throws InterruptedException {
        Emulator.menu(new String[] {"Settings", "Forced GPS Address"});
        ((CommandForm) Emulator.waitFor(CommandForm.class)).input.setString(address);
        // Waiting for the tiled map after OK keeps the Connect menu from being given while the
        // address form still shows.
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.menu(new String[] {"Connect"});
    }

    /** Connects to the GPS stand-in's TCP port (socket://127.0.0.1:port) and waits for its first fix. */
    static void connect(int port) throws InterruptedException {
        connect("socket://127.0.0.1:" + port);
        // This wait has no limit of its own. If no fix ever comes, only a test timeout ends it.
        while (!StaticLocation.currentFix.hasCoordinates()) {
            Thread.sleep(100);
        }
    }

    /** Has the JSR-179 stand-in (GPS Mode Inbuilt) replay these NMEA sentences (a temporary file's). */
    static void inbuiltFixes(String nmea) throws java.io.IOException {
        java.io.File track = java.io.File.createTempFile("inbuilt", ".nmea");
        track.deleteOnExit();
        java.io.FileWriter out = new java.io.FileWriter(track);
        out.write(nmea);
        out.close();
        // Only the file's path is handed over, through this property. It must be set before
        // Inbuilt mode starts reading fixes.
        System.setProperty("gpswatch.location.file", track.getPath());
    }

    /** Waits up to 50 s (a round of the track) for a fix at 10 km/h or more. */
    static void moving() throws InterruptedException {
        // Unlike status and fix, this gives up silently after 50 s, so callers must check the
        // speed themselves.
        for (int t = 0; t < 500 && StaticLocation.currentFix.speed < 10; t++) {
            Thread.sleep(100);
        }
    }

    /** Waits up to 20 s for a fix whose UTC time (yyyy-mm-ddThh:mm:ssZ) holds the text. */
    static void fix(String time) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            // The timestamp is matched as formatted UTC text, so a part such as "12:00:03" matches
            // whatever the date.
            if (Formatter.formatTime(StaticLocation.currentFix.timestamp).indexOf(time) >= 0) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no fix at " + time + ": " + StaticLocation.currentFix.timestamp);
    }
}
