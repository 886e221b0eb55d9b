package com.lorralor.gps;

import lorralor.Activator;
import lorralor.DayValidator;
import lorralor.DeviceProfile;
import lorralor.GpsBannerCanvas;
import lorralor.MapCanvas;
import lorralor.ApplicationController;
import lorralor.PersistentData;
import lorralor.LoadingCanvas;
import lorralor.MainCanvas;
import lorralor.StaticLocation;
import lorralor.TrackutResyncDaemon;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The com.lorralor.gps.GPS MIDlet class
 * GPSWatch entry point.
 * Contains logic to show splash screen and dispatch 
 * execution to appropriate canvases.
 */
public class GPS  
extends MIDlet 
{
    private boolean started = false;
    
    public TrackutResyncDaemon trackutDaemon;
    public String profileName ="";
    
    /**
     * Instantiates a new entry point for execution of GPSPlus MIDlet
     * and performs a basic initialization. 
     * Important: Initialization of graphical part for
     * this MIDlet should be done in the startApp called by the system
     */
    public GPS()
    {
	super();
	
	this.profileName = DeviceProfile.loadDeviceProfile();
    
	ApplicationController.init(this);
    
    }
    
    /**
     * Called when the MIDlet is brought into view when created
     * or returning from a hidden state.
     */
    public void startApp() 
    {
	
	try
	{
	    // startApp is called again each time the MIDlet resumes from pause, so this flag limits
	    // the loading and screen setup to the first call.
	    if (!started)
	    {
    		initialize();
	    }
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gps.GPS:startApp():Exception: "+e);
	}
	
    }
    
    
    /**
     * Called by the system when the MIDlet is paused.
     */
    public void pauseApp()
    {
	
	
    }
    
    
    /**
     * Called by the system when the MIDlet is destroyed.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
	
	
	
    }
    
    
    /**
     * Entry point for initialization of the MIDlet.
     * Displays splashScreen and perform graphical 
     * initialization of mainForm into a Canvas
     */
    public final void initialize()
    { 
    	
    	// This is set before any loading, so if an exception aborts initialize partway, later
    	// startApp calls do not retry it.
    	started = true;
    	
		GpsBannerCanvas canvas = null;
		new Activator();
	    LoadingCanvas splashCanvas = new LoadingCanvas(this.profileName);
	
	    splashCanvas.setFullScreenMode(true);
	    
	    // The splash is shown before the slow loading below, so the user sees it while data loads.
	    Display.getDisplay(this).setCurrent(splashCanvas);
		
	    canvas = new GpsBannerCanvas();
	    canvas.start();
	    
		PersistentData settings = PersistentData.getInstance();
		StaticLocation.initialize();
	    settings.loadAllWayPoints();
	    settings.loadPersistentData2();
	    ApplicationController.rootMenu = new MainCanvas();
	    settings.initDatums();
	    settings.wikimapiaVisible = false;
    
	    // This must run before the expiry check, which compares against DeviceProfile.lastMessage.
	    loadAppProperties();
	  
	    // Initialization goes on only when DayValidator.isActivated is true and the debug
	    // condition does not hold. Otherwise the expired screen is shown and the method returns,
	    // so no connection or resync daemon is started.
	    if (DayValidator.isActivated(this) && !(settings.debugMode && settings.defaultDatumName.equals(DeviceProfile.lastMessage)) )
	    	DayValidator.expired = false;
	    else
	    {
			if (settings.debugMode && settings.defaultDatumName.equals(DeviceProfile.lastMessage))
				DayValidator.expired = true;
	    
	    	DayValidator.expired = true;
			GpsBannerCanvas.setBannerText("Application expired!!!");
			ApplicationController.showScreen(38);
			return;
	    }
	    
		StaticLocation.mapData.onLoaded();
	    
	    
	    // This canvas is never shown; it exists only to read the usable screen width.
	    Canvas myCanvas = new Canvas(){public void paint(Graphics g){}};
	    
	    // On a 240-pixel-wide screen the tracking graph gets 229 sample slots (width minus 11).
	    int pixelWidth = myCanvas.getWidth();
	    
	    //Calculate the number of points which can possibly be displayed 
	    //on tracking graph of the pixelwidth of the device.
	    settings.setSampleCapacity(pixelWidth - 11);
	    
	    //Make a comprehensive list of all the map files present on the file system
	    settings.loadMapFileList();
	    // This fallback runs only when the file system scan leaves no map list.
	    if (settings.availableMapFiles == null)
	    {
	    	settings.loadAvailableMapFilesFromFile(10);
	    }
	    
	    try
	    {
			// The splash stays up 1.5 s before the next screen replaces it; an interrupt only
			// shortens the wait.
			Thread.sleep(1500);
	    }
	    
	    catch(java.lang.InterruptedException e)
	    {
			System.out.println("ERROR:com.lorralor.gps.GPS:initialize(): "+e);
	    }
	    
	    if (settings.gpsAutoconnect)
	    {
			// Mode 2 connects without a stored Bluetooth URL; any other mode connects only when
			// the URL is non-empty.
			if (settings.gpsMode == 2)
			{
			    if (!ApplicationController.connected)
			    {
			    	ApplicationController.startConnection();
			    }
			    
			}
			else
			{
			    if (settings.bluetoothGpsUrl!=null && 
			    		!settings.bluetoothGpsUrl.equals(""))
			    {
			    	if (!ApplicationController.connected)
			    	{
			    		ApplicationController.startConnection();
			    	}
			    	
				}
			}
	    }
	    
	    if (settings.backlight)
	    	DeviceProfile.startBacklightFlashing();
   
	    if (settings.firstRun)
	    {
			settings.gpsTimeout = 0;
			ApplicationController.showStatusMode(settings.gpsTimeout);
			ApplicationController.showStatusMessage("Welcome to GPSWatch Settings Wizard \n\nWe will now guide you through the following steps.\n\n1. Selecting Connection Type\n 2. Selecting device(in case of Bluetooth GPS)\n 3. Personalization\n\n\nFor support Contact help@vendor.example \n\u00A92008 Northwind Mobile");
	    }
	    else
	    {
			System.out.println("com.lorralor.gps.GPS:initialize():Inside No App Auth Else");
			ApplicationController.showScreen(4);
	    }
	    
	    // The daemon is started only on this path; the expired branch returned earlier.
	    trackutDaemon = new TrackutResyncDaemon();
	    trackutDaemon.startThread();

    
    }
    
    
    /**
     * Releases the application's resources and resets
     * its internal state.
    */
    public static void shutdown()
    {
		MapCanvas.setMode(-1);
		ApplicationController.getConnection().disconnect();
		ApplicationController.refreshMapAndRoute();
    }
    
    
    public final void loadAppProperties()
    {
	    // The second argument is the radix, so colours are read as hex, e.g. "ebebeb" gives
	    // 0xebebeb.
	    DeviceProfile.blankLines = readIntProperty("Blanklines", 10, 0); //10 = base code
	    DeviceProfile.darkColor = readIntProperty("DarkRGB", 16, 0x50a0); // 16 = base code
	    DeviceProfile.lightColor = readIntProperty("LightRGB", 16, 0xebebeb); // 16 = base code
	    DeviceProfile.widthReduction = readIntProperty("WidthReduction", 10, 0); //10 = base code
	    DeviceProfile.heightReduction = readIntProperty("HeightReduction", 10, 0); //10 = base code
	    // Only the presence of either certificate attribute marks the suite as signed; the content
	    // is not checked.
	    String cert = getAppProperty("MIDlet-Certificate-1-1");
	    if (cert==null)
	    	cert = getAppProperty("MIDlet-Certificate-1-2");
	    
	    DeviceProfile.signed = cert!=null;
	    
	    DeviceProfile.lastMessage = getAppProperty("MIDlet-Version");
    }
    
    
    private int readIntProperty(String propName, int conversionBase, int defaultValue) 
    {
		int returnValue = defaultValue;
		try 
		{
			// A missing attribute passes null to parseInt, which throws; the exception is caught
			// and the default is returned, as for malformed text.
			returnValue = Integer.parseInt(getAppProperty(propName), conversionBase);
		} 
		catch (Exception e) 
		{
		    System.out.println("ERROR:com.lorralor.gps.GPS:getAppProperty():Exception while loading manifest attribute "+propName+e);
		}
		return returnValue;
    }
    
    
}
