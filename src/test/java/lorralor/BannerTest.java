package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: the banner comes over a "GPSW" screen every 30 s; OK counts down 5 s and goes back to the screen it covered. */
public class BannerTest {

    @Test
    public void theBannerCoversTheMapAndOkCountsDownBackToItOnce() throws Exception {
        Emulator.toMap();
        // Waits up to 40 s, in 100 ms steps.
        for (int i = 0; i < 400 && !(Emulator.current() instanceof GpsBannerCanvas); i++) {
            Thread.sleep(100);
        }
        assertTrue(Emulator.current() instanceof GpsBannerCanvas);

        // both the select key and OK: one countdown, back to the map once
        Emulator.display().keyPressed(-5);
        Thread.sleep(300); // the key's event is handled on the event thread
        Emulator.command(Commands.okCommand);
        long shown = System.currentTimeMillis();
        Emulator.waitFor(TiledMapCanvas.class);
        // More than 3.5 s since OK shows the 5 s countdown ran before the map came back.
        assertTrue(System.currentTimeMillis() - shown > 3500);
        Emulator.menu(new String[] {"Location", "Position"});
        Emulator.waitFor(PositionDisplay.class);
        // Over 5 s here means a second countdown from the double press would already have switched
        // back to the map.
        Thread.sleep(8000);
        assertTrue(Emulator.current() instanceof PositionDisplay);
        assertEquals("Press OK to close this banner.", GpsBannerCanvas.bannerText);
    }
}
