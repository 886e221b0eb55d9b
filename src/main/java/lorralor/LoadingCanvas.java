/*
 * Shows a message above a small progress box whose filled block advances one step per repaint.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {
    private int frame = 0;
    private String message = "";

    public LoadingCanvas(String message) {
        this.message = message;
    }

    public final void paint(Graphics g) {
        // frame cycles 0 to 4, and 5 steps of 6 pixels span the 30-pixel box, so the block walks
        // left to right and wraps.
        this.frame = (this.frame + 1) % 5;
        g.setColor(DeviceProfile.darkColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.setColor(DeviceProfile.lightColor);
        g.drawString(this.message, this.getWidth() / 2, this.getHeight() / 2 - 25, Graphics.HCENTER | Graphics.BASELINE);
        g.drawRect(this.getWidth() / 2 - 15, this.getHeight() / 2 - 5, 30, 10);
        g.fillRect(this.getWidth() / 2 - 15 + this.frame * 6, this.getHeight() / 2 - 5, 6, 10);
    }
}
