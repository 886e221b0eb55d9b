/*
 * Tests the trial expiry by rewriting the first-run time in the trial record store, then either
 * restarting the app or asking DayValidator directly. storeFirstRun opens that store with create
 * set to false, so the app's first start must already have made it.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J1 on an expired trial, and the trial's three days from the first run (DayValidator). */
public class ExpiryTest {

    /**
     * Three days in milliseconds, 259,200,000.
     */
    private static final long DAYS3 = 3L * 24 * 60 * 60 * 1000;

    @Test
    public void aStartAfterTheTrialShowsOnlyTheExpiredBannerAndAKeyLeadsToActivation() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // One minute past the three days, so the restart below must find the trial expired.
        storeFirstRun(System.currentTimeMillis() - DAYS3 - 60000);

        ClassLoader next = Emulator.restart();
        Class banner = next.loadClass("lorralor.GpsBannerCanvas");
        assertTrue("only the banner, no wizard or map", banner.isInstance(Emulator.current()));
        assertEquals("Application expired!!!", Emulator.field(next, "lorralor.GpsBannerCanvas", "bannerText"));
        // The key press goes through the display, as a phone's key would, to the banner now shown.
        Emulator.display().keyPressed(-5);
        Emulator.waitFor(next.loadClass("lorralor.ActivateScreen"));
    }

    @Test
    public void theTrialRunsThreeDaysFromTheStoredFirstRun() throws Exception {
        Emulator.start(); // stores the first run
        // One minute inside the window, then one minute beyond it, so the same check must flip
        // from activated to expired.
        storeFirstRun(System.currentTimeMillis() - DAYS3 + 60000);
        assertTrue(DayValidator.isActivated(null));
        storeFirstRun(System.currentTimeMillis() - DAYS3 - 60000);
        assertFalse(DayValidator.isActivated(null));
        assertTrue(DayValidator.expired);
    }

    /** Writes the trial record as DayValidator stores it: activated, first-run time. */
    static void storeFirstRun(long time) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        out.writeLong(time);
        RecordStore store = RecordStore.openRecordStore("GPSWSec-Data", false);
        // setRecord overwrites record 1, so the app's own first-run record must already exist.
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }
}
