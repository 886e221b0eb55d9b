/*
 * Draws the stored altitude samples as a bar chart into an off-screen image the size of the
 * content area, then copies that image to the screen. buildProfileImage scales the samples between
 * a padded minimum and maximum, draws one vertical line per sample right-aligned to the sample
 * capacity, and passes the chosen minimum and scale to drawAxisLabels so the labels convert pixel
 * positions back to metres or feet and to minutes. plotWidth and plotHeight are refreshed on every
 * paint before the image is built.
 */
package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ElevationProfile extends SettingsForm {
    /**
     * Pixel gutter left of the vertical axis and below the horizontal axis, used by both drawing
     * methods.
     */
    public int padding = 14;

    public int plotWidth;
    public int plotHeight;

    public final void paintContent(Graphics g) {
        updateLayout();
        this.plotWidth = this.contentWidth;
        this.plotHeight = this.contentHeight;
        // Anchor 20 is TOP|LEFT, placing the image at the top-left corner.
        g.drawImage(buildProfileImage(), 0, 0, 20);
    }

    private void drawAxisLabels(Graphics g, int minValue, double scale) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        g.setColor(4621007);
        g.drawLine(padding, 0, padding, plotHeight);
        // The horizontal axis sits at plotHeight - padding - 3, the same baseline the samples are
        // drawn up from.
        g.drawLine(0, plotHeight - padding - 3, plotWidth, plotHeight - padding - 3);

        g.drawLine(padding / 2, plotHeight / 20, padding + padding / 2, plotHeight / 20);

        if (this.settings.metricUnits) {
            // Each label turns a pixel height back into an altitude: minValue plus that share of
            // plotHeight divided by scale. With plotHeight 200, minValue 96 and scale 2.0,
            // (95*200)/100 is 190, 190/2.0 is 95, so the top tick reads 191m; the integer division
            // happens before the divide by scale.
            g.drawString(new StringBuffer().append(GeoMath.roundToInt(minValue + (95 * plotHeight) / 100 / scale)).append("m").toString(), padding + padding / 2, plotHeight / 20, 20);
            g.drawLine(padding / 2, plotHeight / 4, padding + padding / 2, plotHeight / 4);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt(minValue + (75 * plotHeight) / 100 / scale)).append("m").toString(), padding + padding / 2, plotHeight / 4, 20);
            g.drawLine(padding / 2, plotHeight / 2, padding + padding / 2, plotHeight / 2);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt(minValue + (50 * plotHeight) / 100 / scale)).append("m").toString(), padding + padding / 2, plotHeight / 2, 20);
            g.drawLine(padding / 2, (3 * plotHeight) / 4, padding + padding / 2, (3 * plotHeight) / 4);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt(minValue + (25 * plotHeight) / 100 / scale)).append("m").toString(), padding + padding / 2, (3 * plotHeight) / 4, 20);


            // The letters A, l and t are stacked up the left gutter as a vertical axis title.
            g.drawString("A", padding - padding / 2, plotHeight - padding - 40, 17);
            g.drawString("l", padding - padding / 2, plotHeight - padding - 30, 17);
            g.drawString("t", padding - padding / 2, plotHeight - padding - 20, 17);
        } else {
            // Metres to feet; the altitude is converted after the pixel-to-metre step.
            double unit = 3.2808399D;
            g.drawString(new StringBuffer().append(GeoMath.roundToInt((minValue + (95 * plotHeight) / 100 / scale) * unit)).append("ft").toString(), padding + padding / 2, plotHeight / 20, 20);
            g.drawLine(padding / 2, plotHeight / 4, padding + padding / 2, plotHeight / 4);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt((minValue + (75 * plotHeight) / 100 / scale) * unit)).append("ft").toString(), padding + padding / 2, plotHeight / 4, 20);
            g.drawLine(padding / 2, plotHeight / 2, padding + padding / 2, plotHeight / 2);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt((minValue + (50 * plotHeight) / 100 / scale) * unit)).append("ft").toString(), padding + padding / 2, plotHeight / 2, 20);
            g.drawLine(padding / 2, (3 * plotHeight) / 4, padding + padding / 2, (3 * plotHeight) / 4);
            g.drawString(new StringBuffer().append(GeoMath.roundToInt((minValue + (25 * plotHeight) / 100 / scale) * unit)).append("ft").toString(), padding + padding / 2, (3 * plotHeight) / 4, 20);


            g.drawString("A", padding - padding / 2, plotHeight - padding - 55, 17);
            g.drawString("l", padding - padding / 2, plotHeight - padding - 40, 17);
            g.drawString("t", padding - padding / 2, plotHeight - padding - 25, 17);
        }

        g.drawLine(plotWidth / 4, plotHeight - padding - padding / 2, plotWidth / 4, plotHeight - padding + padding / 2);
        // Time ticks assume one sample per pixel: a pixel distance times refreshSeconds / 60 gives
        // minutes back from the right edge. With plotWidth 200 and refreshSeconds 30, the quarter
        // tick is 75*200/100 = 150 pixels from the right and shows 75.
        g.drawString(new StringBuffer().append(GeoMath.roundToInt((75 * plotWidth) / 100 * this.settings.refreshSeconds / 60)).append("").toString(), plotWidth / 4 + 2, plotHeight - padding - padding / 6, 20);
        g.drawLine(plotWidth / 2, plotHeight - padding - padding / 2, plotWidth / 2, plotHeight - padding + padding / 2);
        g.drawString(new StringBuffer().append(GeoMath.roundToInt((50 * plotWidth) / 100 * this.settings.refreshSeconds / 60)).append("").toString(), plotWidth / 2 + 2, plotHeight - padding - padding / 6, 20);
        g.drawLine((3 * plotWidth) / 4, plotHeight - padding - padding / 2, (3 * plotWidth) / 4, plotHeight - padding + padding / 2);
        g.drawString(new StringBuffer().append(GeoMath.roundToInt((25 * plotWidth) / 100 * this.settings.refreshSeconds / 60)).append("").toString(), (3 * plotWidth) / 4 + 2, plotHeight - padding - padding / 6, 20);
        g.drawLine(plotWidth - 1, plotHeight - padding - padding / 2, plotWidth - 1, plotHeight - padding + padding / 2);
        g.drawString("cur", plotWidth, plotHeight - padding - padding / 6, 24);
        g.drawString("mins", padding + 3, plotHeight - padding - padding / 6, 20); }

    private Image buildProfileImage() {
        Image image = Image.createImage(plotWidth, plotHeight);
        Graphics g = image.getGraphics();
        
        int minValue = 0;
        double scale = 0.0D;
        Vector data = this.settings.samples;

        // With no samples minValue and scale stay 0, so only the axes and labels are drawn.
        if (data.size() > 0) {
            int maxHeight = plotHeight - padding - 3;
            int maxValue = Integer.MIN_VALUE;
            int minSample = Integer.MAX_VALUE;
            Enumeration enumeration = data.elements();
            
            while (enumeration.hasMoreElements()) {
                float currentValue;
                // Extremes are truncated to int as they are stored.
                if ((currentValue = ((Float)enumeration.nextElement()).floatValue()) < minSample) {
                    minSample = (int)currentValue;
                }
                if (currentValue > maxValue) {
                    maxValue = (int)currentValue;
                }
            }
            
            // Leave a 4% margin above and below the plotted range
            int adjustedMaxValue = maxValue * 104 / 100;
            minValue = minSample * 96 / 100;
            // Example: samples from 100 to 200 give adjustedMaxValue 208 and minValue 96, so the
            // 112-unit range fills maxHeight pixels.
            scale = (double) maxHeight / (adjustedMaxValue - minValue);

            g.setColor(8900346);
            // offset shifts the bars right by the unfilled capacity, so the newest sample always
            // lands at x = padding + sampleCapacity - 1.
            int offset = this.settings.sampleCapacity - data.size();
            int drawCount = 0;
            enumeration = data.elements();
            
            while (enumeration.hasMoreElements()) {
                float value = ((Float)enumeration.nextElement()).floatValue();
                int y1 = maxHeight;
                // Bar top: a sample equal to minValue has zero height, and each unit above it
                // rises scale pixels.
                int y2 = maxHeight - GeoMath.roundToInt((value - minValue) * scale);

                g.drawLine(offset + drawCount + padding, y1, offset + padding + drawCount, y2);
                drawCount++;
            }
        }

        drawAxisLabels(g, minValue, scale);

        return image;
    }
}
