package lorralor;

import com.lorralor.gps.GPS;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ApplicationController {

    private static GPS gps = null;

    private static MapCanvas mapScreen = null;

    private static StatusForm statusScreen = null;

    private static CoordinateMenu navigateReportScreen = null;

    private static BackCommandScreen satellitesScreen = null;

    public static GpsFix currentPosition;

    public static SearchForm localSearchScreen = null;

    public static AddressSearchForm routeScreen = null;

    public static UpdateForm gpsStatusScreen = null;

    private static ResetForm tripDetailsScreen = null;

    private static SettingsForm altitudeScreen = null;

    private static ResetMenuForm speedStatsScreen = null;

    private static SessionScreen recordsScreen = null;

    private static PoiScreen compassScreen = null;

    private static ActivateScreen settingsScreen = null;

    private static SuccessSplash helpScreen = null;

    private static GpsBannerCanvas gpsWatchScreen = null;

    private static FailureSplash aboutScreen = null;

    public static ConnectivityEngine connection = new ConnectivityEngine();

    public static ResourceLoader dataStore;

    public static boolean connected;

    public static MainCanvas rootMenu;

    private static ConnectionListener locationListener;

    private static FriendSelectScreen routeOptionsScreen = null;

    public static PlaceMark[] friendPlacemarks = null;

    public static void init(GPS m) {
        gps = m;
        statusScreen = new StatusForm();
        connected = false;
        dataStore = new ResourceLoader();
        dataStore.loadDefaultImages();
    }

    public static void showMessage(String msg) {
        System.out
                .println("com.lorralor.gpsplus.utils.ApplicationController:informMessage():"
                        + "GPS::informMessage :"
                        + msg);
        Alert informer = new Alert("Message", msg, null, AlertType.ERROR);
        informer.setTimeout(Alert.FOREVER);
        Display.getDisplay(gps).setCurrent(informer);
    }

    public static void showScreen(Displayable d) {
        Display.getDisplay(gps).setCurrent(d);
    }

    public static void showScreen(int id) {
        PersistentData settings = PersistentData.getInstance();
        // the status screen and 0 do not replace the remembered screen
        if ((id != 21) && (id != 0)) {
            settings.gpsTimeout = id;
        }
        switch (id) {
            case 100:
                if (routeScreen == null) {
                    routeScreen = new AddressSearchForm();
                    routeScreen.resetAddressField();
                }
                showScreen(routeScreen);
                break;
            case 98:
                if (localSearchScreen == null) {
                    localSearchScreen = new SearchForm();
                    localSearchScreen.setTitle("VGPS-LocalSearch");
                }
                localSearchScreen.createItems();
                localSearchScreen.rebuild();
                break;
            case 38:
                if (gpsWatchScreen == null) {
                    gpsWatchScreen = new GpsBannerCanvas();
                    gpsWatchScreen.setTitle("GPSWatch");
                }
                showScreen(gpsWatchScreen);
                break;
            case 4:
                if (mapScreen == null) {
                    mapScreen = new TiledMapCanvas();
                    mapScreen.setTitle("GPSW - Map");
                }
                mapScreen.removeTraceCommands();
                mapScreen.addTraceCommands();
                mapScreen.getCommandList().setSelectedIndex(-1);
                showScreen(mapScreen);
                break;
            case 21:
                showScreen(statusScreen);
                break;
            case 16:
                if (compassScreen == null) {
                    compassScreen = new CompassScreen();
                    compassScreen.setTitle("GPSW - Compass");
                }
                showScreen(compassScreen);
                break;
            case 18:
                if (tripDetailsScreen == null) {
                    tripDetailsScreen = new DistanceScreen();
                    tripDetailsScreen.setTitle("GPSW - Trip Details");
                }
                showScreen(tripDetailsScreen);
                break;
            case 11:
                if (satellitesScreen == null) {
                    satellitesScreen = new CompassCanvas();
                    satellitesScreen.setTitle("GPSW - Satellites");
                }
                showScreen(satellitesScreen);
                break;
            case 14:
                if (speedStatsScreen == null) {
                    speedStatsScreen = new SpeedPanel();
                    speedStatsScreen.setTitle("GPSW - Speed Statistics");
                }
                showScreen(speedStatsScreen);
                break;
            case 5:
                if (altitudeScreen == null) {
                    altitudeScreen = new ElevationProfile();
                    altitudeScreen.setTitle("GPSW - Altitude Report");
                }
                showScreen(altitudeScreen);
                break;
            case 1:
                if (navigateReportScreen == null) {
                    navigateReportScreen = new PositionDisplay();
                    navigateReportScreen.setTitle("GPSW - Navigate Report");
                }
                showScreen(navigateReportScreen);
                break;
            case 43:
                if (recordsScreen == null) {
                    recordsScreen = new TrackStatsScreen();
                }
                showScreen(recordsScreen);
                break;
            case 1234:
                gpsStatusScreen = new UpdateForm(4);
                showScreen(gpsStatusScreen);
                break;
            case 96:
                if (aboutScreen == null) {
                    aboutScreen = new FailureSplash();
                }
                showScreen(aboutScreen);
                break;
            case 86:
                if (helpScreen == null) {
                    helpScreen = new SuccessSplash();
                }
                showScreen(helpScreen);
                break;
            case 55:
                if (settingsScreen == null) {
                    settingsScreen = new ActivateScreen();
                }
                showScreen(settingsScreen);
                break;
            case 101:
                routeOptionsScreen = new FriendSelectScreen();
                showScreen(routeOptionsScreen);
                break;
            default:
                break;
        }

    }

    public static void showStatusMode(int previous) {
        statusScreen.clearLines();
        statusScreen.previousScreen = previous;
        ApplicationController.showScreen(21);
    }

    public static void refreshReport2() {
        PersistentData settings = PersistentData.getInstance();
        try {
            Displayable canvas = Display.getDisplay(gps).getCurrent();
            if (canvas.getTitle() == null
                    || canvas.getTitle().startsWith("GPSW")) {
                // the map needs no repaint while the position is unchanged
                if (settings.gpsTimeout == 4
                        && StaticLocation.previousFix.getPosition().getLatitude() == StaticLocation.currentFix
                        .getPosition().getLatitude() && StaticLocation.previousFix.getPosition().getLongitude() == StaticLocation.currentFix
                        .getPosition().getLongitude()) {
                    return;
                }
                if (canvas instanceof Canvas) {
                    Canvas c = (Canvas) canvas;
                    c.repaint();
                }
            }
        } catch (ClassCastException e) {
            System.out
                    .println("ERROR:com.lorralor.gpsplus.ui.utils.ApplicationController:refreshReport():Exception:"
                            + e);
        }
    }

    public static void showStatusMessage(String msg) {
        statusScreen.addLine(msg);
    }

    public static void refreshMapAndRoute() {
        if (mapScreen != null) {
            mapScreen.saveTileCache();
            mapScreen.routeView.resetRouting();
        }
        TracePointStore logStore = TracePointStore.getInstance();
        logStore.saveTraces();

        PersistentData settings = PersistentData.getInstance();
        settings.storeAllWayPoints();
        settings.storePersistentData2();
        settings.wikimapiaVisible = false;
    }

    public static ConnectivityEngine getConnection() {
        return connection;
    }

    public static void shutdown() {
        GPS.shutdown();
        ((MIDlet) gps).notifyDestroyed();
    }

    public static void refreshMap() {
        mapScreen.clearTileCache();
    }

    public static Display getDisplay() {
        return Display.getDisplay(gps);
    }

    public static void startConnection() {
        PersistentData settings = PersistentData.getInstance();
        if (connected) {
            showMessage("  Already Connected !!!");
            return;
        }
        System.out.println(settings.gpsTimeout);
        ApplicationController.showStatusMode(settings.gpsTimeout);

        if (locationListener == null) {
            locationListener = new ConnectionListener();
            connection.listener = locationListener;
        }
        connection.establishConnection();
    }

    public static void showRoute(Vector pointsPlanned) {
        if (mapScreen != null) {
            ((TiledMapCanvas) mapScreen).autoPanAndZoom(pointsPlanned);
        }
    }

    public static TileManager getMapRoute() {
        if (mapScreen != null) {
            return (((TiledMapCanvas) mapScreen).tileManager);
        }
        return null;
    }

    public static void checkForUpdates() {
        ApplicationController.showScreen(1234);
    }
}
