package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs GPSWatch once per test JVM in MicroEmulator's headless mode and works its screens as a user would. */
final class Emulator {

    private static boolean started;

    static synchronized void start() {
        // started is set before the work. If the start throws, it is not tried again, and later
        // calls do nothing.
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

    /** As start(), with the JAD's app properties a phone has (MIDlet-Version = the build's, DeviceProfile.MESSAGE). */
    static synchronized void startWithVersion() throws java.io.IOException {
        // This shares started with start(): whichever of the two runs first decides how the app
        // starts.
        if (!started) {
            started = true;
            java.io.File jad = java.io.File.createTempFile("gpswatch", ".jad");
            java.io.FileWriter out = new java.io.FileWriter(jad);
            out.write("MIDlet-1: GPSWatch, , com.lorralor.gps.GPS\nMIDlet-Name: GPSWatch\nMIDlet-Vendor: Lorralor\n"
                    + "MIDlet-Version: " + DeviceProfile.MESSAGE + "\n");
            out.close();
            stubs.ServerStandIn.start();
            Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                    "com.lorralor.gps.GPS", "--propertiesjad", jad.getPath()});
        }
    }

    /**
     * Call before start(): points MicroEmulator's home (its JSR-75 file system, ~/.microemulator/filesystem) at a
     * fresh temporary folder instead of the user's; returns the folder of the root e/ (file:///e/...).
     */
    static java.io.File fileRoot() throws java.io.IOException {
        java.io.File home = java.nio.file.Files.createTempDirectory("gpswatch").toFile();
        System.setProperty("user.home", home.getPath());
        java.io.File e = new java.io.File(home, ".microemulator/filesystem/e");
        // Creating e/ makes the root exist, so the file browser lists it.
        e.mkdirs();
        return e;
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
            // The MIDlet access is null until the MIDlet has started. This check keeps current()
            // from being called too early.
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

    /** Runs the command with this label that the screen shown offers (a soft-key command, e.g. the map's). */
    static void command(String label) throws Exception {
        // getCommands is not public in Displayable, so it is read by reflection. The first command
        // with the label is used.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        java.util.Vector offered = (java.util.Vector) commands.invoke(current());
        for (int i = 0; i < offered.size(); i++) {
            if (((Command) offered.elementAt(i)).getLabel().equals(label)) {
                command((Command) offered.elementAt(i));
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + current());
    }

    /** Picks the entry with this label in the list on screen, waiting up to 20 s for such a list. */
    static void choose(String label) throws InterruptedException {
        pick(label, Commands.selectCommand);
    }

    /** Selects the row with this label in the list on screen (waiting up to 20 s for it) and gives the command. */
    static void pick(String label, Command command) throws InterruptedException {
        for (int t = 0; t < 200; t++) {
            if (current() instanceof List && row((List) current(), label) >= 0) {
                List list = (List) current();
                list.setSelectedIndex(row(list, label), true);
                display().commandAction(command, list);
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no '" + label + "' on screen: " + current());
    }

    /** The index of the list's first row with this label, -1 if none. */
    static int row(List list, String label) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Starts GPSWatch, passes the first-run wizard with "Configure later" and returns the map that follows. */
    static TiledMapCanvas toMap() throws InterruptedException {
        start();
        // The status screen comes before the first-run list, so it has to be hidden before
        // "Configure later" can be chosen.
        waitFor(StatusForm.class);
        command(Commands.hideCommand);
        choose("Configure later");
        return (TiledMapCanvas) waitFor(TiledMapCanvas.class);
    }

    /** Hides the status screen (waiting up to 20 s for it) and waits for the map. */
    static void hideStatus() throws InterruptedException {
        waitFor(StatusForm.class);
        command(Commands.hideCommand);
        waitFor(TiledMapCanvas.class);
    }

    /** Closes the trial banner (shown every 30 s over the GPSW screens) if it is up: OK, then its 5 s countdown. */
    static void passBanner() throws InterruptedException {
        if (current() instanceof GpsBannerCanvas) {
            command(Commands.okCommand);
            // There is no time limit here; this waits for as long as the banner stays up.
            while (current() instanceof GpsBannerCanvas) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * Starts GPSWatch again as a phone does after its Exit: its classes loaded anew (fresh statics, as in a new VM),
     * MicroEmulator's record stores kept. Returns, once the splash is gone, the new classes' loader (use its classes and
     * Commands from then on).
     */
    static ClassLoader restart() throws Exception {
        ClassLoader fresh = new ClassLoader(Emulator.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only the app's own packages are loaded anew. MicroEmulator, the JDK and
                // javax.microedition classes come from the parent, so the display and the record
                // stores stay shared.
                if (!name.startsWith("lorralor.") && !name.startsWith("com.lorralor.")) {
                    return super.loadClass(name, resolve);
                }
                // A loader may define each name only once. This lookup and the synchronized method
                // make sure it does.
                Class c = findLoadedClass(name);
                if (c == null) {
                    // The bytes are those of the classes already on the test's class path, defined
                    // again in this loader.
                    try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        for (int n; (n = in.read()) != -1;) {
                            out.write(n);
                        }
                        c = defineClass(name, out.toByteArray(), 0, out.size());
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                return c;
            }
        };
        // startMidlet is not public, so it is called by reflection with the MIDlet access already
        // in use.
        java.lang.reflect.Method start = org.microemu.app.Common.class.getDeclaredMethod("startMidlet", Class.class,
                org.microemu.MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), fresh.loadClass("com.lorralor.gps.GPS"),
                MIDletBridge.getMIDletAccess());
        // Waits up to 5 s while the splash is shown. Its class has to come from the new loader to
        // match the new instance.
        for (int i = 0; i < 50 && fresh.loadClass("lorralor.LoadingCanvas").isInstance(current()); i++) {
            Thread.sleep(100); // the screen the start shows comes on the event thread, after the splash
        }
        return fresh;
    }

    /** Waits up to 20 s for a screen with this title. */
    static Displayable waitForTitle(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (MIDletBridge.getMIDletAccess() != null && current() != null && title.equals(current().getTitle())) {
                return current();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no '" + title + "' shown; current: " + current().getTitle());
    }

    /** A static field of a class of the given loader (after restart()). */
    static Object field(ClassLoader loader, String className, String name) throws Exception {
        // Reaches only public static fields.
        return loader.loadClass(className).getField(name).get(null);
    }

    /** A public field of the object (of whichever loader's class). */
    static Object field(Object target, String name) throws Exception {
        // getField also finds inherited public fields.
        return target.getClass().getField(name).get(target);
    }

    /** Paints the canvas and returns what it draws, in order: the Strings and the Images. */
    static java.util.Vector drawn(final AbstractCanvasForm canvas) {
        final java.util.Vector drawn = new java.util.Vector();
        // Only strings and images are recorded, and all other drawing is ignored. The clip covers
        // the whole canvas, so the paint can skip nothing.
        canvas.paint(new Graphics() {
            private Font font = Font.getDefaultFont();
            private int color;
            public void drawString(String s, int x, int y, int anchor) { drawn.addElement(s); }
            public void drawImage(Image image, int x, int y, int anchor) { drawn.addElement(image); }
            public void setFont(Font f) { font = f; }
            public Font getFont() { return font; }
            public void setColor(int c) { color = c; }
            public int getColor() { return color; }
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return canvas.getWidth(); }
            public int getClipHeight() { return canvas.getHeight(); }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
            public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
            public void drawArc(int x, int y, int w, int h, int start, int arc) { }
            public void fillArc(int x, int y, int w, int h, int start, int arc) { }
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }
        });
        return drawn;
    }

    /** The text the screen draws, each string followed by '|'. */
    static String text(AbstractCanvasForm screen) {
        java.util.Vector drawn = drawn(screen);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.elementAt(i) instanceof String) {
                text.append(drawn.elementAt(i)).append('|');
            }
        }
        return text.toString();
    }

    /** Opens the main menu from the screen shown and follows the labels. */
    static void menu(String[] path) throws InterruptedException {
        // menuBackCommand opens the main menu from the screen shown.
        command(Commands.menuBackCommand);
        for (int i = 0; i < path.length; i++) {
            choose(path[i]);
        }
    }
}
