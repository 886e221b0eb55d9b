package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The start in MicroEmulator: first-run wizard, then the map, and the screens of the main menu. */
public class StartTest {

    @Test
    public void firstStartRunsTheWizardToTheMapAndTheMenuReachesEachScreen() throws Exception {
        Emulator.start();
        Form status = (Form) Emulator.waitFor(StatusForm.class);
        assertTrue(((StringItem) status.get(0)).getText().startsWith("Welcome to GPSWatch Settings Wizard"));

        Emulator.command(Commands.hideCommand);
        assertEquals("GPS Mode", Emulator.waitFor(javax.microedition.lcdui.List.class).getTitle());
        Emulator.choose("Configure later");
        Emulator.waitFor(MapCanvas.class);

        String[][] paths = {{"Location", "Position"}, {"Location", "Compass"}, {"Location", "Satellites"},
            {"Stats", "Distance"}, {"Stats", "Speed"}, {"Stats", "Altitude"}, {"Stats", "Calories"}, {"Navigate"}};
        Class[] screens = {PositionDisplay.class, CompassScreen.class, CompassCanvas.class, DistanceScreen.class,
            SpeedPanel.class, ElevationProfile.class, TrackStatsScreen.class, MapCanvas2.class};
        for (int i = 0; i < paths.length; i++) {
            Emulator.menu(paths[i]);
            AbstractCanvasForm screen = (AbstractCanvasForm) Emulator.waitFor(screens[i]);
            screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
        }
    }
}
