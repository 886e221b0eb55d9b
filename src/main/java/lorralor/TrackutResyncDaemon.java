/*
 * Runs a background loop that, while tracking is enabled, periodically fetches friends' locations
 * from a tracking service and hands location broadcasting to a TrackingDaemon. Each fetch posts
 * the stored account as a form, pulls placemarks out of the XML reply into the placemarks buffer,
 * carries over the selection flag of same-named entries in the previous
 * ApplicationController.friendPlacemarks array, and then replaces that array. Settings are read
 * from PersistentData on every pass, so changes take effect on the next cycle.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TrackutResyncDaemon implements Runnable
{
    /**
     * Sends this device's own location when broadcasting is enabled; sendIfDue decides the timing.
     */
    private TrackingDaemon trackingDaemon;

    /**
     * Scratch list refilled on each fetch; only publishPlacemarks exposes its contents.
     */
    private Vector placemarks;

    /**
     * Set once and never cleared, so startThread starts at most one thread per instance.
     */
    private Thread thread = null;

    public TrackutResyncDaemon() {
        System.out.println("initialized TrackutResyncDemo");
        this.placemarks = new Vector();
        new Vector();
        this.trackingDaemon = new TrackingDaemon();
    }

    private void publishPlacemarks() {
        // A new array replaces the old one rather than being filled in place, so code holding the
        // old array sees it unchanged.
        ApplicationController.friendPlacemarks = new PlaceMark[this.placemarks.size()];
        this.placemarks.copyInto(ApplicationController.friendPlacemarks);
    }

    public final void startThread() {
        if (this.thread == null) {
            this.thread = new Thread(this);
            // Priority 3 is below Thread.NORM_PRIORITY.
            this.thread.setPriority(3);
            this.thread.start();
            System.out.println("com.lorralor.sdk.trackut.TrackutResyncDaemon:startThread():TrackutResyncDaemon thread started... ");
        }
    }

    public final void run() {
        // Never ends; an interrupt only cuts the current sleep short and the loop goes on.
        while (true) {
            if (PersistentData.getInstance().trackutEnabled) {
                if (PersistentData.getInstance().fetchFriendLocations) {
                    System.out.println("Inside getting placement waypoints");
                    this.getPlacemarksWayPoints();
                }
                if (PersistentData.getInstance().broadcastLocation) {
                    System.out.println("Inside broadcasting");
                    this.trackingDaemon.sendIfDue();
                }
            }
            try {
                // The interval is in seconds; multiplying in int gives milliseconds, so 30 becomes
                // 30000.
                Thread.sleep(PersistentData.getInstance().pollIntervalSeconds * 1000);
            }
            catch (InterruptedException ex) {
                System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.trackut.TrackutResyncDaemon:run():Exception: ").append(ex).toString());
            }
        }
    }

    private void getPlacemarksWayPoints() {
        int listFilled = 0;
        System.out.println("Get Friends data...");
        // Cleared before the settings check, but an early return skips publishPlacemarks, so
        // friendPlacemarks is left as it was.
        this.placemarks.removeAllElements();
        InputStream is = null;
        HttpConnection connection = null;
        try {
            final PersistentData data = PersistentData.getInstance();
            if (!data.trackutEnabled || !data.accountVerified) {
                return;
            }
            // the account goes in the form body, not in the address
            final String account = new StringBuffer().append("username=").append(HttpUtil.urlEncode(data.trackutUser)).append("&password=").append(HttpUtil.urlEncode(data.trackutPassword)).toString();
            connection = (HttpConnection)Connector.open("http://www.tracking-service.example/getlocationdatamobile.php");
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written before openInputStream, which sends the POST and waits for the
            // reply.
            final OutputStream os = connection.openOutputStream();
            os.write(account.getBytes());
            os.close();
            System.out.println("Posted Request");
            is = connection.openInputStream();
            System.out.println("Output Received");
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.trackut.TrackutResyncDaemon:getPlacemarksWayPoints():Exception: ").append(ex).toString());
            // no reply to read: the friends known stay as they are
            HttpUtil.closeQuietly(connection, is, null);
            return;
        }
        final KXmlParser parser = new KXmlParser();
        try {
            // A failure here is only logged and reading goes on.
            parser.setInput(is, null);
        }
        catch (XmlPullParserException ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.trackut.TrackutResyncDaemon:getPlacemarkswayPoints():Exception: ").append(ex).toString());
        }
        int pointIndex = 0;
        int ctr = 0;
        // lastEvent and lastName describe the event just read; starting at 0 and empty makes the
        // first pass only advance the parser.
        int lastEvent = 0;
        String lastName = "";
        try {
            do {
                // Event 2 opens a tag; each placemark starts at its "username" tag
                if (lastEvent == 2 && lastName.equals("username")) {
                    final PlaceMark target = new PlaceMark();
                    parser.next();
                    String placeMarkName = parser.getText();
                    if (placeMarkName != null) {
                        target.setName(placeMarkName);
                    }
                    else {
                        placeMarkName = "";
                    }
                    // Once every old entry has been matched in order, pointIndex equals the old
                    // length and lockstep matching stops; this also keeps pointIndex in range for
                    // the lookup below.
                    if (ApplicationController.friendPlacemarks != null && pointIndex == ApplicationController.friendPlacemarks.length) {
                        listFilled = 1;
                    }
                    // Carry over the selection state of the previously known placemark with the same name
                    if (ApplicationController.friendPlacemarks != null) {
                        // Lockstep matching compares each new name with the old entry at
                        // pointIndex; after the first mismatch or the end of the old list,
                        // listFilled stays 1 and later names are searched linearly from pointIndex
                        // to the end. With old names A, B and new names A, B, D, A and B match at
                        // 0 and 1, and D is searched from index 2, found nowhere, and stays
                        // unselected.
                        if (listFilled != 0) {
                            ctr = pointIndex;
                            while (ctr < ApplicationController.friendPlacemarks.length) {
                                if (placeMarkName.equals(ApplicationController.friendPlacemarks[ctr].getName())) {
                                    target.selected = ApplicationController.friendPlacemarks[ctr].selected;
                                    break;
                                }
                                ++ctr;
                            }
                        }
                        else if (placeMarkName.equals(ApplicationController.friendPlacemarks[pointIndex].getName())) {
                            target.selected = ApplicationController.friendPlacemarks[pointIndex].selected;
                            ++pointIndex;
                        }
                        else {
                            listFilled = 1;
                        }
                    }
                    // Each field is reached by the same three moves: next() to the end tag,
                    // nextTag() to the following start tag and next() to its text, so the reply
                    // must list description, latitude, longitude, altitude and order in that
                    // sequence after username.
                    parser.next();
                    parser.nextTag();
                    parser.next();
                    final String desc = parser.getText();
                    if (desc != null) {
                        target.setDescription(desc);
                    }
                    parser.next();
                    parser.nextTag();
                    parser.next();
                    final String latValue = parser.getText();
                    if (latValue != null) {
                        target.latitude = Double.parseDouble(latValue);
                    }
                    parser.next();
                    parser.nextTag();
                    parser.next();
                    final String lonValue = parser.getText();
                    if (lonValue != null) {
                        target.longitude = Double.parseDouble(lonValue);
                    }
                    parser.next();
                    parser.nextTag();
                    parser.next();
                    final String altValue = parser.getText();
                    parser.next();
                    parser.nextTag();
                    parser.next();
                    final String orderValue = parser.getText();
                    if (orderValue != null) {
                        // A non-numeric value throws, which the outer catch logs; the placemark in
                        // progress is dropped and those before it are still published.
                        target.order = Integer.parseInt(orderValue);
                    }
                    this.placemarks.addElement(target);
                }
                parser.next();
                lastEvent = parser.getEventType();
                lastName = parser.getName();
                if (lastName == null) {
                    lastName = "";
                }
            } while (lastEvent != 3 || !lastName.equals("Placemarks"));
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.trackut.TrackutResyncDaemon:getPlacemarksWayPoints():Exception: ").append(ex).toString());
        }
        // Runs after any request that got a reply, whether or not parsing finished, replacing
        // friendPlacemarks with whatever was collected.
        this.publishPlacemarks();
        try {
            System.out.println("com.lorralor.sdk.trackut.TrackutResyncDaemon:getPlacemarksWayPoints():Connection getting closed");
            if (connection != null) {
                connection.close();
            }
            if (is != null) {
                is.close();
            }
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.trackut.TrackutResyncDaemon:getPlacemarksWayPoints():Exception: ").append(ex).toString());
        }
    }
}
