/*
 * Shows an activation prompt on a full-screen canvas that handles its own Activate, Proxy Settings
 * and Exit commands. Each paint clears the canvas to white and loads the logo, then draws a pale
 * panel over the lower part of an area shrunk by the DeviceProfile margins. The two public message
 * strings and a fixed abort hint are drawn inside that panel. Activate loads the licence through a
 * new Activator and then activates. Proxy Settings opens a ProxySettingsForm that returns to
 * screen 55. Exit shuts the application down.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActivateScreen extends Canvas implements CommandListener {

    /**
     * Read on every paint and drawn at 62% of content height, so a new value appears at the next
     * repaint.
     */
    public String statusMessage = "Your app is not Activated";
    public String activationHint = "Press Activate for activation";
    public Image logo;
    public Command activateCommand = new Command("Activate", Command.SCREEN, 1);
    public Command exitCommand = new Command("Exit", Command.SCREEN, 2);
    /**
     * Shares priority 1 with activateCommand.
     */
    public Command proxyCommand = new Command("Proxy Settings", Command.SCREEN, 1);
    /**
     * Both content sizes are recomputed on each paint from the current canvas size.
     */
    private int contentWidth;
    private int contentHeight;

    public ActivateScreen() {
        super();
        addCommand(activateCommand);
        addCommand(proxyCommand);
        addCommand(exitCommand);

        setCommandListener(this);
    }

    public final void paint(final Graphics g) {

        final int color = g.getColor();
        // Covers the whole canvas, ignoring the DeviceProfile margins used later.
        g.setColor(255, 255, 255);
        g.drawRect(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(color);

        try {
            // The logo is loaded again on each paint; if loading fails, logo keeps whatever it
            // held before.
            logo = Image.createImage("/gps/logo.png");
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.commom.ActivateSplashScreen:paint():Exception: " + e);
        }
        // On a 240x320 canvas the logo is centred at (120, 96).
        g.drawImage(logo, getWidth() / 2, getHeight() * 30 / 100, Graphics.HCENTER | Graphics.VCENTER);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // initialize the dimension
        contentHeight = getHeight() - DeviceProfile.heightReduction;
        contentWidth = getWidth() - DeviceProfile.widthReduction;

        // blank the background
        g.setColor(255, 241, 162);
        // With a content area of 240x300, the panel is x=7, y=180, w=225 and h=110, so it stops 10
        // px above the content bottom.
        g.fillRect( (int) (contentWidth/100.0*3.0), contentHeight*60/100,(int) (contentWidth/100.0*94.0) , (int) ((contentHeight / 100.0 * 40.0) - 10.0));

        // draw the status messages
        g.setColor(167, 57, 208);
        // The text is centred on half the content width, not half the full canvas width.
        g.drawString(statusMessage, contentWidth / 2, contentHeight*62/100, Graphics.TOP | Graphics.HCENTER );
        g.drawString(activationHint,  contentWidth / 2, contentHeight*72/100, Graphics.TOP | Graphics.HCENTER );

        g.setColor(0,0,255);
        g.drawString("Press Exit to Abort ",  contentWidth / 2, contentHeight*82/100, Graphics.TOP | Graphics.HCENTER );
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == activateCommand) {
            Activator activator = new Activator();
            activator.loadLicence();
            activator.activate();

        } else if (command == exitCommand) {
            System.out.println("com.lorralor.gpsplus.ui.forms.commom.ActivateSplashScreen:commandAction():Exit called");
            ApplicationController.shutdown();
        } else if (command == proxyCommand) {
            // 55 becomes the form's returnScreen, which ApplicationController.showScreen receives
            // on both OK and Cancel.
            ProxySettingsForm form = new ProxySettingsForm(55);
            ApplicationController.showScreen(form);
        }
    }

}
