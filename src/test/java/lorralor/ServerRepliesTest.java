/*
 * Checks, on fixed reply strings, what the search and route parsers return for good, empty,
 * cut-off and broken replies, which message the update handler shows for each code and for a
 * failure, and how failing requests behave: retries listed on the status form, an IOException from
 * each HttpClient call, and a DownloadException when a server accepts but never answers. Every
 * test except the route parser test first starts the emulator and waits for the status form, so
 * the code under test runs with the app up.
 */
package lorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The rules the online jobs rest on: the reply parsers, the update codes, the retries and the time-out. */
public class ServerRepliesTest {

    @Test
    public void theSearchRepliesGiveTheirPlacesOrNone() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // Each place is four strings in order (name, address, latitude, longitude), the last two
        // read as numbers; the reply ends with '*', and the two cases below show that a reply cut
        // off before its end, or lacking the '*', gives null.
        Place[] places = SearchService.parseLocalResults(
                "{\"result\":[\"1\",[[\"Spice Garden\",\"Sector 29 Market\",\"28.4680\",\"77.0660\"]]],\"id\":1}*");
        assertEquals("Spice Garden", places[0].name);
        assertEquals("Sector 29 Market", places[0].address);
        assertEquals(28.468, places[0].latitude, 1e-9);
        assertEquals(77.066, places[0].longitude, 1e-9);
        // A result count of "0" gives null, not an empty array, so callers must test for null.
        assertNull(SearchService.parseLocalResults("{\"result\":[\"0\"],\"id\":1}*")); // no result
        assertNull(SearchService.parseLocalResults("")); // empty reply
        assertNull(SearchService.parseLocalResults("{\"result\":[\"1\",[[\"Spice Garden\",\"Sector 2*")); // cut off
        assertNull(SearchService.parseLocalResults("{\"result\":[\"1\",[[\"A\",\"B\",\"1\",\"2\"]]]}")); // no '*'

