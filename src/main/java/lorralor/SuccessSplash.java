/*
 * Full-screen canvas shown after successful activation, drawn with the same layout as the failure
 * splash: a white background, the logo centred at 30 percent of the full height, and a pale panel
 * holding the success and loading lines. It adds no commands and no listener, so it only displays.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SuccessSplash extends Canvas
{
    private String successText = "Activated Successful";
    private String loadingText = "Application Loading ...";
    private int width;
    private int height;
    public Image logo;


    public SuccessSplash()
    {
    }

    public final void paint(Graphics g)
    {
        int oldColor = g.getColor();

        g.setColor(255,255,255);
        // line border
        g.drawRect(0, 0, getWidth(), getHeight());
        // inner rectangle
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor( oldColor );

        try
        {
            logo = Image.createImage("/gps/logo.png");
        }
        catch (Exception e)
        {
            System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common.SuccessSplash:paint():Exception: "  + e);
        }

        g.drawImage(logo, getWidth()/2 , (getHeight()*30/100) , Graphics.VCENTER | Graphics.HCENTER);

        g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL ));

        // Panel and text use the size minus the device reductions; with a reduced height of 200
        // the panel top is at 120 and the two lines sit at 130 and 160.
        height = getHeight() - DeviceProfile.heightReduction;
        width = getWidth() - DeviceProfile.widthReduction;

        g.setColor(255, 241, 162);
        g.fillRect( (int)(width/100.0 * 3.00) ,(height * 60/100) , (int)(width/100.0 * 94.00 ) , (int)(  (height/100.0 * 40.00) - 10  ) );

        g.setColor(167,57,208 );

        g.drawString( successText , ( width) / 2 , (height * 65/100) , Graphics.TOP | Graphics.HCENTER  );
        g.drawString( loadingText , ( width) / 2 , (height * 80/100) , Graphics.TOP | Graphics.HCENTER  );

    }



}
