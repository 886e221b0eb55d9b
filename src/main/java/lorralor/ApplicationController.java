/*
 * Acts as the static hub of the application. It holds the GPS MIDlet, the shared connection engine
 * and resource loader, and a set of screens. Most screens are created on first request and then
 * reused. showScreen(int) turns a numeric id into a screen and remembers the id in
 * PersistentData.gpsTimeout. startConnection and refreshReport read that id back, the first to
 * return from the status screen and the second to detect the map. init must run first, because
 * showMessage, the screen methods and refreshReport all depend on the gps and statusScreen it
 * sets.
 */
package lorralor;

import com.lorralor.gps.GPS;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ApplicationController {

    /**
     * The MIDlet whose Display shows every screen and which shutdown destroys; it stays null until
     * init runs.
     */
    private static GPS gps = null;

    private static MapCanvas mapScreen = null;

    private static StatusForm statusScreen = null;

    private static CoordinateMenu navigateReportScreen = null;

    private static BackCommandScreen satellitesScreen = null;

    public static GpsFix currentPosition;

    public static SearchForm localSearchScreen = null;

    public static AddressSearchForm addressSearchScreen = null;

    public static UpdateForm updateScreen = null;

    private static ResetForm tripDetailsScreen = null;

    private static SettingsForm altitudeScreen = null;

    private static ResetMenuForm speedStatsScreen = null;

    private static SessionScreen caloriesScreen = null;

    private static PoiScreen compassScreen = null;

    private static ActivateScreen activateScreen = null;

    private static SuccessSplash activationSuccessScreen = null;

    private static GpsBannerCanvas gpsWatchScreen = null;

    private static FailureSplash activationFailureScreen = null;

    /**
     * Created when the class loads; startConnection attaches the listener to it before connecting.
     */
    public static ConnectivityEngine connection = new ConnectivityEngine();

    public static ResourceLoader dataStore;

    /**
     * Set to true by ConnectionListener when the first data arrives; while it is true,
     * startConnection refuses to connect again.
     */
    public static boolean connected;

    public static MainCanvas rootMenu;

    private static ConnectionListener locationListener;

    private static FriendSelectScreen friendsScreen = null;

    public static PlaceMark[] friendPlacemarks = null;

    /**
     * Must be called before any method that touches the display or the status screen, since those
     * read gps and statusScreen.
     */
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
        // With FOREVER the alert stays on screen until the user dismisses it, instead of timing
        // out.
        informer.setTimeout(Alert.FOREVER);
        Display.getDisplay(gps).setCurrent(informer);
    }

    public static void showScreen(Displayable d) {
        Display.getDisplay(gps).setCurrent(d);
    }

    /**
     * Maps a numeric id to a screen, creating that screen with its title on first use. For
     * example, showScreen(16) stores 16 as the remembered screen, builds the CompassScreen once,
     * and shows it. An id with no case is still stored but changes nothing on screen. Ids 1234 and
     * 101 build a new form on every call instead of reusing one.
     */
    public static void showScreen(int id) {
        PersistentData settings = PersistentData.getInstance();
        // the status screen and 0 do not replace the remembered screen
        if ((id != 21) && (id != 0)) {
            // The remembered id is what startConnection passes to the status screen as its return
            // target. refreshReport also checks it for 4, the map.
            settings.gpsTimeout = id;
        }
        switch (id) {
            case 100:
                if (addressSearchScreen == null) {
                    addressSearchScreen = new AddressSearchForm();
                    addressSearchScreen.resetAddressField();
                }
                showScreen(addressSearchScreen);
                break;
            case 98:
                if (localSearchScreen == null) {
                    localSearchScreen = new SearchForm();
                    localSearchScreen.setTitle("VGPS-LocalSearch");
                }
                // Unlike the cached screens, the local search form has its items recreated and
                // rebuilt on every visit. This case makes no showScreen call of its own.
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
                // Removing the trace commands before adding them means each visit starts from the
                // same command set. The selection is then cleared to -1.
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
                if (caloriesScreen == null) {
                    caloriesScreen = new TrackStatsScreen();
                }
                showScreen(caloriesScreen);
                break;
            case 1234:
                updateScreen = new UpdateForm(4);
                showScreen(updateScreen);
                break;
            case 96:
                if (activationFailureScreen == null) {
                    activationFailureScreen = new FailureSplash();
                }
                showScreen(activationFailureScreen);
                break;
            case 86:
                if (activationSuccessScreen == null) {
                    activationSuccessScreen = new SuccessSplash();
                }
                showScreen(activationSuccessScreen);
                break;
            case 55:
                if (activateScreen == null) {
                    activateScreen = new ActivateScreen();
                }
                showScreen(activateScreen);
                break;
            case 101:
                friendsScreen = new FriendSelectScreen();
                showScreen(friendsScreen);
                break;
            default:
                break;
        }

    }

    /**
     * Clears old status lines and records the screen to return to. It then shows id 21, which
     * showScreen does not remember, so the stored previous id survives.
     */
    public static void showStatusMode(int previous) {
        statusScreen.clearLines();
        statusScreen.previousScreen = previous;
        ApplicationController.showScreen(21);
    }

    /**
     * Runs on every GPS update. It only repaints when the current screen is untitled or titled
     * "GPSW…", a prefix that also covers "GPSWatch". Lists and forms are skipped because only a
     * Canvas is repainted. When the remembered screen is the map (4) and the latitude and
     * longitude match the previous fix exactly, no repaint happens. This check requires
     * StaticLocation.previousFix and currentFix to be non-null.
     */
    public static void refreshReport() {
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

    /**
     * Saves state: tile cache and routing reset only if the map was ever created, then traces,
     * waypoints and settings. wikimapiaVisible is cleared after the settings are stored.
     */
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
        // The static GPS.shutdown runs first; notifyDestroyed then tells the platform the MIDlet
        // has ended.
        GPS.shutdown();
        gps.notifyDestroyed();
    }

    /**
     * Requires the map screen to exist, meaning id 4 has been shown at least once.
     */
    public static void refreshMap() {
        mapScreen.clearTileCache();
    }

    public static Display getDisplay() {
        return Display.getDisplay(gps);
    }

    /**
     * Shows the status screen with the remembered screen as its return target. It creates the
     * ConnectionListener only once and hands it to the engine before establishing the connection.
     */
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

    /**
     * Does nothing until the map has been created. The cast holds because showScreen only ever
     * assigns a TiledMapCanvas to mapScreen.
     */
    public static void showRoute(Vector pointsPlanned) {
        if (mapScreen != null) {
            ((TiledMapCanvas) mapScreen).autoPanAndZoom(pointsPlanned);
        }
    }

    /**
     * Returns null until the map screen has been shown once.
     */
    public static TileManager getTileManager() {
        if (mapScreen != null) {
            return (((TiledMapCanvas) mapScreen).tileManager);
        }
        return null;
    }

    public static void checkForUpdates() {
        ApplicationController.showScreen(1234);
    }
}
