package lorralor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Image;

/** What the map tests share: its menu and commands past the banner, its pixels, GPS positions, .gwm files. */
final class MapTesting {

    /** The background colour of the tiles the server stand-in generates. */
    static final int SERVED = 0xf2efe9;

    /** The colour MapPainter gives a tile that failed (blue X). */
    static final int FAILED = 0x7db8ff;

    /**
     * One listener takes every fix that gps() hands on, so all the test's positions reach the app
     * through the same object.
     */
    private static final ConnectionListener gps = new ConnectionListener();

    /**
     * Waits past the banner first, as the other helpers here do, so the menu is opened on the
     * screen shown after it.
     */
    static void menu(String[] path) throws InterruptedException {
        Emulator.passBanner();
        Emulator.menu(path);
    }

    /** Gives the map command with this label, as its soft key does. */
    static void command(String label) throws Exception {
        Emulator.passBanner();
        Emulator.command(label);
    }

    /** Paints the screen shown (as the display does) and returns the colour at (x, y). */
    static int pixel(int x, int y) throws InterruptedException {
        Emulator.passBanner();
        // The image is the size of the screen now shown, so (x, y) is in that screen's own
        // coordinates.
        Image image = Image.createImage(Emulator.current().getWidth(), Emulator.current().getHeight());
        Emulator.display().paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so the result compares directly with SERVED, FAILED and
        // other 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** Paints the screen until (x, y) has the colour (tiles come in the background), at most 10 s; returns the last. */
    static int pixelWhen(int x, int y, int colour) throws InterruptedException {
        // -1 is no 24-bit colour, so the loop always paints at least once.
        int found = -1;
        // 100 tries at 100 ms each make the 10 s limit.
        for (int t = 0; t < 100 && found != colour; t++) {
            found = pixel(x, y);
            // No sleep once the colour is there, so a hit returns at once.
            Thread.sleep(found == colour ? 0 : 100);
        }
        return found;
    }

    /**
     * The colour at (x, y) of what the display itself last painted (no paint of the test's own), once it has the colour
     * (at most 10 s; returns the last).
     */
    static int shownWhen(int x, int y, int colour) throws InterruptedException {
        org.microemu.device.j2se.J2SEDeviceDisplay device =
                (org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
        // When the screen fills the display rectangle, (x, y) is read as it is; otherwise it is
        // shifted by the paintable area's origin.
        boolean full = Emulator.current().getWidth() == device.getDisplayRectangle().width
                && Emulator.current().getHeight() == device.getDisplayRectangle().height;
        int[] rgb = new int[1];
        for (int t = 0; t < 100 && (rgb[0] & 0xffffff) != colour; t++) {
            // The sleep comes first, which gives the display time to paint before the first read.
            Thread.sleep(100);
            Emulator.passBanner();
            device.getDisplayImage().getRGB(rgb, 0, 1, x + (full ? 0 : device.getDisplayPaintable().x),
                    y + (full ? 0 : device.getDisplayPaintable().y), 1, 1);
        }
        return rgb[0] & 0xffffff;
    }

    /** Waits up to 5 s for what the display hands on (keys, pointer) to have happened. */
    static void until(java.util.concurrent.Callable<Boolean> happened) throws Exception {
        // 50 tries at 100 ms each make 5 s; on time-out it returns quietly and leaves the check to
        // the caller's assertion.
        for (int t = 0; t < 50 && !happened.call(); t++) {
            Thread.sleep(100);
        }
    }

    /** A position from the GPS, handed on as the connection does. */
    static void gps(double latitude, double longitude, float speed) {
        TracePoint fix = new TracePoint();
        fix.position.setLatitude(latitude);
        fix.position.setLongitude(longitude);
        fix.speed = speed;
        gps.locationUpdated(fix, new GpsStatus());
    }

    /** A plain 256-px PNG tile of one colour. */
    static byte[] png(int colour) throws Exception {
        // TYPE_INT_RGB has no alpha channel, so the tile is opaque in the given colour.
        java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = tile.createGraphics();
        g.setColor(new java.awt.Color(colour));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(tile, "png", png);
        return png.toByteArray();
    }

    /**
     * Writes the offline map file of the 2x2 block that holds tile (x, y): folder/(x/2)-(y/2)-zoom-provider.gwm with the
     * four byte lengths, then the tiles (2bx,2by), (2bx+1,2by), (2bx,2by+1), (2bx+1,2by+1) in the given colours.
     */
    static void gwm(File folder, int x, int y, int zoom, int provider, int[] colours) throws Exception {
        folder.mkdirs();
        // All four tiles are encoded first, because the four lengths have to be written before any
        // tile's bytes.
        byte[][] tiles = new byte[4][];
        DataOutputStream file = new DataOutputStream(new FileOutputStream(
                new File(folder, (x / 2) + "-" + (y / 2) + "-" + zoom + "-" + provider + ".gwm")));
        // colours needs at least four entries, in the tile order given above.
        for (int i = 0; i < 4; i++) {
            tiles[i] = png(colours[i]);
            // writeInt writes 4 bytes, high byte first, so the header is always 16 bytes long.
            file.writeInt(tiles[i].length);
        }
        for (int i = 0; i < 4; i++) {
            file.write(tiles[i]);
        }
        file.close();
    }
}
