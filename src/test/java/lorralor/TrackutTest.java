package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** J32: Trackut Settings, the upload of the GPS position, the friends' positions, Trackut Friends on the map. */
public class TrackutTest {

    @Test
    public void theFixGoesUpAndTheChosenFriendIsDrawnOnTheMap() throws Exception {
        // Port 0 gives a free port; GpsTesting.connect uses the one returned.
        int gps = stubs.GpsDeviceStandIn.startTcp(0);
        TiledMapCanvas map = Emulator.toMap();
        GpsTesting.connect(gps);
        Emulator.hideStatus();

        Emulator.menu(new String[] {"Settings", "Trackut Settings"});
        LoginForm login = (LoginForm) Emulator.waitFor(LoginForm.class);
        login.userField.setString("\u041e\u043b\u0435\u0433"); // a Cyrillic name goes up and comes back as it is
        login.passwordField.setString("se cret&1");
        login.intervalField.setString("1");
        ((ChoiceGroup) login.optionsGroup).setSelectedFlags(new boolean[] {true, true});
        Emulator.command(login.okCommand);

        // within a poll interval (15 s): the friends come down, the fix goes up
        String others = "";
        // Waits up to 250 × 100 ms = 25 s for the friends to arrive in the app and for this user's
        // post to show up on the server.
        for (int t = 0; t < 250 && (ApplicationController.friendPlacemarks == null || others.indexOf("<username>\u041e\u043b\u0435\u0433<") < 0); t++) {
            Thread.sleep(100);
            // Asks as another user. The server leaves out only the user who asks, so the user
            // logged in here is listed.
            InputStream in = new URL("http://www.tracking-service.example/getlocationdatamobile.php?username=asha")
                    .openStream();
            others = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(others, others.indexOf("<username>\u041e\u043b\u0435\u0433</username><description>\u041e\u043b\u0435\u0433</description><latitude>52.20") > 0);
        assertEquals(3, ApplicationController.friendPlacemarks.length);
        Emulator.drawn(map); // the map as shown meanwhile

        MapTesting.menu(new String[] {"Preferences", "Trackut Friends"});
        List friends = (List) Emulator.waitFor(FriendSelectScreen.class);
        // The third friend is tom, and only that one is chosen.
        assertEquals("tom", friends.getString(2));
        friends.setSelectedFlags(new boolean[] {false, false, true});
        Emulator.command("Done");
        Emulator.waitFor(TiledMapCanvas.class);
        String drawn = Emulator.drawn(map).toString(); // the map fits its view to the friend chosen
        assertTrue(drawn, drawn.indexOf("Tom on Parker's Piece") >= 0);
        assertEquals(52.2018, map.getCenter().y, 0.0005);
        assertEquals(0.1285, map.getCenter().x, 0.0005);

        // a lost connection keeps the friends known, and the sync goes on once it is back
        String port = System.getProperty("http.proxyPort");
        // Proxy port 1 makes every request of the app fail until the port is restored below.
        System.setProperty("http.proxyPort", "1");
        Thread.sleep(3000);
        assertEquals(3, ApplicationController.friendPlacemarks.length);
        System.setProperty("http.proxyPort", port);
        // Moves tom on the server directly. The loop then waits up to 10 s for the app's next sync
        // to bring the new latitude.
        new URL("http://www.trackut.com/postdata.php?username=tom&latitude=52.21&longitude=0.13").openStream().close();
        for (int t = 0; t < 100 && ApplicationController.friendPlacemarks[2].latitude != 52.21; t++) {
            Thread.sleep(100);
        }
        assertEquals(52.21, ApplicationController.friendPlacemarks[2].latitude, 1e-9);
    }
}
