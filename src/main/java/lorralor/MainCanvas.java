/*
 * Canvas that owns the application's main menu. It builds a tree of ITEM commands into either a
 * drawn popup menu or a softkey menu, chosen from the stored settings. It then dispatches selected
 * commands to screen changes, data import, export and clearing, settings calls, connection and
 * shutdown. The menu content is fixed at construction and shaped by the GPS mode and by which
 * location, Bluetooth and media capabilities are present. Commands are matched by object identity,
 * so only the instances created here trigger actions.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener {
    /**
     * Set once in the constructor to the menu implementation; every command is registered through
     * it, never through addCommand on the canvas.
     */
    public MenuScreen menu;
    /**
     * All commands use type ITEM; the last argument is the MIDP priority, where a lower number
     * asks for a more prominent place, and many commands share the same value.
     */
    private Command connectCommand = new Command("Connect",Command.ITEM,1);
    private Command reconnectCommand = new Command("Reconnect",Command.ITEM,1);
    private Command navigateCommand = new Command("Navigate",Command.ITEM,4);
    private Command locationCommand = new Command("Location",Command.ITEM,2);
    private Command positionCommand = new Command("Position",Command.ITEM,3);
    private Command aboutCommand = new Command("About",Command.ITEM,3);
    private Command updateCommand = new Command("Update",Command.ITEM,3);
    private Command compassCommand = new Command("Compass",Command.ITEM,3);
    private Command satellitesCommand = new Command("Satellites",Command.ITEM,3);
    private Command statsCommand = new Command("Stats",Command.ITEM,8);
    private Command caloriesCommand = new Command("Calories",Command.ITEM,10);
    private Command altitudeCommand = new Command("Altitude",Command.ITEM,6);
    private Command distanceCommand = new Command("Distance",Command.ITEM,7);
    private Command speedCommand = new Command("Speed",Command.ITEM,8);
    private Command dataCommand = new Command("Data",Command.ITEM,9);
    private Command managePoiCommand = new Command("Manage POI",Command.ITEM,11);
    private Command importDataCommand = new Command("Import Data",Command.ITEM,12);
    private Command gpxFormatCommand = new Command("GPX Format", Command.ITEM,13);
    private Command kmlFormatCommand = new Command("KML Format", Command.ITEM,14);
    private Command locFormatCommand = new Command("LOC Format", Command.ITEM,15);
    private Command tracepointsCommand = new Command("Tracepoints", Command.ITEM,16);

    private Command exportDataCommand = new Command("Export Data", Command.ITEM, 13);
    /**
     * These labels repeat those of the import entries above, but each is a distinct object, and
     * commandAction tells them apart only by identity.
     */
    private Command gpxExportCommand = new Command("GPX Format", Command.ITEM, 14);
    private Command tracepointsExportCommand = new Command("Tracepoints", Command.ITEM, 15);
    private Command kmlExportCommand = new Command("KML Format", Command.ITEM, 16);
    private Command clearDataCommand = new Command("Clear Data", Command.ITEM, 14);
    private Command mapCacheCommand = new Command("Map Cache", Command.ITEM, 15);
    private Command poisCommand = new Command("POI's", Command.ITEM, 16);
    private Command selectedTraceRecordsCommand = new Command("Selected TraceRecords", Command.ITEM, 17);
    private Command allTraceRecordsCommand = new Command("All TraceRecords", Command.ITEM, 18);
    private Command preferencesCommand = new Command("Preferences",Command.ITEM,10);
    private Command settingsMenuCommand = new Command("Settings",Command.ITEM,10);
    private Command distanceUnitsCommand = new Command("Distance Units",Command.ITEM,10);
    private Command internetUsageCommand = new Command("Internet Usage",Command.ITEM,11);
    private Command backlightModeCommand = new Command("Backlight Mode",Command.ITEM,12);
    private Command updateUrlCommand = new Command("Update URL",Command.ITEM,3);
    private Command menuStyleCommand = new Command("Menu Style",Command.ITEM,12);
    private Command autoconnectCommand = new Command("Autoconnect",Command.ITEM,13);
    private Command mapFolderCommand = new Command("Map Folder",Command.ITEM,10);
    private Command forcedGpsAddressCommand = new Command("Forced GPS Address",Command.ITEM,10);
    private Command poiImgFolderCommand = new Command("POI Img Folder",Command.ITEM,11);
    private Command trackutSettingsCommand = new Command("Trackut Settings",Command.ITEM,10);
    private Command teleAtlasSettingsCommand = new Command("TeleAtlas Settings",Command.ITEM,11);
    private Command globalSettingsCommand = new Command("Global Settings",Command.ITEM,10);
    private Command voiceInstructionsCommand = new Command("Voice Instructions",Command.ITEM,10);
    private Command gpsModeCommand = new Command("GPS Mode",Command.ITEM,11);
    private Command compassModeCommand = new Command("Compass Mode",Command.ITEM,11);
    private Command photoCaptureCommand = new Command("Photo Capture",Command.ITEM,11);
    private Command exitCommand = new Command("Exit",Command.ITEM,10);
    private Command sendRcvTraceCommand = new Command("Send/Rcv Trace & POI",Command.ITEM,11);
    private Command rcvCategoriesCommand = new Command("Rcv Categories",Command.ITEM,10);
    private Command proxySettingsCommand = new Command("Proxy Settings",Command.ITEM,10);
    /**
     * Shared settings instance. popupMenu and gpsMode are read only while the menu is built, so
     * changing them later leaves the menu as it is, whereas forcedGpsAddress and gpsTimeout are
     * read on each command.
     */
    public PersistentData settings;
    public Command wikimapiaPoiCommand = new Command("Wikimapia POI",Command.ITEM,11);
    public Command trackutFriendsCommand = new Command("Trackut Friends",Command.ITEM,11);
    public Command setTracePrecisionCommand = new Command("Set Trace Precision",Command.ITEM,11);
    public Command mapProviderCommand = new Command("Map Provider",Command.ITEM,11);
    public Command mapDisplayCommand = new Command("Map Display",Command.ITEM,11);
    /**
     * Created after the menu is built and used only by the trace and category sync branches of
     * commandAction.
     */
    private TeleAtlasSync traceSync;

    public MainCanvas()
    {
        Command helpCommand = new Command("Help",Command.ITEM,10);
        new Command("TA Resync",Command.ITEM,10);
        // The settings must be loaded before the menu style is chosen, and the menu must exist
        // before buildMenu, which adds every entry through it.
        settings = PersistentData.getInstance();

        // popupMenu true gives a DrawnMenu and false a SoftkeyCommandMenu; both receive this
        // canvas.
        if(settings.popupMenu)
        {
            menu = new DrawnMenu(this);
        }
        else
        {
            menu = new SoftkeyCommandMenu(this);
        }

        buildMenu();
        traceSync = new TeleAtlasSync();
    }

    /**
     * Registers every entry through menu.addCommandAfter, with a null second argument for entries
     * such as Connect, Stats and Exit, or an earlier command for the others. In every call the
     * command passed as parent has already been added, so new entries should keep that order. The
     * last argument is 12 in each call.
     */
    private void buildMenu()
    {
        // Build Menu
        menu.addCommandAfter(connectCommand,null,12);
        menu.addCommandAfter(navigateCommand,null,12);
        menu.addCommandAfter(locationCommand,null,12);

        menu.addCommandAfter(positionCommand,locationCommand,12);
        menu.addCommandAfter(compassCommand,locationCommand,12);

        // Satellites is left out entirely when gpsMode is 2, so its branch in commandAction cannot
        // be reached in that mode.
        if (settings.gpsMode!=2)
        {
            menu.addCommandAfter(satellitesCommand,locationCommand,12);
        } 

        menu.addCommandAfter(statsCommand,null,12);

        menu.addCommandAfter(distanceCommand,statsCommand,12);
        menu.addCommandAfter(speedCommand,statsCommand,12);
        menu.addCommandAfter(altitudeCommand,statsCommand,12);

        menu.addCommandAfter(dataCommand,null,12);

        menu.addCommandAfter(managePoiCommand,dataCommand,12);

        menu.addCommandAfter(importDataCommand,dataCommand,12);
        // The GPX, KML, LOC and tracepoints import entries take Import Data as parent, which
        // itself takes Data, giving two levels of nesting.
        menu.addCommandAfter(gpxFormatCommand,importDataCommand,12);
        menu.addCommandAfter(kmlFormatCommand,importDataCommand,12);
        menu.addCommandAfter(locFormatCommand,importDataCommand,12);
        menu.addCommandAfter(tracepointsCommand,importDataCommand,12);

        menu.addCommandAfter(exportDataCommand,dataCommand,12);
        menu.addCommandAfter(gpxExportCommand,exportDataCommand,12);
        menu.addCommandAfter(tracepointsExportCommand,exportDataCommand,12);
        menu.addCommandAfter(kmlExportCommand,exportDataCommand,12);

        // Clear Data groups four actions that remove stored data: map cache, POIs, selected trace
        // records and all trace records.
        menu.addCommandAfter(clearDataCommand,dataCommand,12);
        menu.addCommandAfter(mapCacheCommand,clearDataCommand,12);
        menu.addCommandAfter(poisCommand,clearDataCommand,12);
        menu.addCommandAfter(selectedTraceRecordsCommand,clearDataCommand,12);
        menu.addCommandAfter(allTraceRecordsCommand,clearDataCommand,12);

        // Preferences and Settings collect the option entries; Photo Capture, POI Img Folder and
        // GPS Mode join them later in this method, depending on device support.
        menu.addCommandAfter(preferencesCommand,null,12);
        menu.addCommandAfter(distanceUnitsCommand,preferencesCommand,12);
        menu.addCommandAfter(internetUsageCommand,preferencesCommand,12);
        menu.addCommandAfter(backlightModeCommand,preferencesCommand,12);
        menu.addCommandAfter(autoconnectCommand,preferencesCommand,12);
        menu.addCommandAfter(compassModeCommand,preferencesCommand,12);
        menu.addCommandAfter(menuStyleCommand,preferencesCommand,12);
        menu.addCommandAfter(wikimapiaPoiCommand,preferencesCommand,12);
        menu.addCommandAfter(trackutFriendsCommand,preferencesCommand,12);
        menu.addCommandAfter(voiceInstructionsCommand,preferencesCommand,12);

        menu.addCommandAfter(settingsMenuCommand,null,12);
        menu.addCommandAfter(updateUrlCommand,settingsMenuCommand,12);

        menu.addCommandAfter(mapFolderCommand,settingsMenuCommand,12);
        menu.addCommandAfter(forcedGpsAddressCommand,settingsMenuCommand,12);
        menu.addCommandAfter(proxySettingsCommand,settingsMenuCommand,12);
        menu.addCommandAfter(setTracePrecisionCommand,settingsMenuCommand,12);
        menu.addCommandAfter(mapProviderCommand,settingsMenuCommand,12);
        menu.addCommandAfter(mapDisplayCommand,settingsMenuCommand,12);


        menu.addCommandAfter(aboutCommand,null,12);
        menu.addCommandAfter(updateCommand,null,12);

        // Runs after Settings is added because GPS Mode uses Settings as its parent.
        addGpsModeCommand();

        // The POI image folder and photo capture entries appear only when the device profile
        // reports the media API.
        if(DeviceProfile.hasMediaApi())
        {
            menu.addCommandAfter(poiImgFolderCommand,settingsMenuCommand,12);
            menu.addCommandAfter(photoCaptureCommand,preferencesCommand,12);
        }

        // Calories, one more settings entry and Exit are added after the conditional entries;
        // their parents already exist at this point.
        menu.addCommandAfter(caloriesCommand,statsCommand,12);
        menu.addCommandAfter(trackutSettingsCommand,settingsMenuCommand,12);
        menu.addCommandAfter(exitCommand,null,12);

    }

    private void addGpsModeCommand()
    {
        // Both flags must be true; with either one missing the entry is not added and its branch
        // cannot fire.
        if(PersistentData.locationApiAvailable && PersistentData.bluetoothAvailable)
        {
            menu.addCommandAfter(gpsModeCommand,settingsMenuCommand,12);
        }
    }

    /**
     * Walks an if-else chain that compares the command by identity against each field; the first
     * match runs and the rest are skipped. Entries that only group others, such as Location,
     * Stats, Data or Preferences, have no branch and do nothing here, and the displayable argument
     * is ignored.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == connectCommand||command == reconnectCommand)
        {
            // Connecting needs some GPS source: Bluetooth, the location API or a non-empty forced
            // address. For example, with both flags false and an empty forced address, only the
            // message is shown.
            if(PersistentData.bluetoothAvailable || PersistentData.locationApiAvailable || !settings.forcedGpsAddress.equals(""))
            {
                ApplicationController.startConnection();
            }
            else
            {
                // The message replaces the connection attempt, and no setting is changed.
                ApplicationController.showMessage("No GPS Mode to connect!");
            }

        }
        else if (command == navigateCommand)
        {
            // Screen changes pass a fixed number to ApplicationController.showScreen; that number
            // alone selects the screen.
            ApplicationController.showScreen( 4 );
        }
        else if (command == positionCommand)
        {
            ApplicationController.showScreen(1);
        }
        else if (command == compassCommand)
        {
            ApplicationController.showScreen( 16 );
        }
        else if (command == satellitesCommand)
        {
            ApplicationController.showScreen( 11 );
        }
        else if (command == distanceCommand)
        {
            ApplicationController.showScreen( 18 );
        }
        else if (command == speedCommand)
        {
            ApplicationController.showScreen( 14 );
        }
        else if (command == altitudeCommand)
        {
            ApplicationController.showScreen( 5 );
        }
        else if (command == managePoiCommand)
        {
            SettingsMenus.showWaypointProvider();
        }
        else if (command == gpxFormatCommand)
        {
            // Each import, export and clear entry calls one static DataMenus method, and no state
            // for it is kept in this class.
            DataMenus.importGpx();
        }
        else if (command == kmlFormatCommand)
        {
            DataMenus.importKml();
        }
        else if (command == locFormatCommand)
        {
            DataMenus.importLoc();
        }
        else if (command == tracepointsCommand)
        {
            DataMenus.importTracepoints();
        }
        else if (command == gpxExportCommand)
        {
            DataMenus.exportGpx();
        }
        else if (command == tracepointsExportCommand)
        {
            DataMenus.exportTracepoints();
        }
        else if (command == kmlExportCommand)
        {
            DataMenus.exportKml();
        }
        else if (command == mapCacheCommand)
        {
            // Clearing runs straight from the menu through DataMenus, with no confirmation step in
            // this class.
            DataMenus.clearMapCache();
        }
        else if (command == poisCommand)
        {
            DataMenus.clearPois();
        }
        else if (command == selectedTraceRecordsCommand)
        {
            DataMenus.clearSelectedTraceRecords();
        }
        else if (command == allTraceRecordsCommand)
        {
            DataMenus.clearAllTraceRecords();
        }
        else if (command == distanceUnitsCommand)
        {
            // Each setting entry calls one static SettingsMenus method.
            SettingsMenus.showDistanceUnits();
        }
        else if (command == internetUsageCommand)
        {
            SettingsMenus.showInternetUsage();
        }
        else if (command == backlightModeCommand)
        {
            SettingsMenus.showBacklightStatus();
        }
        else if(command == autoconnectCommand)
        {
            SettingsMenus.showGpsAutoconnect();
        }
        else if(command == voiceInstructionsCommand)
        {
            SettingsMenus.showVoiceInstructions();
        }
        else if(command == mapFolderCommand)
        {
            SettingsMenus.showMapFolderSetting();
        }

        else if(command == forcedGpsAddressCommand)
        {
            // The Forced GPS Address entry calls showGpsDevice, and Compass Mode below calls
            // showCompassDampening, so labels and method names do not always match.
            SettingsMenus.showGpsDevice();
        }
        else if(command == poiImgFolderCommand)
        {
            SettingsMenus.showFolderChooser();
        }
        else if(command == trackutSettingsCommand)
        {
            SettingsMenus.showTrackutSettings();
        }
        else if(command == teleAtlasSettingsCommand)
        {
            SettingsMenus.showTeleAtlasSettings();
        }
        else if(command == compassModeCommand)
        {
            SettingsMenus.showCompassDampening();
        }
        else if(command == photoCaptureCommand)
        {
            SettingsMenus.showPhotoCapture();
        }
        else if(command == aboutCommand)
        {
            SettingsMenus.showAbout();
        }
        else if(command == gpsModeCommand)
        {
            SettingsMenus.showGpsMode();
        }
        else if(command == caloriesCommand)
        {
            ApplicationController.showScreen(43);
        }
        else if(command == sendRcvTraceCommand)
        {
            // Status mode is shown with the stored GPS timeout before the sync starts.
            ApplicationController.showStatusMode( settings.gpsTimeout);
            traceSync.syncAll();
        }
        else if(command == rcvCategoriesCommand)
        {
            // Same order as the branch above, here starting the category fetch on traceSync.
            ApplicationController.showStatusMode(settings.gpsTimeout);
            traceSync.fetchCategoriesAsync();
        }
        else if(command == menuStyleCommand)
        {
            SettingsMenus.showMenuStyle();
        }
        else if(command == proxySettingsCommand)
        {
            SettingsMenus.showProxySettings();
        }
        else if (command == exitCommand)
        {
            // Exit is the only branch that ends the application.
            ApplicationController.shutdown();
        }
        else if(command == wikimapiaPoiCommand)
        {
            SettingsMenus.showWikiMapiaPoi();
        }
        else if(command == trackutFriendsCommand)
        {
            SettingsMenus.showTrackutStatus();
        }
        else if(command == setTracePrecisionCommand)
        {
            SettingsMenus.showTracePrecision();
        }
        else if(command == mapProviderCommand)
        {
            SettingsMenus.showMapProvider();
        }
        else if(command == globalSettingsCommand)
        {
            SettingsMenus.showGlobalSettings();
        }        
        else if(command == updateUrlCommand)
        {
            SettingsMenus.updateMapUrl();
        }

        else if(command == mapDisplayCommand)
        {
            SettingsMenus.showMapTiles();
        }
        else if(command == updateCommand)
        {
            // Checking for updates goes to ApplicationController, separate from Update URL, which
            // only calls SettingsMenus.updateMapUrl.
            ApplicationController.checkForUpdates();
        }
    }

    /**
     * Draws nothing itself.
     */
    public final void paint(Graphics g)
    {
    }
}
