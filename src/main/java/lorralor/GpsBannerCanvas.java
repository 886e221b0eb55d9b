/*
 * Shows a full-screen banner with a logo and a message, and runs a countdown that leaves the
 * banner for a stored screen. OK or a select key cancels any running countdown and starts a
 * one-second timer, which rewrites the static bannerText and repaints until bannerSeconds reaches
 * zero. At zero it restores OK, resets the count to 5, shows the screen in lastReportId and
 * schedules a check task 30 seconds later. The check task, first scheduled by start, moves to
 * screen 38 when the current title begins with "GPSW" and otherwise reschedules itself every 10
 * seconds. Banner text, seconds and the return screen are static and shared by all instances.
 */
package lorralor;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Banner screen.  Shows the application logo and a banner
 * message that closes after a countdown once OK is pressed.
 */
public final class GpsBannerCanvas
        extends Canvas
        implements CommandListener {

    public PersistentData settings = PersistentData.getInstance();

    /**
     * Sizes reportChars and bounds the paintCount cycle.
     */
    private static int MAX_TIPLISTSIZE = 20;

    /**
     * Cycles from 0 to 19 and back; start uses 0 to decide whether to schedule the first check.
     */
    public static int paintCount = 0;
    /**
     * Usable width and height after the DeviceProfile reductions, used to place the banner box and
     * its text.
     */
    private int bannerX;
    private int bannerY;
    public char reportChars[] = new char[MAX_TIPLISTSIZE];
    public Image logoImage = null;    
    public int code = 0;
    public static boolean codeRequested;
    /**
     * Lets start schedule the check again even when paintCount is not 0.
     */
    public static boolean restartPending;
    /**
     * Seconds left in the countdown; each tick shows the value and then lowers it by one, and it
     * goes back to 5 when the countdown ends.
     */
    public static int bannerSeconds= 5;
    /**
     * Runs the check task and is replaced with a new Timer each time a check is scheduled.
     */
    public Timer scheduleTimer;
    /**
     * Drives the once-per-second countdown; it is cancelled before a new one starts, so two
     * countdowns never tick together.
     */
    public Timer closeTimer;
    public static String bannerText = "Press OK to close this banner.";

    /**
     * Built at construction for the first scheduling in start; later checks use fresh tasks from
     * checkTaskOf, since a TimerTask can be scheduled only once.
     */
    public TimerTask checkTask = createCheckTask();
    /**
     * Screen id shown when the countdown ends; it stays -1 until the check task records one.
     */
    public static int lastReportId = -1;

    public GpsBannerCanvas() {
        String tipList[] = {
            "Get the World In Mobile","Locate Yourself in Map", "Find your Calorie Burnt", "Trace your Route",
                         
            "Mark Your Way Points", "Location Tag Photos", "Geocachers Trace Share",  "Do Altitude metering",
            
            "Shoot Points of interest", "Share Points of interest", "Three stage trip meter",
            "Move World in finger tips",

            "Cache maps to local memory",  "Drag maps with Stylus",
            
            "Zoom by dragging zoom bar", "Mobile + GPSWatch = Exitement",
            
            "Streamline user interface",  "Calibrate Car Speedo Error",
            
            "Find Average Travel Speed", "Manage Advanced Memory ",        
            
           "Choose Map Providers "};

        new TimerTask() {
            public void run() {
                restartPending = false;
                codeRequested = true;

                ApplicationController.refreshReport();

            }

        };
        // OK is the command that starts the countdown through commandAction.
        this.addCommand(Commands.okCommand);
        this.setCommandListener( this );
    }

    /**
     * Static, so the change applies to every instance's countdown.
     */
    public static void setBannerSeconds( final int seconds ) {
        bannerSeconds = seconds;

    }

    /**
     * Paint the logo and the banner message.
     * @param g the graphics context onto which to paint
     */

    public final void paint( final Graphics g ) {
        System.out.println("Inside paint");
        try {

            // The logo is reloaded on every paint; if loading fails, the exception is printed and
            // painting goes on with logoImage unchanged.
            logoImage =  Image.createImage("/gps/gpstr.png");

        } catch (Exception ex) {
            System.out.println("Inside Exception");
            ex.printStackTrace();
        }
        final int oldColor = g.getColor();
        final Font oldFont = g.getFont();

        //
        // Draw outer border

        g.setColor( 0xff, 0xff, 0xff );
        // Border and fill keep a 2% margin on each side, so the white panel covers 96% of each
        // dimension.
        g.drawRect( this.getWidth() * 2 / 100, this.getHeight() * 2 / 100 ,
                this.getWidth() - ( 2 * 2 * this.getWidth() / 100 ),
                this.getHeight() - ( 2 * 2 * this.getHeight() / 100 ) );

        g.fillRect( this.getWidth() * 2 / 100, this.getHeight() * 2 / 100 ,
                this.getWidth() - ( 2 * 2 * this.getWidth() / 100 ),
                this.getHeight() - ( 2 * 2 * this.getHeight() / 100 ) );

       

        g.drawImage( logoImage, this.getWidth() / 2,  35 * this.getHeight() / 100, Graphics.HCENTER | Graphics.VCENTER );

        g.setFont(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM ));
        bannerY = this.getHeight() - DeviceProfile.heightReduction;
        bannerX = this.getWidth() - DeviceProfile.widthReduction;

        //Draw top colored box behind the spam ads
        g.setColor( 0xff, 0xf1, 0xa2 );

        // The yellow box starts at 3% of the reduced width and 75% of the reduced height and is
        // 16% of the reduced height tall; the message at 80% falls inside it.
        g.fillRect( (int)( bannerX / 100.0 * 3.0 ), 75 * bannerY / 100, this.getWidth() - 15, ( int )( bannerY / 100.0 * 16.0 ) );

        g.setColor( 0xa7, 0x39, 0xd0 );
        
        g.setFont(Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ));

        //Draw spam ad text
        g.drawString( bannerText, bannerX / 2, 80 * bannerY / 100,
                Graphics.HCENTER | Graphics.TOP );

       Font deviceFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL );

        codeRequested = false;
