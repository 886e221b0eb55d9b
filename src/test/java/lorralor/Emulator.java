package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GPSWatch once per test JVM in MicroEmulator's headless mode and works its screens as a user would. */
final class Emulator {

    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            try {
                stubs.ServerStandIn.start();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                    "com.lorralor.gps.GPS"});
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 20 s for a screen of the given class. */
    static Displayable waitFor(Class type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (MIDletBridge.getMIDletAccess() != null && type.isInstance(current())) {
                return current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getName() + " shown; current: " + current());
    }

    static void command(Command c) {
        display().commandAction(c, current());
    }

    /** Picks the entry with this label in the list on screen, waiting up to 20 s for such a list. */
    static void choose(String label) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            if (current() instanceof List) {
                List list = (List) current();
                for (int i = 0; i < list.size(); i++) {
                    if (list.getString(i).equals(label)) {
                        list.setSelectedIndex(i, true);
                        display().commandAction(Commands.selectCommand, list);
                        return;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no '" + label + "' on screen: " + current());
    }

    /** Opens the main menu from the screen shown and follows the labels. */
    static void menu(String[] path) throws InterruptedException {
        command(Commands.menuBackCommand);
        for (int i = 0; i < path.length; i++) {
            choose(path[i]);
        }
    }
}
