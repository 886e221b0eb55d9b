/*
 * Static drawing helpers for popup lists. drawList clamps the position and width, then calls
 * drawBox for the body, border, side arrow shading and highlight, and finally draws each row's
 * text and submenu triangle. Both methods use the same row height, the font height plus 6 pixels.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws popup list boxes with a shared font.
 */

public abstract class CanvasPainter {

    private static final Font font =
        Font.getFont(Font.FACE_MONOSPACE,
                     Font.STYLE_PLAIN,
                     Font.SIZE_SMALL);

    public static final int screenWidth;

    static {
        // A throwaway empty Canvas is created once at class load, only to read the screen width
        // used for the minimum list width.
        Canvas c = new Canvas() {
                public void paint(Graphics g) {
                }
            };
        screenWidth = c.getWidth();
    }

    public static int measureText(String text) {
        return font.stringWidth(text);
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static void drawBox(Graphics g, int x, int y, int width, int height, int arrow, int index)
    {
        // Draw Body of List Box
        g.fillRect(x + 1, y - 1, width, height + 1);
        g.setColor(0x0);
        g.drawRect(x + 1, y - 1, width - 1, height + 1);
        
        // Draw Arrow Box next to List Box
        for (int i = 0; i < 5 && arrow != 0; i++) {
            g.setColor(50 + i * 50, 50 + i * 50, 50 + i * 50);
            if (arrow == 1)
                g.drawLine(width + x + 1 + i, y + 2, width + x + 1 + i, y + height);
            else
                g.drawLine(x - i, y + 2, x - i, y + height);
        }

        if (index != -1) {
            g.setColor(0x1dad9e);
            // With a 12-pixel font each row is 18 pixels tall, so index 2 highlights from y+36.
            g.fillRect(x+2, y + index * (6 + getFontHeight()), width - 2, getFontHeight() + 6);
        }
    }

    public static void drawList(Graphics g, int x, int y, int width, int height, int arrow, Vector lines, int index) {
        // The caller's height is not derived from lines, so it must fit the row count; the width
        // is forced to at least a third of the screen.
        if (width < screenWidth / 3) width = screenWidth / 3;
        if (y < 0) y = 0;
        if (x < 0) x = 0;
        drawBox(g, x, y, width, height, arrow, index);
        if (lines == null) return;

        for (int i = 0; i < lines.size(); i++) {
            TextState node = (TextState) lines.elementAt(i);
            int localY = y + i * (6 + getFontHeight());
            int localX = x + 7;

            // Text Color
            if (i == index)
                g.setColor(255, 255, 255);
            else
                g.setColor(0, 0, 0);

            // Draw Text
            g.setFont(font);
            g.drawString(node.text, localX, localY + 3, Graphics.TOP | Graphics.LEFT);

            // Drawing arrow icon
            if (node.hasSubmenu) {
                int h = getFontHeight();
                if (arrow == 2) {
                    g.fillTriangle(x + 6, localY + 2, x + 6, localY + 2 + h, x + 1, localY + 2 + h / 2);
                }
                else {
                    g.fillTriangle(x + width - 7, localY + 2, x + width - 7, localY + 2 + h, x + width - 2, localY + 2 + h / 2);
                }
            }
        }
    }
}
