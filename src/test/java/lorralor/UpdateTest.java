package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J6: Update (screen 1234) asks the update stand-in; its code 0 locks GPSWatch until another version is installed. */
public class UpdateTest {

    @Test
    public void aQueuedUpdateLocksTheApplicationFromItsNextStart() throws Exception {
        Emulator.startWithVersion();
        Emulator.toMap(); // its start() finds GPSWatch started
        Emulator.menu(new String[] {"Update"});
        Form form = (Form) Emulator.waitFor(UpdateForm.class);
        Emulator.command("Update");
        ((TextField) form.get(0)).setString("me@example.org");
        Emulator.command("Update");
        // Debug mode is switched on along with the lock.
        assertTrue(text(form, "Application will not be usable till the update"));
        assertTrue(PersistentData.getInstance().debugMode);
        // Ends when the display is gone or the form is no longer shown.
        while (Emulator.display() != null && Emulator.current() == form) { // it exits after 6 s
            Thread.sleep(100);
        }

        // The restarted application runs in a new class loader. Its classes are therefore looked
        // up by name rather than through the ones this test was compiled against.
        ClassLoader next = Emulator.restart();
        Emulator.waitFor(next.loadClass("lorralor.GpsBannerCanvas"));
        assertEquals("Application expired!!!", Emulator.field(next, "lorralor.GpsBannerCanvas", "bannerText"));
    }

    /** Waits up to 10 s for a line of the form that contains the text. */
    static boolean text(Form form, String text) throws InterruptedException {
        for (int t = 0; t < 100; t++) {
            for (int i = 0; i < form.size(); i++) {
                // Only StringItems are searched; the text field's content is not.
                if (form.get(i) instanceof StringItem && ((StringItem) form.get(i)).getText().indexOf(text) >= 0) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
