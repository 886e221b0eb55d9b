/*
 * Lets the user pick a waypoint from one category and subcategory, then draws a rotating compass
 * dial. The dial carries a course needle, a needle toward the chosen waypoint, and the current
 * speed, course, distance and estimated minutes to reach the waypoint. onPoiChosen fills the
 * inherited pois vector in the same order as the on-screen list, so a selected list index maps
 * straight to the waypoint that selectTarget turns into the inherited tracePoint. paintContent
 * reads tracePoint on every repaint, and until one is set the bearing, distance and time stay
 * zero. Heading smoothing keeps its history in static fields, so all instances share one buffer.
 */
package lorralor;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * Relies on PoiScreen for settings, pois, tracePoint, poiPicker, the content size and the GPS and
 * trip data accessors.
 */
public final class CompassScreen
        extends PoiScreen {

    /**
     * Heading history for dampening, with the newest value in slot 0; only slots 0 to 4 are ever
     * read or written, so the last three entries stay zero.
     */
    private static double[] headingBuffer = new double[8];
    /**
     * Counts the first readings stored while the buffer fills; once it reaches 5 it stays there
     * and the shifting average takes over.
     */
    private static int bufferIndex = 0;


    /**
     * Builds an implicit list of matching waypoints and shows it; the two keys also form the list
     * title, e.g. "Food/Cafe".
     */
    public void onPoiChosen( final String categoryKey, final String subcategoryKey ) {

        // Cleared first so that pois indices line up with list indices; stale entries would make a
        // selection pick the wrong waypoint.
        pois.removeAllElements();

        List chooser = new List( categoryKey + "/" + subcategoryKey, List.IMPLICIT );

        for (final Enumeration poiEnum = settings.waypoints.elements(); poiEnum.hasMoreElements(); ) {
            final PointOfInterest poi = (PointOfInterest) poiEnum.nextElement();
            // Both keys must match, ignoring case.
            if (poi.category.equalsIgnoreCase(categoryKey) &&
                    poi.subcategory.equalsIgnoreCase(subcategoryKey)) {
                chooser.append(poi.name.concat(" ").concat(poi.getDescription()), null);
                pois.addElement(poi);
            }
        }
        chooser.addCommand(Commands.selectCommand);
        chooser.addCommand(Commands.menuBackCommand);
        chooser.setCommandListener(new CommandListener() {
            public void commandAction(final Command c, final Displayable s) {
                // An implicit list delivers its own select action as a SCREEN-type command, so
                // tapping a row and the explicit select command take the same path.
                if (c == Commands.selectCommand || c.getCommandType() == Command.SCREEN) {
                    final List currentList = (List) s;
                    int selectedIndex = currentList.getSelectedIndex();
                    // -1 means nothing is selected, as with an empty list, and no target is set
                    // then.
                    if (selectedIndex != -1) {
                        selectTargetAt(CompassScreen.this,selectedIndex);

                        // Switches to screen 16 after the target is set, so the next paint already
                        // has a tracePoint.
                        ApplicationController.showScreen(16);
                    }
                } else {
                    // Any other command, such as back, reopens the category picker at the same
                    // category.
                    poiPickerOf(CompassScreen.this).openCategory(categoryKey);
                }
            }
        });

        ApplicationController.showScreen(chooser);

    }

    /**
     * Runs on each repaint: smooths the heading, derives bearing, distance and time to the target,
     * then draws the dial, needles and text in content coordinates from updateLayout.
     */
    public void paintContent(final Graphics canvasGfx) {
        updateLayout();

        // The centre sits 12% of the height above the middle to leave room for the text lines;
        // e.g. a 240 by 300 area gives cx 120, cy 150 - 36 = 114 and radius 216.
        final int cx = contentWidth / 2;
        final int cy = contentHeight / 2 - (contentHeight * 12 / 100);
        final int radius = Math.min(contentWidth, contentHeight) * 90 / 100;

        final Font contentFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
        final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);

        TracePoint currentFix = getGpsData();
        GeoCoordinate currentPos = currentFix.getPosition();
        double headingDeg = 0.0f;
        double pointerDeg = 0.0f;
        double currentSpeed = currentFix.speed;
        // With dampening on, the first five readings are shown raw while they fill slots 0 to 4;
        // from the sixth on, the newest reading is shifted by the mean offset of the four older
        // ones.
        if (settings.compassDampened) {
            if (bufferIndex < 5) {
                headingBuffer[bufferIndex] = currentFix.heading;
                headingDeg = headingBuffer[bufferIndex];
                bufferIndex++;
            } else {
                // shift the older values up, newest goes to slot 0
                for (int i = 3; i >= 0; i--) {
                    headingBuffer[i + 1] = headingBuffer[i];
                }
                headingBuffer[0] = currentFix.heading;
                // mean of the turns from the newest value, so 359 and 1 average to 0
                for (int i = 1; i < 5; i++) {
                    // Each term is the signed offset of an older value from the newest, between
                    // -180 and 180; e.g. newest 1 and older 359 gives (359 - 1 + 540) % 360 - 180
                    // = -2.
                    headingDeg += (headingBuffer[i] - headingBuffer[0] + 540) % 360 - 180;
                }
                // The sum is divided by 5, counting the newest value's zero offset; e.g. four
                // older readings of 359 with newest 1 give (1 - 8 / 5 + 360) % 360 = 359.4.
                headingDeg = (headingBuffer[0] + headingDeg / 5 + 360) % 360;
            }
        }

        // Undampened mode shows the raw reading and leaves the buffer untouched.
        if (!settings.compassDampened) headingDeg = currentFix.heading;

        TripTracker trip = getTrackData();
        double targetBearing = 0.0f;
        double minutesToTarget = 0.0f;
        double distanceTargetkm = 0.0f;


        // Bearing and distance come only from a chosen target; the distance is in kilometres, as
        // the labels below show.
        if (tracePoint != null) {
            targetBearing = currentPos.bearingTo(
                    tracePoint.getPosition());
            distanceTargetkm = currentPos.distanceTo(
                    tracePoint.getPosition());

            // A zero average speed leaves the time as NaN, which is passed to Formatter as it is.
            if (trip.averageSpeed == 0) {
                minutesToTarget = Double.NaN;
            } else {
                // Distance over speed gives hours, and times 60 gives minutes; e.g. 3 km at an
                // average of 30 gives 6.
                minutesToTarget = (distanceTargetkm / trip.averageSpeed) * 60;
            }
        }

        // A zero bearing, which includes the no-target case, is replaced by the reverse of the
        // heading, so the target needle points straight down on the dial.
        if (targetBearing == 0) {
            targetBearing = headingDeg + 180;
        }

        canvasGfx.setColor(0);
        // heading and currentHeadingDeg are equal, so the course needle angle below is always
        // zero: that needle points straight up while the dial rotates under it.
        double heading = headingDeg;
        double currentHeadingDeg = heading;
        double trackDeg = 0.0;
        canvasGfx.setFont(boldFont);

        canvasGfx.setColor(DeviceProfile.darkColor);
        // Draws an outer dark disc spanning 79% of the radius, then an inner light disc of 56%;
        // outlines are added only on large screens.
        canvasGfx.fillArc(cx - (40 * radius) / 100,
                cy - (37 * radius) / 100,
                (79 * radius) / 100,
                (79 * radius) / 100, 0, 360);
        canvasGfx.setColor(DeviceProfile.darkColor + 20);
        if (isLargeScreen()) {
            canvasGfx.drawArc(cx - (40 * radius) / 100,
                    cy - (37 * radius) / 100,
                    (79 * radius) / 100,
                    (79 * radius) / 100, 0, 360);
        }
        canvasGfx.setColor(DeviceProfile.lightColor);
        canvasGfx.fillArc(cx - (28 * radius) / 100,
                cy - (25 * radius) / 100,
                (56 * radius) / 100,
                (56 * radius) / 100, 0, 360);
        canvasGfx.setColor(DeviceProfile.darkColor);
        if (isLargeScreen()) {
            canvasGfx.drawArc(cx - (28 * radius) / 100,
                    cy - (25 * radius) / 100,
                    (56 * radius) / 100,
                    (56 * radius) / 100, 0, 360);
        }
        //Draw letters representing north, south, east and west

        for (int deg = 0; deg < 360; deg += 30) {
            // Marks sit every 30 degrees on a circle of 33% of the radius, rotated by the heading;
            // with heading 0, deg 0 lands below the centre and deg 180 above it, hence S at 0 and
            // N at 180.
            final int lx = cx +
                    ((int) (Math.sin(Math.toRadians(currentHeadingDeg + deg)) *
                            radius * 33.0 / 100.0));
            // The extra 6 pixels match the downward offset that drawNeedle uses for its base.
            final int ly = cy +
                    ((int) (+Math.cos(Math.toRadians(currentHeadingDeg + deg)) *
                            radius * 33.0 / 100.0)) + 6;
            canvasGfx.setColor(DeviceProfile.lightColor);

            switch (deg) {
                case 0:
                    canvasGfx.drawString("S", lx, ly
                            - (boldFont.getHeight() / 2),
                            Graphics.HCENTER | Graphics.TOP);
                    break;
                case 90:
                    canvasGfx.drawString("E", lx, ly
                            - (boldFont.getHeight() / 2),
                            Graphics.HCENTER | Graphics.TOP);
                    break;
                case 180:
                    canvasGfx.drawString("N", lx, ly
                            - (boldFont.getHeight() / 2),
                            Graphics.HCENTER | Graphics.TOP);
                    break;
                case 270:
                    canvasGfx.drawString("W", lx, ly
                            - (boldFont.getHeight() / 2),
                            Graphics.HCENTER | Graphics.TOP);
                    break;
                // The eight in-between positions get a small white tilde instead of a letter.
                default:
                    canvasGfx.setColor(255, 255, 255);
                    canvasGfx.drawString("~", lx,
                            ly - ((contentFont.getHeight() * 35) / 100) -
                                    KeyCodes.textOffset,
                            Graphics.HCENTER | Graphics.TOP);
                    break;
            }

        }

        //Draw the main directional arrow for the GPS compass

        drawNeedle(canvasGfx, heading - currentHeadingDeg,
                (radius * 6) / 100,
                0xffffff,cx,cy);
        canvasGfx.setColor(255, 0, 0);

        //Draw the target pointer arrow
        drawNeedle(canvasGfx, targetBearing - currentHeadingDeg,
                (radius * 5) / 100,
                DeviceProfile.darkColor,cx,cy);
        canvasGfx.setColor(0xFFFFFF);
        canvasGfx.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        // White disc behind the speed reading, sized from the medium font height so the number
        // stays readable over the needles.
        canvasGfx.fillArc(cx - canvasGfx.getFont().getHeight(),
                cy - (canvasGfx.getFont().getHeight() * 2) / 3,
                canvasGfx.getFont().getHeight() * 2,
                canvasGfx.getFont().getHeight() * 2, 0, 360);

        Math.min(contentWidth, contentHeight);

        canvasGfx.setColor(DeviceProfile.darkColor);
        // Metric mode prints speed and distance unchanged; the other branch multiplies both by
        // 0.621371192, the kilometre-to-mile factor.
        if (settings.metricUnits) {
            canvasGfx.drawString(Formatter.format(currentSpeed, 1),
                    cx, cy - 1,
                    Graphics.HCENTER | Graphics.TOP);

            //GPS data in kilometers
            canvasGfx.drawString(
                    "Course: " + Formatter.format(heading, 1) +
                            "  Dst: " +
                            Formatter.format(distanceTargetkm, 2) + " km",
                    contentWidth / 2,
                    contentHeight - (contentHeight * 23) / 100,
                    Graphics.HCENTER | Graphics.TOP);
        } else {
            canvasGfx.drawString(
                    Formatter.format(currentSpeed * .621371192, 1),
                    cx, cy - 1,
                    Graphics.HCENTER | Graphics.TOP);

            //GPS data in miles

            canvasGfx.drawString(
                    "Course: " + Formatter.format(heading, 1) +
                            "  Dst: " +
                            Formatter.format((distanceTargetkm * .621371192), 2) +
                            " mi",
                    contentWidth / 2,
                    contentHeight - (contentHeight * 23) / 100,
                    Graphics.HCENTER | Graphics.TOP);
        }

        // The time line is shown in both unit modes, with one decimal place.
        canvasGfx.drawString(
                "To Reach Dst: " + Formatter.format(minutesToTarget, 1) + " min",
                (cx + 1),
                contentHeight - (contentHeight * 15) / 100,
                Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * An area of 176 by 176 or more counts as large, which turns on the ring outlines and the
     * longer needle.
     */
    private boolean isLargeScreen() {
        return contentWidth >= 176 && contentHeight >= 176;
    }

    /**
     * Fills a triangle whose tip points at the given angle, measured clockwise from up, with a
     * base 2 * width wide across the centre.
     */
    private void drawNeedle(final Graphics g, double degrees,
                            final int width, final int color, int centerX, int centerY) {

        // Needle length scales with twice the smaller centre coordinate, not the dial radius; the
        // tip lies at 36% of that on large screens and 32% otherwise.
        int radius = 2 * Math.min(centerX,centerY);
        int cx = centerX;
        int cy = centerY;
        //rotate the points around the origin get arrow points
        int dx2, dy2;
        if (isLargeScreen()) {
            dx2 = cx +
                    ((int) (Math.sin(Math.toRadians(degrees)) * radius * 36.0 / 100.0));
            dy2 = cy + 6 -
                    ((int) (Math.cos(Math.toRadians(degrees)) * radius * 36.0 / 100.0));
        } else {
            dx2 = cx +
                    ((int) (Math.sin(Math.toRadians(degrees)) * radius * 32.0 / 100.0));
            dy2 = cy + 6 -
                    ((int) (Math.cos(Math.toRadians(degrees)) * radius * 32.0 / 100.0));
        }

        // Base corners sit width pixels to either side, perpendicular to the needle; at 0 degrees
        // they are (cx - width, cy + 6) and (cx + width, cy + 6), with the tip straight above.
        int dx1 = cx +
                ((int) (Math.sin(Math.toRadians(degrees - 90)) * width));
        int dy1 = cy + 6 -
                ((int) (+Math.cos(Math.toRadians(degrees - 90)) * width));
        int dx3 = cx +
                ((int) (Math.sin(Math.toRadians(degrees + 90)) * width));
        int dy3 = cy + 6 -
                ((int) (+Math.cos(Math.toRadians(degrees + 90)) * width));

        g.setColor(color);

        //draw the vector out of origin
        g.fillTriangle(dx1, dy1, dx3, dy3, dx2, dy2);
    }

    /**
     * Wraps the waypoint at the list index in a new TracePoint; an index outside pois throws from
     * elementAt.
     */
    private void selectTarget( final int index ) {
        tracePoint = new TracePoint( ( PointOfInterest ) pois.elementAt( index ) );
    }
    /**
     * These static bridges let the anonymous listener in onPoiChosen reach the private
     * selectTarget and the inherited poiPicker.
     */
    public static void selectTargetAt(final CompassScreen compassScreen, int selectedIndex) {

        compassScreen.selectTarget( selectedIndex);

    }

    public static CategoryPicker poiPickerOf(final CompassScreen compassScreen) {

        return compassScreen.poiPicker;
    }

}
