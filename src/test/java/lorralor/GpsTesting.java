package lorralor;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** What the GPS tests share: the status screen's lines, the trial banner, the screens' text, waiting for fixes. */
final class GpsTesting {

    /** The NMEA track that the GPS stand-in and the JSR-179 stand-in replay. */
    static final String TRACK = "stubs/stubs/gps-track.nmea";

    /** Waits up to 20 s for a status screen line that contains the text; returns all lines, each ending in '|'. */
    static String status(String text) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            if (Emulator.current() instanceof StatusForm) {
                Form form = (Form) Emulator.current();
                StringBuffer lines = new StringBuffer();
                for (int i = 0; i < form.size(); i++) {
                    lines.append(((StringItem) form.get(i)).getText().trim()).append('|');
                }
                if (lines.toString().indexOf(text) >= 0) {
                    return lines.toString();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no status line '" + text + "' on " + Emulator.current());
    }

    /** The list's title and entries: "title: a|b|". */
    static String rows(javax.microedition.lcdui.List list) {
        StringBuffer rows = new StringBuffer(list.getTitle() + ": ");
        for (int i = 0; i < list.size(); i++) {
            rows.append(list.getString(i)).append('|');
        }
        return rows.toString();
    }

    /** Closes the trial banner (shown every 30 s over the GPSW screens) if it is up: OK, then its 5 s countdown. */
    static void passBanner() throws InterruptedException {
        if (Emulator.current() instanceof GpsBannerCanvas) {
            Emulator.command(Commands.okCommand);
            while (Emulator.current() instanceof GpsBannerCanvas) {
                Thread.sleep(100);
            }
        }
    }

    /** Opens a screen from the main menu, past the banner. */
    static AbstractCanvasForm open(String[] path, Class screen) throws InterruptedException {
        passBanner();
        Emulator.menu(path);
        passBanner();
        return (AbstractCanvasForm) Emulator.waitFor(screen);
    }

    /** Gives one of the screen's own commands, past the banner. */
    static void command(AbstractCanvasForm screen, javax.microedition.lcdui.Command c) throws InterruptedException {
        passBanner();
        Emulator.display().commandAction(c, screen);
    }

    /** The text the screen draws, each string followed by '|'. */
    static String text(AbstractCanvasForm screen) {
        java.util.Vector drawn = Emulator.drawn(screen);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.elementAt(i) instanceof String) {
                text.append(drawn.elementAt(i)).append('|');
            }
        }
        return text.toString();
    }

    /** Waits up to 50 s (a round of the track) for a fix at 10 km/h or more. */
    static void moving() throws InterruptedException {
        for (int t = 0; t < 500 && StaticLocation.startLocation.speed < 10; t++) {
            Thread.sleep(100);
        }
    }

    /** Waits up to 20 s for a fix whose UTC time (yyyy-mm-ddThh:mm:ssZ) holds the text. */
    static void fix(String time) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            if (Formatter.formatTime(StaticLocation.startLocation.timestamp).indexOf(time) >= 0) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no fix at " + time + ": " + StaticLocation.startLocation.timestamp);
    }
}