if ( codeRequested ) {
            codeRequested = false;
            this.code = generateCode();
            storeCode( String.valueOf( this.code ) );
            g.setFont( deviceFont );



            g.setColor(0xd9, 0x04, 0x54);
   
            g.drawString( "Enter the below ",
                            this.getWidth() / 2, this.getHeight() * 65 / 100, Graphics.HCENTER | Graphics.TOP);
            g.drawString("number to continue..",
                           this.getWidth() / 2, this.getHeight() * 75 / 100, Graphics.HCENTER | Graphics.TOP);
            g.setColor( oldColor );
            g.setFont( oldFont );
           
            g.drawString( String.valueOf( this.code ),
                            this.getWidth() / 2, this.getHeight() * 85 / 100,
                            Graphics.HCENTER | Graphics.TOP );



            // paintCount wraps from 19 back to 0, giving generateCode a multiplier from 1 to 20.
            if ( paintCount < (MAX_TIPLISTSIZE-1) ) {

                paintCount++;
            } else {
                paintCount = 0;
            }


        }

        System.out.println("last report id in paint= "+lastReportId);
       
    }

    /**
     * Generate a code of up to three digits.
     * @return the code number, between 0 and 999
     */

    static private int generateCode() {


        // Multiplies the truncated clock by paintCount + 1 and keeps the last three digits; Java's
        // % keeps the sign, so -12345 gives -345, which abs turns into 345.
        int currentPaintCount = paintCount + 1;
        int millis = (int) System.currentTimeMillis();
        int code = millis * currentPaintCount;
        return Math.abs( code % 1000 );
    }

    /**
     * Copies the digits into reportChars and pads short codes; "45" becomes 450 and "7" becomes
     * 717, while "0" becomes "017", which parses to 17.
     */
    private void storeCode(String code) {

        int k;
        for (k=0;k<code.length();k++) {

            reportChars[k] = code.charAt(k);

        }

        if(code.length() == 2) {

            code = code.concat("0");
            this.code = Integer.parseInt(code);
        }

        if(code.length() == 1) {

            code = code.concat("17");
            this.code = Integer.parseInt(code);
            
        }
        System.out.println("last report id in splitter= "+lastReportId);
    }


    /**
     * Start the closing countdown when one of the dismiss
     * keys is pressed.
     * @param keyCode the key pressed
     */



    public final void keyPressed( final int keyCode ) {


        // An expired validator switches to screen 55, but the key is still handled below.
        if(DayValidator.expired) ApplicationController.showScreen(55);

        // Only the select key and raw codes 53, 102 and 10 start the countdown; other keys get
        // only the expiry check.
        if ( keyCode == KeyCodes.keySelect || keyCode == 53 ||
                keyCode == 102 || keyCode == 10 ) {

            setBannerText("Press OK to close this banner.");
            // OK is removed while counting so it cannot start a second countdown, and is added
            // back at zero.
            this.removeCommand( Commands.okCommand );
            if (closeTimer != null) closeTimer.cancel();
            closeTimer = new Timer();


            // A delay of 0 makes the first tick immediate; starting from 5, the banner shows 5s
            // down to 0s over six ticks, and the sixth tick ends the countdown.
            closeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    setBannerText("This banner will close in " + bannerSeconds + "s");
                    if (bannerSeconds > 0) {
                        setBannerSeconds(bannerSeconds - 1);

                        ApplicationController.refreshReport();
                    } else {
                        closeTimer.cancel();
                        addCommand(Commands.okCommand);
                        
                        setBannerText("Press OK to hide this banner.");
                        setBannerSeconds(5);

                        // Leaves the banner for the recorded screen; while lastReportId is still
                        // -1, that value is passed as it is.
                        ApplicationController.showScreen(lastReportId);


                        try {
                            scheduleTimer = new Timer();
                            // A fresh task is needed because a TimerTask cannot be scheduled again
                            // once it has been scheduled.
                            scheduleTimer.schedule( checkTaskOf(GpsBannerCanvas.this), 30000L);



                        } catch( Exception ex ) {

                            ex.printStackTrace();
                        }

                        System.out.println("tASK SCHEDULED");
                    }

                }
            }, 0, 1000);

        }


    }

    /**
     * Start up this class, which in this case means starting
     * the check timer so that timeouts can be handled
     * automatically.
     */
   

    public final void start() {
        this.setTitle( "GPS Watch" );

        // The first check runs 30 seconds after start, but only on the first pass or after a
        // restart request; the check chain begins only once start has run.
        scheduleTimer = new Timer();
        new Timer();
        System.out.println("Inside Timer Initialize");

        codeRequested = false;





        if ( ( paintCount == 0 ) || restartPending ) {
            scheduleTimer.schedule( checkTask, 30000L);

        }



    }

    /**
     * Handle a command selection.
     * @param c the command selected
     * @param s the Displayable on which this canvas was shown
     */
    public final void commandAction( final Command c, final Displayable s ) {
        // Runs the same countdown as keyPressed; at zero only the restored text differs.
        if ( c == Commands.okCommand ) {



            if(DayValidator.expired) ApplicationController.showScreen(55);
            this.removeCommand( Commands.okCommand );
            if (closeTimer != null) closeTimer.cancel();
            closeTimer = new Timer();


            closeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    setBannerText("This banner will close in " + bannerSeconds + "s");
                    if (bannerSeconds > 0) {
                        setBannerSeconds(bannerSeconds - 1);

                        ApplicationController.refreshReport();
                    } else {
                        closeTimer.cancel();
                        addCommand(Commands.okCommand);
                        setBannerSeconds(5);
                        setBannerText("Press OK to close this banner.");
                        ApplicationController.showScreen(lastReportId);

                        try {
                            scheduleTimer = new Timer();
                            scheduleTimer.schedule( checkTaskOf(GpsBannerCanvas.this), 30000L);



                        } catch( Exception ex ) {

                            ex.printStackTrace();
                        }

                        System.out.println("tASK SCHEDULED");
                    }

                }
            }, 0, 1000);



        }
    }

    public static void setBannerText(String msg){

        bannerText = msg;

    }

    private TimerTask createCheckTask() {
        return new TimerTask() {
            public void run() {
                try {
                    
                    // A current screen whose title begins with "GPSW" triggers the move to screen
                    // 38; a null title counts as no match.
                    if (ApplicationController.getDisplay().getCurrent().getTitle() != null && ApplicationController.getDisplay().getCurrent().getTitle().startsWith("GPSW")){

                        // The timeout setting is kept as the return screen unless it is 38, which
                        // would send the user back to the same screen.
                        if(settings.gpsTimeout != 38) {
                            lastReportId = settings.gpsTimeout;
                            
                        }
                        ApplicationController.showScreen(38);

                    } else {
                         
                        if( scheduleTimer != null ){
                        scheduleTimer.cancel();
                    }
                    // Otherwise the check repeats every 10 seconds on a new timer until a matching
                    // title appears; an exception is printed and ends the chain, since no new task
                    // is scheduled then.
                    scheduleTimer = new Timer();
                    scheduleTimer.schedule( checkTaskOf(GpsBannerCanvas.this), 10000);

                }
                } catch( Exception ex ) {

                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Static factory that the anonymous timer tasks use to build a fresh check task bound to this
     * canvas.
     */
    public static TimerTask checkTaskOf( final GpsBannerCanvas splash ) {
        return splash.createCheckTask();
    }
}
