/*
 * Full-screen canvas shown when activation fails. Each paint fills the screen white, reloads and
 * centres the logo, then draws a pale panel with the error text, including the stored label, and a
 * support line. Its only command is Exit, which shuts the application down.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FailureSplash extends Canvas implements CommandListener
{
    private String errorText = "Activation Failed";
    private String supportText = "Please contact support";
    private int width;
    private int height;
    public Image logo;


    public Command exitCommand = new Command("Exit", Command.SCREEN, 2);

    public FailureSplash()
    {
        addCommand(exitCommand);
        setCommandListener(this);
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
            // The logo image is loaded again on every repaint rather than kept from the first
            // load.
            logo = Image.createImage("/gps/logo.png");
        }
        catch (Exception e)
        {
            System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common.FailureSplash:paint():Exception: "  + e);
        }

        g.drawImage(logo, getWidth()/2 , (getHeight()*30/100) , Graphics.VCENTER | Graphics.HCENTER);

        g.setFont( Font.getFont( Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL ));

        // Text and panel use the screen size minus the device reductions, while the logo uses the
        // full size. With 240 by 300 after reduction, the panel starts at x 7, y 180 and is 225
        // wide and 110 tall, and the two text lines sit at y 195 and 240.
        height = getHeight() - DeviceProfile.heightReduction;
        width = getWidth() - DeviceProfile.widthReduction;

        g.setColor(255, 241, 162);
        g.fillRect( (int)(width/100.0 * 3.00) ,(height * 60/100) , (int)(width/100.0 * 94.00 ) , (int)(  (height/100.0 * 40.00) - 10  ) );

        g.setColor(167,57,208 );

        g.drawString( errorText + " Err:" + PersistentData.getInstance().label , ( width) / 2 , (height * 65/100) , Graphics.TOP | Graphics.HCENTER  );
        g.drawString( supportText , ( width) / 2 , (height * 80/100) , Graphics.TOP | Graphics.HCENTER  );

    }
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
        {
            ApplicationController.shutdown();
        }
    }


}
