package lorralor;

import javax.microedition.lcdui.Graphics;

public final class SpeedPanel extends ResetMenuForm {

    public final void paintContent(Graphics g) {
        updateLayout();
        final int ht = contentHeight;
        final int wd = contentWidth;

        drawPanels(g);

        // calculate per line increment
        final int incr = (int) (ht / 100.0 * 10.0);

        // get the trip object
        final TripTracker t = AbstractCanvasForm.getTrackData();
        g.setColor(DeviceProfile.lightColor);
        if (settings.autoZoom) {
            g.drawString("CurrSpeed: "
                    + Formatter.format(AbstractCanvasForm
                    .getGpsData().speed, 1) + " km/hr", wd / 2, bodyHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MinSpeed: "
                    + Formatter.format(t.minSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxSpeed: "
                    + Formatter.format(t.maxSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Avg: "
                    + Formatter.format(t.averageSpeed, 1)
                    + " km/hr", wd / 2, bodyHeight + incr * 3, Graphics.HCENTER | Graphics.TOP);
            g.setColor(DeviceProfile.darkColor);
            g.drawString("CurrAccel: "
                    + Formatter.format(t.acceleration, 1)
                    + " km/s2", wd / 2, headerHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxAccel: "
                    + Formatter.format(t.maxAcceleration, 1)
                    + " km/s2", wd / 2, headerHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
        } else {
            // kilometres converted to miles
            g.drawString("CurrSpeed: "
                    + Formatter.format(AbstractCanvasForm
                    .getGpsData().speed * 0.6213712F, 1) + " mi/hr", wd / 2, bodyHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MinSpeed: "
                    + Formatter.format(t.minSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxSpeed: "
                    + Formatter.format(t.maxSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Avg: "
                    + Formatter.format(t.averageSpeed * 0.6213712F, 1)
                    + " mi/hr", wd / 2, bodyHeight + incr * 3, Graphics.HCENTER | Graphics.TOP);
            g.setColor(DeviceProfile.darkColor);
            g.drawString("CurrAccel: "
                    + Formatter.format(t.acceleration * 0.6213712F, 1)
                    + " mi/s2", wd / 2, headerHeight + incr * 0, Graphics.HCENTER | Graphics.TOP);
            g.drawString("MaxAccel: "
                    + Formatter.format(t.maxAcceleration * 0.6213712F, 1)
                    + " mi/s2", wd / 2, headerHeight + incr * 1, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
