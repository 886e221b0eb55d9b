/*
 * Shows trip distance, straight-line distance from the first position fix, and three stored
 * odometers, in km or miles depending on settings.metricUnits. Each paint reads GPS and track data
 * through AbstractCanvasForm, fixes the air-distance start on first use, and draws two header
 * lines in the dark color and three body lines in the light color. resetAirDistance clears the
 * start so the next paint with a nonzero latitude picks a new one.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

public final class DistanceScreen extends ResetForm {
    public GeoCoordinate airDistanceStart = null;

    public final void paintContent(Graphics g) {
        updateLayout();

        // Remember the first valid position as the reference for the air distance
        if ((this.airDistanceStart == null) && (AbstractCanvasForm.getGpsData().getPosition().getLatitude() != 0.0D)) {
            this.airDistanceStart = new GeoCoordinate();
            this.airDistanceStart.setLatitude(AbstractCanvasForm.getGpsData().getPosition().getLatitude());
            this.airDistanceStart.setLongitude(AbstractCanvasForm.getGpsData().getPosition().getLongitude());
        }

        int width = this.contentWidth;
        drawPanels(g);

        // Row spacing is 10% of the content width; a width of 240 gives 24 pixels between lines.
        int spanY = (int)(width / 100.0D * 10.0D);

        float airSpan = 0.0F;
        // Until a start is captured the air distance shows as zero.
        if (this.airDistanceStart != null) {
            airSpan = (float)AbstractCanvasForm.getGpsData().getPosition().distanceTo(this.airDistanceStart);
        }

        g.setColor(DeviceProfile.darkColor);

        TripTracker trip = AbstractCanvasForm.getTrackData();

        if (this.settings.metricUnits) {
            // Anchor 17 is HCENTER|TOP, so each line is centred horizontally at its y offset from
            // headerHeight or bodyHeight.
            g.drawString(new StringBuffer().append("DistConvered: ").append(Formatter.format(trip.distance, 3)).append(" km").toString(), width / 2, 0 * spanY + this.headerHeight, 17);
            g.drawString(new StringBuffer().append("AirDistance: ").append(Formatter.format(airSpan, 3)).append(" km").toString(), width / 2, 1 * spanY + this.headerHeight, 17);

            g.setColor(DeviceProfile.lightColor);
            g.drawString(new StringBuffer().append("ODO1: ").append(Formatter.format(this.settings.odometer1, 3)).append(" km").toString(), width / 2, 0 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO2: ").append(Formatter.format(this.settings.odometer2, 3)).append(" km").toString(), width / 2, 1 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO3: ").append(Formatter.format(this.settings.odometer3, 3)).append(" km").toString(), width / 2, 2 * spanY + this.bodyHeight, 17);
        } else {
            // 0.6213712 turns kilometres into miles; 10 km shows as 6.214 mi, and the same factor
            // is applied to every figure on this branch.
            g.drawString(new StringBuffer().append("DistConvered: ").append(Formatter.format(trip.distance * 0.6213712F, 3)).append(" mi").toString(), width / 2, 0 * spanY + this.headerHeight, 17);
            g.drawString(new StringBuffer().append("AirDistance: ").append(Formatter.format(airSpan * 0.6213712F, 3)).append(" mi").toString(), width / 2, 1 * spanY + this.headerHeight, 17);

            g.setColor(DeviceProfile.lightColor);
            g.drawString(new StringBuffer().append("ODO1: ").append(Formatter.format(this.settings.odometer1 * 0.6213712F, 3)).append(" mi").toString(), width / 2, 0 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO2: ").append(Formatter.format(this.settings.odometer2 * 0.6213712F, 3)).append(" mi").toString(), width / 2, 1 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO3: ").append(Formatter.format(this.settings.odometer3 * 0.6213712F, 3)).append(" mi").toString(), width / 2, 2 * spanY + this.bodyHeight, 17);
        }
    }

    public final void resetAirDistance() {
        // Only the start point is cleared; trip distance and odometers are untouched.
        this.airDistanceStart = null;
    }
}
