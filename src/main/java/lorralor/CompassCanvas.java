/*
 * Draws a satellite sky plot: a cross, three rings and the four compass letters, then one filled
 * circle per satellite placed by azimuth and elevation and shaded by signal strength, and finally
 * a line of dilution-of-precision values. Satellite and DOP data are read from
 * AbstractCanvasForm.getSignalInfo() on each paint, and the plot's sizes scale with the smaller
 * content dimension.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CompassCanvas extends BackCommandScreen
{
    @Override
    public final void paintContent(final Graphics g) {
        // Refreshes contentWidth and contentHeight before they are read below.
        this.updateLayout();
        final int arcWidth = Math.min(super.contentWidth, super.contentHeight);
        final int halfWidth = super.contentWidth / 2;
        final int halfHeight = super.contentHeight / 2;
        // Proportions are integer percentages of this value, so with dim 200 the outer ring radius
        // is 200*34/100 = 68 pixels.
        int dim = Math.min(super.contentWidth, super.contentHeight);
        final Font font_heading = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setColor(DeviceProfile.darkColor - 8224);
        // The cross and rings are drawn 5 pixels above the true centre, while the compass marks
        // and satellites use the centre itself.
        g.drawLine(halfWidth - dim * 34 / 100, halfHeight - 5, halfWidth + dim * 34 / 100, halfHeight - 5);
        g.drawLine(halfWidth, halfHeight - dim * 31 / 100 - 5, halfWidth, halfHeight + dim * 31 / 100 - 5);
        g.setColor(DeviceProfile.darkColor);
        // Rings at 34, about 25 and 17 percent of dim; the outer one is the horizon for the
        // satellite positions below.
        g.drawArc(halfWidth - dim * 34 / 100, halfHeight - dim * 34 / 100 - 5, dim * 68 / 100, dim * 68 / 100, 0, 360);
        g.drawArc(halfWidth - dim * 25 / 100, halfHeight - dim * 25 / 100 - 5, dim * 51 / 100, dim * 51 / 100, 0, 360);
        g.drawArc(halfWidth - dim * 17 / 100, halfHeight - dim * 17 / 100 - 5, dim * 34 / 100, dim * 34 / 100, 0, 360);
        g.setColor(16777215);
        g.fillRect(halfWidth - dim * 39 / 100, halfHeight - dim * 4 / 100, dim * 8 / 100, dim * 8 / 100);
        g.fillRect(halfWidth + dim * 31 / 100, halfHeight - dim * 4 / 100, dim * 8 / 100, dim * 8 / 100);
        g.fillRect(halfWidth - dim * 4 / 100, halfHeight - dim * 39 / 100, dim * 8 / 100, dim * 8 / 100);
        g.fillRect(halfWidth - dim * 4 / 100, halfHeight + dim * 30 / 100, dim * 8 / 100, dim * 8 / 100);
        final Font font_small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font_small);
        g.setColor(16711680);
        // font_heading is used only for its height, to centre the W and E labels vertically.
        g.drawString("W", halfWidth - dim * 38 / 100, halfHeight - font_heading.getHeight() / 2, 20);
        g.drawString("E", halfWidth + dim * 38 / 100, halfHeight - font_heading.getHeight() / 2, 24);
        g.drawString("N", halfWidth, halfHeight - dim * 40 / 100, 17);
        g.drawString("S", halfWidth, halfHeight + dim * 39 / 100, 33);
        final Vector sats = AbstractCanvasForm.getSignalInfo().satellites;
        if (sats != null) {
            for (int i = 0; i < sats.size(); ++i) {
                final Satellite satellite;
                if (null != (satellite = (Satellite) sats.elementAt(i))) {
                    final int rad = dim * 34 / 100;
                    // Elevation maps linearly from the outer ring at 0 degrees to the centre at
                    // 90: with rad 68 and elevation 45, hPxDiff = 68 - 45*68/90 = 34.
                    final int hPxDiff = rad - satellite.elevation * rad / 90;
                    // Azimuth runs clockwise from north: azimuth 90 gives sin 1 and cos 0, so the
                    // satellite sits hPxDiff pixels right of centre at the same height; screen y
                    // grows downward, hence the subtraction.
                    final int satX = (int)(Math.sin(Math.toRadians(satellite.azimuth)) * hPxDiff + halfWidth);
                    final int satY = (int)(halfHeight - Math.cos(Math.toRadians(satellite.azimuth)) * hPxDiff);
                    // SNR from 1 to 100 gives a green whose intensity falls as SNR rises, 255 -
                    // 2*snr, so snr 10 gives 235 and snr 100 gives 55; zero or out-of-range values
                    // are filled white.
                    if (satellite.snr > 0 && satellite.snr <= 100) {
                        g.setColor(0, 255 - satellite.snr * 2, 0);
                    }
                    else {
                        g.setColor(255, 255, 255);
                    }
                    // The circle diameter is 8 pixels plus 6 percent of the smaller dimension.
                    g.fillArc(satX - font_small.getHeight() / 2, satY - font_small.getHeight() / 2, 8 + arcWidth * 6 / 100, 8 + arcWidth * 6 / 100, 0, 360);
                    if (satellite.snr > 0 && satellite.snr <= 100) {
                        g.setColor(255, 255, 0);
                    }
                    else {
                        g.setColor(0);
                    }
                    g.drawArc(satX - font_small.getHeight() / 2, satY - font_small.getHeight() / 2, 8 + arcWidth * 6 / 100, 8 + arcWidth * 6 / 100, 0, 360);
                    g.drawString(String.valueOf(satellite.prn), satX + 3, satY - font_small.getHeight() / 2 + 3, 17);
                }
            }
        }
        g.setColor(DeviceProfile.darkColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // Each DOP value is formatted to one decimal, and the line is centred 35 pixels above the
        // content bottom.
        g.drawString("DOP   " + "P:" + Formatter.format(AbstractCanvasForm.getSignalInfo().pdop, 1) + "   " + "V:" + Formatter.format(AbstractCanvasForm.getSignalInfo().vdop, 1) + "   " + "H:" + Formatter.format(AbstractCanvasForm.getSignalInfo().hdop, 1), halfWidth + 1, super.contentHeight - 35, 17);
    }
}
