package lorralor;

import javax.microedition.lcdui.Graphics;

public final class DistanceScreen extends ResetForm {
    public GeoCoordinate tracker = null;

    public final void paintContent(Graphics g) {
        updateLayout();

        // Remember the first valid position as the reference for the air distance
        if ((this.tracker == null) && (AbstractCanvasForm.getGpsData().getPosition().getLatitude() != 0.0D)) {
            this.tracker = new GeoCoordinate();
            this.tracker.setLatitude(AbstractCanvasForm.getGpsData().getPosition().getLatitude());
            this.tracker.setLongitude(AbstractCanvasForm.getGpsData().getPosition().getLongitude());
        }

        int width = this.contentWidth;
        drawPanels(g);

        int spanY = (int)(width / 100.0D * 10.0D);

        float airSpan = 0.0F;
        if (this.tracker != null) {
            airSpan = (float)AbstractCanvasForm.getGpsData().getPosition().distanceTo(this.tracker);
        }

        g.setColor(DeviceProfile.darkColor);

        TripTracker td = AbstractCanvasForm.getTrackData();

        if (this.settings.autoZoom) {
            g.drawString(new StringBuffer().append("DistConvered: ").append(Formatter.format(td.distance, 3)).append(" km").toString(), width / 2, 0 * spanY + this.headerHeight, 17);
            g.drawString(new StringBuffer().append("AirDistance: ").append(Formatter.format(airSpan, 3)).append(" km").toString(), width / 2, 1 * spanY + this.headerHeight, 17);

            g.setColor(DeviceProfile.lightColor);
            g.drawString(new StringBuffer().append("ODO1: ").append(Formatter.format(this.settings.offsetX, 3)).append(" km").toString(), width / 2, 0 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO2: ").append(Formatter.format(this.settings.offsetY, 3)).append(" km").toString(), width / 2, 1 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO3: ").append(Formatter.format(this.settings.offsetZ, 3)).append(" km").toString(), width / 2, 2 * spanY + this.bodyHeight, 17);
        } else {
            g.drawString(new StringBuffer().append("DistConvered: ").append(Formatter.format(td.distance * 0.6213712F, 3)).append(" mi").toString(), width / 2, 0 * spanY + this.headerHeight, 17);
            g.drawString(new StringBuffer().append("AirDistance: ").append(Formatter.format(airSpan * 0.6213712F, 3)).append(" mi").toString(), width / 2, 1 * spanY + this.headerHeight, 17);

            g.setColor(DeviceProfile.lightColor);
            g.drawString(new StringBuffer().append("ODO1: ").append(Formatter.format(this.settings.offsetX * 0.6213712F, 3)).append(" mi").toString(), width / 2, 0 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO2: ").append(Formatter.format(this.settings.offsetY * 0.6213712F, 3)).append(" mi").toString(), width / 2, 1 * spanY + this.bodyHeight, 17);
            g.drawString(new StringBuffer().append("ODO3: ").append(Formatter.format(this.settings.offsetZ * 0.6213712F, 3)).append(" mi").toString(), width / 2, 2 * spanY + this.bodyHeight, 17);
        }
    }

    public final void resetAirDistance() {
        this.tracker = null;
    }
}
