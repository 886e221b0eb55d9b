/*
 * Paints trip speed and acceleration figures as centred text lines. Panels are drawn first. Four
 * speed lines follow in the light colour, starting at bodyHeight, and two acceleration lines in
 * the dark colour, starting at headerHeight. Each line sits 10% of content height below the
 * previous one. Current speed comes from the GPS data and the other figures from the trip tracker.
 * settings.metricUnits shows them in km units as stored, or multiplied by 0.6213712 with mile
 * labels.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

public final class SpeedPanel extends ResetMenuForm {

    public final void paintContent(Graphics g) {
        updateLayout();
        final int ht = contentHeight;
        final int wd = contentWidth;

        // Drawn before the text so the strings land on top of the panels.
        drawPanels(g);

        // calculate per line increment
        final int incr = (int) (ht / 100.0 * 10.0);

        // get the trip object
        final TripTracker trip = AbstractCanvasForm.getTrackData();
        g.setColor(DeviceProfile.lightColor);
        if (settings.metricUnits) {
            // With a content height of 300, incr is 30, so the speed lines start at bodyHeight
            // plus 0, 30, 60 and 90.
            g.drawString("CurrSpeed: "
                    + Formatter.format(AbstractCanvasForm
                    .getGpsData().speed, 1) + " km/hr", wd / 2, bodyHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MinSpeed: "
                    + Formatter.format(trip.minSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxSpeed: "
                    + Formatter.format(trip.maxSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Avg: "
                    + Formatter.format(trip.averageSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 3, Graphics.HCENTER | Graphics.TOP);
            g.setColor(DeviceProfile.darkColor);
            // The acceleration block is anchored at headerHeight, apart from the speed block.
            g.drawString("CurrAccel: "
                    + Formatter.format(trip.acceleration, 1)
                    + " km/s2", wd / 2, headerHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxAccel: "
                    + Formatter.format(trip.maxAcceleration, 1)
                    + " km/s2", wd / 2, headerHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
        } else {
            // kilometres converted to miles
            g.drawString("CurrSpeed: "
                    + Formatter.format(AbstractCanvasForm
                    .getGpsData().speed * 0.6213712F, 1) + " mi/hr", wd / 2, bodyHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            // 100 km/hr becomes 62.13712 before Formatter.format is applied with 1.
            g.drawString("MinSpeed: "
                    + Formatter.format(trip.minSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxSpeed: "
                    + Formatter.format(trip.maxSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Avg: "
                    + Formatter.format(trip.averageSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 3, Graphics.HCENTER | Graphics.TOP);
            g.setColor(DeviceProfile.darkColor);
            // The same factor is applied to the acceleration figures, which are labelled mi/s2.
            g.drawString("CurrAccel: "
                    + Formatter.format(trip.acceleration * 0.6213712F, 1)
                    + " mi/s2", wd / 2, headerHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxAccel: "
                    + Formatter.format(trip.maxAcceleration * 0.6213712F, 1)
                    + " mi/s2", wd / 2, headerHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
