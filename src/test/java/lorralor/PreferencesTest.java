package lorralor;

import static lorralor.Emulator.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * J30, J31 and J2's pop-up menu: the wizard's inbuilt-GPS branch, then Preferences and Settings chosen from the menu;
 * each choice is stored at Exit, comes back at the next start and changes what the screens do.
 */
public class PreferencesTest {

    @Test
    public void eachChoiceIsStoredAtExitAndObeyedAfterTheNextStart() throws Exception {
        // The sentence is given before the start, so it is there when the wizard's Inbuilt choice
        // connects.
        GpsTesting.inbuiltFixes("$GPGGA,093000.00,5212.3180,N,00007.3080,E,1,08,0.9,12.0,M,47.0,M,,*55\n");

        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // Leaves the status form so the next wizard step shows.
        Emulator.command(Commands.hideCommand);
        Emulator.choose("Inbuilt");
        Emulator.waitFor(StatusForm.class);
        Emulator.command(Commands.hideCommand);
        Emulator.waitForTitle("Autoconnect to GPS?");
        Emulator.choose("Yes");
        Emulator.waitFor(TiledMapCanvas.class);

        // Each pair is a Preferences entry and the choice made in its list; each choice returns to
        // the map.
        String[][] choices = {{"Distance Units", "English"}, {"Internet Usage", "Disabled"},
            {"Backlight Mode", "Permanent On"}, {"Compass Mode", "Dampened"}, {"Voice Instructions", "Enabled"}};
        for (int i = 0; i < choices.length; i++) {
            Emulator.menu(new String[] {"Preferences", choices[i][0]});
            Emulator.choose(choices[i][1]);
            Emulator.waitFor(TiledMapCanvas.class);
        }
        // miles at once (a screen built from now on draws the pop-up menu, the others after the restart)
        Emulator.menu(new String[] {"Stats", "Distance"});
        Vector drawn = Emulator.drawn((AbstractCanvasForm) Emulator.waitFor(DistanceScreen.class));
        assertTrue(drawn.toString(), drawn.contains("ODO1: 0.000 mi"));
        Emulator.menu(new String[] {"Navigate"});
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.menu(new String[] {"Settings", "Set Trace Precision"});
        ((TextField) ((Form) Emulator.waitForTitle("Trace Precision")).get(0)).setString("7");
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        // only a sign there, or nothing in Global Settings: the precision stays
        Emulator.menu(new String[] {"Settings", "Set Trace Precision"});
        ((TextField) ((Form) Emulator.waitForTitle("Trace Precision")).get(0)).setString("-");
        Emulator.command(Commands.okCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        // Building the form shows it, and its title is awaited next; an empty field must also
        // leave 7.
        new GlobalSettingsForm(4).traceprecisionField.setString("");
        Emulator.waitForTitle("Global Settings");
        Emulator.command(((GlobalSettingsForm) Emulator.current()).okCommand);
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.menu(new String[] {"Preferences", "Menu Style"});
        Emulator.waitForTitle("Menu Change");
        // The alert is dismissed before the list of styles can be used.
        Emulator.command(Alert.DISMISS_COMMAND);
        Emulator.choose("PopUp Menu");
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.menu(new String[] {"Exit"});

        // The classes of the new start come from the returned loader; the old PersistentData is a
        // different class, so it cannot be used to read what was loaded.
        ClassLoader next = Emulator.restart();
        Object map = Emulator.waitFor(next.loadClass("lorralor.TiledMapCanvas"));
        Object settings = next.loadClass("lorralor.PersistentData").getMethod("getInstance").invoke(null);
        String[] fields = {"gpsMode", "gpsAutoconnect", "metricUnits", "internetUsage", "backlight", "compassDampened",
            "voiceInstructions", "tracePrecision", "popupMenu"};
        // These run in the same order as fields; tracePrecision 7 shows that the "-" and the empty
        // entry changed nothing.
        Object[] values = {new Integer(2), Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.TRUE,
            Boolean.TRUE, new Integer(7), Boolean.TRUE};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], values[i], field(settings, fields[i]));
        }
        // autoconnect: the start connected to the inbuilt GPS
        Object connection = Emulator.field(next, "lorralor.ApplicationController", "connection");
        assertTrue(next.loadClass("lorralor.InbuiltGpsDataProvider").isInstance(field(connection, "provider")));

        // the pop-up menu, drawn on the map: * opens it, down and select walk it; no Satellites with the inbuilt GPS
        Object menu = field(map, "inputHandler");
        assertEquals("lorralor.DrawnMenu", menu.getClass().getName());
        int[] keys = {42, -2, -2, -5}; // *, down to Location, select
        for (int i = 0; i < keys.length; i++) {
            Emulator.display().keyPressed(keys[i]);
            // The pause gives the menu time to handle each key before the next one arrives.
            Thread.sleep(200);
        }
        // Level 1 is the open Location submenu; it has two entries because Satellites is left out.
        Vector location = ((Vector[]) field(menu, "levels"))[1];
        assertEquals(2, location.size());
        assertEquals("Position", ((Command) field(location.elementAt(0), "command")).getLabel());
        assertEquals("Compass", ((Command) field(location.elementAt(1), "command")).getLabel());
        // a tap on the open list's bottom edge is outside it: the menu closes; * and select open it again
        int[] y = (int[]) field(menu, "itemY"), height = (int[]) field(menu, "itemHeight");
        // Waits for the layout, since the item sizes are 0 until the menu is drawn.
        MapTesting.until(() -> height[1] > 0);
        // y + height is the first row below item 1, so the tap lands just outside the list.
        Emulator.display().pointerPressed(((int[]) field(menu, "itemX"))[1] + 5, y[1] + height[1]);
        MapTesting.until(() -> field(menu, "selectedIndex").equals(new Integer(-1)));
        assertEquals(new Integer(-1), field(menu, "selectedIndex"));
        Emulator.display().keyPressed(42);
        // The first select enters Location and the second picks Position.
        Emulator.display().keyPressed(-5);
        Emulator.display().keyPressed(-5);
        Emulator.waitFor(next.loadClass("lorralor.PositionDisplay"));
        // three levels deep from there: Data > Clear Data > Selected TraceRecords
        keys = new int[] {42, -2, -2, -2, -2, -5, -2, -2, -2, -5, -2, -2, -5};
        for (int i = 0; i < keys.length; i++) {
            Emulator.display().keyPressed(keys[i]);
            Thread.sleep(100);
        }
        Emulator.waitForTitle("Trace Records");
    }
}
