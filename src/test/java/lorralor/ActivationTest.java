package lorralor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J5: on expiry the banner leads to Activation (55); the licence stand-in refuses, screen 96 shows its error. */
public class ActivationTest {

    @Test
    public void theRefusedActivationShowsTheServersError() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // A first run four days back makes the next start expired.
        ExpiryTest.storeFirstRun(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000); // four days back

        // The restarted app runs in a new class loader, so its classes are reached through next
        // rather than this test's imports.
        ClassLoader next = Emulator.restart();
        Emulator.waitFor(next.loadClass("lorralor.GpsBannerCanvas"));
        Emulator.display().keyPressed(-5);
        Emulator.waitFor(next.loadClass("lorralor.ActivateScreen"));
        Emulator.command("Activate");
        Emulator.waitFor(next.loadClass("lorralor.FailureSplash"));
        Object settings = next.loadClass("lorralor.PersistentData").getMethod("getInstance").invoke(null);
        // The refused code is kept in PersistentData's label field.
        assertEquals("-1", Emulator.field(settings, "label")); // drawn as "Activation Failed Err:-1"
    }
}
