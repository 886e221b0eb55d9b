package lorralor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J5: on expiry the banner leads to Activation (55); the licence stand-in refuses, screen 96 shows its error. */
public class ActivationTest {

    @Test
    public void theRefusedActivationShowsTheServersError() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // the trial's first run, as DayValidator stores it, four days back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(true);
        out.writeLong(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        RecordStore store = RecordStore.openRecordStore("GPSWSec-Data", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        ClassLoader next = Emulator.restart();
        Emulator.waitFor(next.loadClass("lorralor.GpsBannerCanvas"));
        Emulator.display().keyPressed(-5);
        Emulator.waitFor(next.loadClass("lorralor.ActivateScreen"));
        Emulator.command("Activate");
        Emulator.waitFor(next.loadClass("lorralor.FailureSplash"));
        Object settings = next.loadClass("lorralor.PersistentData").getMethod("getInstance").invoke(null);
        assertEquals("-1", settings.getClass().getField("label").get(settings)); // drawn as "Activation Failed Err:-1"
    }
}