        // Places from the address reply carry rank 2, which is how the map's waypoints tell them
        // from local results.
        PointOfInterest[] found = SearchService.parseAddressResponse(null,
                "{\"result\":[\"1\",[[\"City Bank ATM\",\"MG Road\",\"28.4800\",\"77.0800\"]]],\"id\":1}*");
        assertEquals("City Bank ATM", found[0].name);
        assertEquals(2, found[0].rank);
        assertEquals(77.08, found[0].longitude, 1e-9);
        assertNull(SearchService.parseAddressResponse(null, "{\"result\":[\"0\"],\"id\":1}*"));
        // A reply that is not the expected form, such as an HTML page, gives null rather than an
        // exception.
        assertNull(SearchService.parseAddressResponse(null, "<html>busy</html>"));
    }

    @Test
    public void theRouteReplyGivesItsPointsAndTurnsLatitudeFirst() throws Exception {
        // Points are [latitude, longitude] pairs and turns are [angle, latitude, longitude]; turn
        // 1 here reads 90.0, then 52.203 as latitude and 0.12 as longitude.
        VectorPair route = RouteSearchParser.parseRouteSearch("{\"result\":[\"0.3\",[[\"52.2\",\"0.12\"],"
                + "[\"52.203\",\"0.12\"],[\"52.203\",\"0.123\"]],[[\"0.0\",\"52.2\",\"0.12\"],[\"90.0\",\"52.203\",\"0.12\"],"
                + "[\"0.0\",\"52.203\",\"0.123\"]]],\"id\":1}*");
        assertEquals(3, route.points.size());
        assertEquals(0.123, ((TracePoint) route.points.elementAt(2)).getPosition().getLongitude(), 1e-9);
        PointRecord turn = (PointRecord) route.turns.elementAt(1);
        assertEquals(90.0, turn.turnAngle, 1e-9);
        assertEquals(52.203, turn.position.getLatitude(), 1e-9);
        assertEquals(0.12, turn.position.getLongitude(), 1e-9);
        // An empty reply gives two empty vectors, not null.
        route = RouteSearchParser.parseRouteSearch(""); // empty reply: no route
        assertEquals(0, route.points.size() + route.turns.size());
        // A non-numeric coordinate throws a RuntimeException out of the parser instead of being
        // skipped.
        try {
            RouteSearchParser.parseRouteSearch("{\"result\":[\"0\",[[\"52.2\",\"east\"]],[]]}*");
            fail("a broken number goes on to the request's failure, which asks again");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void theUpdateCodesShowTheirMessagesAndOnlyAQueuedUpdateLocks() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // The handler adds one message item per reply after the form's first two items, so calls
        // in this order fill items 2 to 5; "-4" and a failure show the same text.
        UpdateForm form = new UpdateForm(4);
        UpdateResponseHandler handler = new UpdateResponseHandler(form);
        String[] codes = {"1", "-2", "-4"};
        for (int i = 0; i < codes.length; i++) {
            handler.onSuccess(codes[i]);
        }
        handler.onFailure("Timed Out");
        String[] shown = {"There is no update available!", "Your application cannot be updated! Contact support@helpdesk.example",
            "Updation process cannot proceed! Please try again later!", "Updation process cannot proceed! Please try again later!"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], ((javax.microedition.lcdui.StringItem) form.get(2 + i)).getText());
        }
        // None of these replies switches debugMode on.
        assertTrue(!PersistentData.getInstance().debugMode);
    }

    @Test
    public void aRefusedSearchIsAskedThreeTimesMoreThenGivenUp() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // a '"' in the keyword breaks the request; the search stand-in refuses it
        new SearchService().localSearch(28.45, 77.04, "", "pizza\"", 4);
        Form status = (Form) Emulator.waitFor(StatusForm.class);
        String lines = "";
        // Polls up to 10 s (100 × 100 ms) until the last retry's message appears on the status
        // form.
        for (int t = 0; t < 100 && lines.indexOf("Please retry later") < 0; t++) {
            Thread.sleep(100);
            lines = GpsTesting.lines(status);
        }
        // n occurrences split the text into n + 1 pieces when text follows the last one, as
        // "Please retry later" does here: three retries give four pieces.
        assertEquals(3, lines.split("Retrying").length - 1);
        assertTrue(lines, lines.endsWith("Connection Failed...\nPlease retry later|"));
    }

    @Test
    public void aFailedRequestReachesItsCaller() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        HttpClient http = new HttpClient(5, false);
        // Each label names one call: openStream of a URL that answers 404, and postForm and
        // postJson to port 1, where the connection is refused; each must throw rather than return
        // a reply.
        String[] failing = {"get", "form", "json"};
        for (int i = 0; i < failing.length; i++) {
            try {
                if (i == 0) {
                    http.openStream("http://maps-server.example/urls.php?type=2"); // 404
                } else if (i == 1) {
                    http.postForm("http://127.0.0.1:1/", "a=1"); // refused
                } else {
                    http.postJson("http://127.0.0.1:1/", "{}");
                }
                fail(failing[i] + " failed as a reply");
            } catch (java.io.IOException expected) {
            }
        }
    }

    /**
     * The time limit ends the test if the client never gives up.
     */
    @Test(timeout = 20000)
    public void aServerThatDoesNotAnswerTimesOut() throws Exception {
        Emulator.start();
        Emulator.waitFor(StatusForm.class);
        // Port 0 picks any free port; the thread accepts the connection but never reads or writes,
        // so the request waits for the client's time-out; the one-element array lets the lambda
        // keep the socket.
        ServerSocket silent = new ServerSocket(0);
        Socket[] accepted = new Socket[1];
        new Thread(() -> {
            try {
                accepted[0] = silent.accept();
            } catch (Exception e) {
            }
        }).start();
        try {
            new HttpClient(2, false).postJson("http://127.0.0.1:" + silent.getLocalPort() + "/rpc", "{}");
            fail("no time-out");
        } catch (DownloadException expected) {
        }
        silent.close();
    }
}
