package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** J24: Local Search and Address Search from the map, against the search stand-in; the results on the map. */
public class SearchTest {

    @Test
    public void localAndAddressSearchShowTheirPlacesOnTheMap() throws Exception {
        TiledMapCanvas map = Emulator.toMap();

        Emulator.command("Local Search");
        Emulator.drawn(map); // a paint before the results come (a device may still repaint the map then)
        SearchForm search = (SearchForm) Emulator.waitFor(SearchForm.class);
        search.categoryGroup.setSelectedIndex(3, true);
        search.proximityGroup.setSelectedIndex(2, true);
        Emulator.command(search.searchCommand);
        // Rank 1 marks the local search's waypoints; the three names are listed in waypoint order.
        assertEquals("Dhaba 8, Spice Garden, Pizza Corner", waitForNames(1, 3));
        Emulator.waitFor(TiledMapCanvas.class);
        Emulator.drawn(map); // the first paint centres the map on the first result
        Vector drawn = Emulator.drawn(map);
        assertTrue(drawn.toString(), drawn.contains(" Dhaba 8"));

        Emulator.command("Address Search");
        Emulator.drawn(map);
        Form address = (Form) Emulator.waitFor(AddressSearchForm.class);
        ((TextField) address.get(0)).setString("MG Road, Gurgaon");
        Emulator.command("Search Address");
        // Rank 2 marks the address search's waypoints.
        assertEquals("City Bank ATM, Pizza Corner", waitForNames(2, 2));
        Emulator.hideStatus();
        Emulator.drawn(map);
        drawn = Emulator.drawn(map);
        assertTrue(drawn.toString(), drawn.contains(" City Bank ATM"));

        // with no connection the address search says so
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on port 1, so the request fails.
        System.setProperty("http.proxyPort", "1");
        new SearchService().addressSearch("MG Road, Gurgaon");
        GpsTesting.status("Connection Failed");
        System.setProperty("http.proxyPort", port);
    }

    /** The names of the waypoints of this rank, once there are that many. */
    static String waitForNames(int rank, int count) throws InterruptedException {
        // 200 tries at 100 ms each give up to 20 s.
        for (int t = 0; t < 200; t++) {
            StringBuffer names = new StringBuffer();
            int n = 0;
            Vector waypoints = PersistentData.getInstance().waypoints;
            for (int i = 0; i < waypoints.size(); i++) {
                PointOfInterest poi = (PointOfInterest) waypoints.elementAt(i);
                if (poi.rank == rank) {
                    // Names are joined by ", " in the order they appear in the waypoint list.
                    names.append(n++ == 0 ? "" : ", ").append(poi.name);
                }
            }
            // More than count also returns, with every name of that rank.
            if (n >= count) {
                return names.toString();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("fewer than " + count + " waypoints of rank " + rank);
    }
}
