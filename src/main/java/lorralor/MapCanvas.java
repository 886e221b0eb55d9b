/*
 * Interactive map screen that turns touch, key and menu input into panning, zooming, POI selection
 * and route building, leaving tile drawing and storage to subclasses through getCenter,
 * saveTileCache, clearTileCache and savePoi. A press records where a gesture starts,
 * pointerDragged marks it as a drag, and pointerReleased then picks between the zoom buttons, the
 * zoom slider and a pan. Route building is driven by the static mode: 0 lets the user pick source
 * and destination, 1 starts from the GPS fix, and -1 ignores route input. Waypoints collect in
 * order until a finishing point hands them to routeView. Several handlers end by copying
 * getCenter() into settings.mapCenter.
 */
package lorralor;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Main mapping screen.
 */
public abstract class MapCanvas extends AbstractCanvasForm
{
    /**
     * Time in milliseconds of the previous pointer press; pointerPressed compares against it to
     * detect a double tap within 500 ms.
     */
    private long lastPressTime = 0;

    public Command zoomInCommand = new Command("Zoom In", Command.ITEM, 111);
    public Command zoomOutCommand = new Command("Zoom Out", Command.ITEM, 111);
    public Command locateCommand = new Command("Current Location", Command.ITEM, 111);
    public Command capturePoiCommand = new Command("Capture POI", Command.ITEM, 111);
    /**
     * The toggle and trace-start commands are built by addTraceCommands, which bakes the current
     * setting into each label, so they are replaced rather than reused whenever a setting flips.
     */
    public Command poiToggleCommand = null;
    public Command traceToggleCommand = null;
    public Command chooseTraceCommand = new Command("Choose Active Trace", Command.ITEM, 111);
    public Command traceStartCommand = null;

    // degrees per screen pixel, vertical and horizontal
    public double degPerPixelY = 0, degPerPixelX = 0;

    /**
     * Position of the last press; pointerReleased tests this, not the release point, to decide
     * which on-screen control the gesture began on.
     */
    private int pressX = 0, pressY = 0;
    private int dragX = 0, dragY = 0;
    /**
     * Set by pointerDragged only when the command menu has no selected item, and cleared at every
     * release.
     */
    private boolean dragging = false;
    public boolean needsRedraw = true;
    /**
     * Centre, altitude and time are snapshotted when Capture POI is chosen, before the category
     * picker opens.
     */
    public GpsFix capturePosition;

    private Command directionsCommand = new Command("Directions", Command.ITEM, 111);
    private Command guidedDirectionsCommand = new Command("Guided Directions", Command.ITEM, 111);
    private Command viewDirectionsCommand = new Command("View Directions", Command.ITEM, 111);

    private Command localSearchCommand = new Command("Local Search", Command.ITEM, 111);
    private Command addressSearchCommand = new Command("Address Search", Command.ITEM, 111);

    /**
     * Route-building mode shared by all instances: 0 after View Directions, 1 after Guided
     * Directions, -1 after Capture POI or starting a trace; at -1 double taps and keys 7 and 9 add
     * no waypoints.
     */
    public static int mode = -1;
    public int sliderLength = 0;
    public float captureAltitude;

    public Date captureTime;

    /**
     * newZoom is the level worked out by the slider gesture and written to settings.zoomLevel;
     * zoomLevel is the level read when the gesture began.
     */
    public int newZoom = 0;
    public int zoomLevel = 0;
    // current pan offsets
    public int panX, panY;

    /**
     * Pixels moved per pan key event: 5% of the screen width, e.g. 12 on a 240-pixel-wide screen,
     * multiplied by keyRepeatCount.
     */
    private int panStep;
    /**
     * Grows by one per repeat event up to 6 and drops back to 1 on a fresh press.
     */
    private int keyRepeatCount = 1;

    public abstract GpsFix getCenter();

    public abstract void saveTileCache();

    public abstract void savePoi(String name, String description, Date date, boolean isPublic, String category, String subcategory);

    public Vector waypoints;
    public Navigator routeView;
    /**
     * Pan offsets saved with the first route point and restored once routing starts, so the view
     * returns to where the route began.
     */
    public int anchorX, anchorY;

    public boolean searchSuppressed;
    /**
     * TileRef entries whose x and y are tested against taps in pointerPressed; each owner is the
     * POI toggled on a hit.
     */
    public Vector hitTargets;
    public Vector selectedPois;

    public Image zoomBarImage = null;
    public boolean zoomChanged = false;

    private boolean fullScreen = true;

    public MapCanvas()
    {
        new Command("Trackut Friends", Command.ITEM, 111);
        String[] items = { "       Google Maps",
                "       Google Satellite Maps",
                "       Virtual Earth Maps", "       Yahoo Maps" };
        routeView = new Navigator(this.getWidth(), this.getHeight());
        waypoints = new Vector();
        hitTargets = new Vector();
        selectedPois = new Vector();
        // Seeds the shared current position and the saved map centre from the subclass's centre
        // before any input arrives.
        ApplicationController.currentPosition = getCenter();
        settings.mapCenter.x = getCenter().x;
        settings.mapCenter.y = getCenter().y;
        inputHandler.addCommandAfter(zoomInCommand, null, 11);
        inputHandler.addCommandAfter(zoomOutCommand, null, 11);
        inputHandler.addCommandAfter(locateCommand, null, 11);
        inputHandler.addCommandAfter(capturePoiCommand, null, 11);
        inputHandler.addCommandAfter(directionsCommand, null, 11);
        // These two get directionsCommand instead of null as the second argument, placing them
        // relative to the Directions entry.
        inputHandler.addCommandAfter(guidedDirectionsCommand, directionsCommand, 11);
        inputHandler.addCommandAfter(viewDirectionsCommand, directionsCommand, 11);

        inputHandler.addCommandAfter(localSearchCommand, null, 11);
        inputHandler.addCommandAfter(addressSearchCommand, null, 11);

        inputHandler.addCommandAfter(chooseTraceCommand, null, 11);

        // Trace-related commands go through addTraceCommands so their labels match the current
        // settings.
        addTraceCommands();

        // The two contentWidth terms cancel, so this is 69 until the slider gesture recomputes it
        // from the screen width.
        sliderLength = contentWidth - 20 - (contentWidth - 89);
        // If a resource fails to load, the exception is printed, zoomBarImage may stay null and
        // construction carries on.
        try
        {
            Image.createImage("/gps/plusicon.png");
            Image.createImage("/gps/minusicon.png");
            zoomBarImage = Image.createImage("/gps/zoombar.png");

        }
        catch (Exception e)
        {
            System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.LocateOnMapForm:LocateOnMapForm():Exception:" + e);
        }

        setFullScreenMode(fullScreen);
        // Computed after switching to full screen, so getWidth() reflects the full-screen canvas.
        panStep = this.getWidth() * 5 / 100;

    }

    /**
     * Removes the three trace-related commands from both the menu handler and the canvas; call
     * this before addTraceCommands so stale labels do not stay listed.
     */
    public final void removeTraceCommands()
    {
        inputHandler.removeCommand(poiToggleCommand);
        inputHandler.removeCommand(traceToggleCommand);
        inputHandler.removeCommand(traceStartCommand);

        this.removeCommand(poiToggleCommand);
        this.removeCommand(traceToggleCommand);
        this.removeCommand(traceStartCommand);

    }

    public final void addTraceCommands()
    {
        // Each label names the action a tap would perform, e.g. with POIs visible the command
        // reads "POI Hide".
        poiToggleCommand = new Command("POI " + (settings.poisVisible ? "Hide" : "Show"), Command.ITEM, 111);
        traceToggleCommand = new Command("Trace " + (settings.traceVisible ? "Hide" : "Show"), Command.ITEM, 111);
        traceStartCommand = new Command("Trace " + (settings.tracing ? "Stop" : "Start"), Command.ITEM, 111);
        inputHandler.addCommandAfter(poiToggleCommand, null, 11);
        inputHandler.addCommandAfter(traceToggleCommand, null, 11);
        inputHandler.addCommandAfter(traceStartCommand, null, 11);
    }

    public void pointerPressed(int x, int y)
    {
        // The menu gets the press first; map gestures only see presses it declines.
        if (inputHandler.handlePointerPressed(x, y))
        {
            return;
        }
        Date now = new Date();
        // a second tap within 500 ms places a route point at the tapped spot
        if ((now.getTime() - lastPressTime) <= 500)
        {
            // In guided mode the start already comes from the GPS fix, so one double tap sets the
            // destination and starts routing.
            if ((mode == 1) && !routeView.routing)
            {
                // The tap's offset from the screen centre is scaled by degrees per pixel: on a
                // 320-pixel-high screen a tap at y 200 is 40 pixels off centre, so with
                // degPerPixelY 0.0001 latitude shifts by 0.004.
                addWaypoint(getCenter().y + (y - this.getHeight() / 2) * degPerPixelY, getCenter().x + (x - this.getWidth() / 2) * degPerPixelX, true);
                routeView.startRouting(waypoints);
                panX = anchorX;
                panY = anchorY;
            }
            else if ((mode == 0) && !routeView.routing)
            {
                // In manual mode the first double tap sets the source and the second the
                // destination, then routing starts; with two or more points a double tap adds
                // nothing.
                if (waypoints.size() == 0)
                {
                    addWaypoint(getCenter().y + (y - this.getHeight() / 2) * degPerPixelY, getCenter().x + (x - this.getWidth() / 2) * degPerPixelX, false);
                }
                else if (waypoints.size() == 1)
                {
                    addWaypoint(getCenter().y + (y - this.getHeight() / 2) * degPerPixelY, getCenter().x + (x - this.getWidth() / 2) * degPerPixelX, true);
                    routeView.startRouting(waypoints);
                    panX = anchorX;
                    panY = anchorY;
                }
            }
        }
        // Stored on every press, so a third quick tap also counts as a double tap.
        lastPressTime = now.getTime();
        pressX = x;
        pressY = y;
        boolean needsRepaint = false;
        Enumeration iter = hitTargets.elements();
        while (iter.hasMoreElements())
        {
            TileRef tileRef = (TileRef) iter.nextElement();
            // A tap hits when it lies from 1 pixel before to 17 pixels after the target's x and y,
            // e.g. a target at x 100 is hit for x 99 to 117; every target hit is toggled, not just
            // the first.
            if (((tileRef.x - x) < 2) && ((x - tileRef.x) < 18) && ((tileRef.y - y) < 2) && ((y - tileRef.y) < 18))
            {
                toggleSelectedPoi(tileRef.owner);
                needsRepaint = true;
            }
        }
        if (needsRepaint)
        {
            repaint();
        }
    }

    /**
     * Looks for an existing selection with the same name, ignoring case; with no match the
     * selection is replaced by poi alone, otherwise poi is removed through Vector.removeElement,
     * which compares with equals.
     */
    public final void toggleSelectedPoi(PointOfInterest poi)
    {
        boolean removed = false;
        for (int i = 0; i < selectedPois.size(); i++)
        {
            PointOfInterest t = (PointOfInterest) selectedPois.elementAt(i);
            if (t.name.equalsIgnoreCase(poi.name))
            {
                removed = true;
            }
        }
        if (removed)
        {
            selectedPois.removeElement(poi);
        }
        else
        {
            selectedPois.removeAllElements();
            selectedPois.addElement(poi);
        }
    }

    public void pointerDragged(int x, int y)
    {
        super.pointerDragged(x, y);
        if (inputHandler.handlePointerDragged(x, y))
        {
            return;
        }
        if (inputHandler.getSelectedIndex() == -1)
        {
            dragging = true;
        }
        else
        {
            dragging = false;
        }

    }

    public void pointerReleased(int x, int y)
    {
        // Zoom-in button: x strictly between contentWidth-20 and contentWidth-6, and y between 4%
        // and 12% of the height from the top; on a 240-wide screen that is x 221 to 233.
        if (pressX > this.contentWidth - 20 && pressX < this.contentWidth - 6 && pressY > this.contentHeight - (this.contentHeight * 96 / 100) && pressY < this.contentHeight - (this.contentHeight * 88 / 100))
        {
            zoomIn();
        }
        // The zoom-out button shares that band but spans contentWidth-80 to contentWidth-66, e.g.
        // x 161 to 173 on a 240-wide screen.
        if (pressX > this.contentWidth - 80 && pressX < this.contentWidth - 66 && pressY > this.contentHeight - (this.contentHeight * 96 / 100) && pressY < this.contentHeight - (this.contentHeight * 88 / 100))
        {
            zoomOut();
        }

        if (dragging)
        {
            dragX = x;
            dragY = y;
            // A drag that begins on the slider (from 37% to 8% of the width back from the right
            // edge, and 6% to 10% of the height from the top) changes zoom instead of panning.
            if (pressX > this.contentWidth - (this.contentWidth * 37 / 100) && pressX < this.contentWidth - (this.contentWidth * 8 / 100) && pressY > this.contentHeight - (this.contentHeight * 94 / 100) && pressY < this.contentHeight - (this.contentHeight * 90 / 100))
            {
                zoomLevel = settings.zoomLevel;
                // Slider span in pixels: on a 240-wide screen 240-19-152 gives 69.
                sliderLength = this.contentWidth - (this.contentWidth * 8 / 100) - (this.contentWidth - (this.contentWidth * 37 / 100));

                if (pressX < dragX && zoomLevel > 1)
                {
                    int step = 0;
                    step = (dragX - pressX);
                    // Drag distance maps onto the 15 levels: 46 pixels right on a 69-pixel slider
                    // gives 46*15/69 = 10 levels lower, clamped at 1, so from level 8 it ends at
                    // 1.
                    step = (step * 15) / sliderLength;
                    if (zoomLevel > step)
                    {
                        newZoom = zoomLevel - step;
                    }
                    else
                    {
                        newZoom = 1;
                    }
                    needsRedraw = true;
                    settings.zoomLevel = newZoom;

                }
                // Dragging left raises the level on the same scale, capped at 15.
                if (dragX < pressX && zoomLevel < 15)
                {
                    int step = 0;
                    step = (pressX - dragX);
                    step = (step * 15) / sliderLength;
                    if ((step + zoomLevel) < 15)
                    {
                        newZoom = zoomLevel + step;
                    }
                    else
                    {
                        newZoom = 15;
                    }
                    needsRedraw = true;
                    settings.zoomLevel = newZoom;
                }
            }
            else
            {
                // The pan moves opposite to the drag: dragging 30 pixels right lowers panX by 30,
                // the same direction the left key pans.
                panX = panX + (pressX - dragX);
                panY = panY + (pressY - dragY);
            }
        }
        dragging = false;
        repaint();
    }

    /**
     * Dispatches menu commands by identity; every branch except a refused trace start reaches the
     * final repaint.
     */
    public final void onCommand(Command c)
    {
        if (c == zoomInCommand)
        {
            zoomIn();
            repaint();
        }
        else if (c == zoomOutCommand)
        {
            zoomOut();
            repaint();
        }
        else if (c == locateCommand)
        {
            resetPan();
        }
        else if (c == capturePoiCommand)
        {
            MapCanvas.setMode(-1);
            capturePosition = getCenter();
            captureAltitude = getGpsData().getPosition().getAltitude();
            captureTime = new Date();
            new PoiCaptureTask(this, CategoryDataHandler.MODE_POINT, 4).showCategories();

        }
        else if (c == traceStartCommand)
        {
            // Only starting a trace needs a GPS connection; stopping one is always allowed.
            if (!settings.tracing && !ApplicationController.connected)
            {
                ApplicationController.showMessage("Trace cannot be started without connecting to GPS!");
                return;
            }
            // After the toggle the trace command is rebuilt so its label shows the new state, and
            // a trace that has just stopped goes on to category and details entry.
            settings.toggleTracing();
            removeTraceCommands();
            addTraceCommands();
            if (!settings.tracing)
            {
                ApplicationController.currentPosition = getCenter();
                new TraceDetailsTask(this, CategoryDataHandler.MODE_TRACE, 4).showCategories();
            }
            else
            {
                // Starting a trace leaves route-building mode and discards any route in progress.
                MapCanvas.setMode(-1);
                routeView.resetRouting();

            }
            removeTraceCommands();
            addTraceCommands();

        }
        else if (c == poiToggleCommand)
        {
            settings.togglePois();
            removeTraceCommands();
            addTraceCommands();
            repaint();
        }
        else if (c == traceToggleCommand)
        {
            settings.toggleTraceVisible();
            removeTraceCommands();
            addTraceCommands();
            repaint();
        }
        else if (c == chooseTraceCommand)
        {
            new OptionsForm(0, 4);
        }
        else if (c == viewDirectionsCommand)
        {
            // View Directions resets routing, enters mode 0, stops any running trace and clears
            // old waypoints; device type 9 gets a double-tap hint, other devices a keys 7 and 9
            // hint.
            routeView.resetRouting();
            MapCanvas.setMode(0);
            if (settings.tracing)
            {
                settings.toggleTracing();
            }
            this.setTitle("GPSW-Direction Search");
            waypoints.removeAllElements();
            if (DeviceProfile.deviceType == 9)
                ApplicationController.showMessage("Double Click to select the source and double click again to select the destination and get the route.");
            else
                ApplicationController.showMessage("Press 7 to select the source and intermediate points and press 9 to select the destination and get the route.");
        }
        else if (c == guidedDirectionsCommand)
        {
            // Guided mode needs visible traces and a fix with coordinates; the fix becomes the
            // first waypoint, so only a destination is left to pick.
            if (settings.traceVisible && StaticLocation.currentFix.hasCoordinates())
            {
                routeView.resetRouting();
                MapCanvas.setMode(1);
                if (settings.tracing)
                {
                    settings.toggleTracing();
                }
                this.setTitle("GPSW-Direction Search");
                waypoints.removeAllElements();
                if (DeviceProfile.deviceType == 9)
                    ApplicationController.showMessage("Double Click to select the destination and get the route.");
                else
                    ApplicationController.showMessage("Press 9 to select the destination and get the route.");
                addWaypoint(StaticLocation.currentFix.getPosition().getLatitude(), StaticLocation.currentFix.getPosition().getLongitude(), false);
            }
            else
                ApplicationController.showMessage("GPS is not connected. This feature cannot be used without GPS.");

        }
        else if (c == localSearchCommand)
        {
            searchSuppressed = false;
            ApplicationController.showScreen(98);
        }
        else if (c == addressSearchCommand)
        {
            searchSuppressed = false;
            ApplicationController.showScreen(100);
        }
        else if (c == Commands.menuBackCommand || c == Commands.backCommand)
        {
            // Both back commands return to screen 0.
            ApplicationController.showScreen(0);
        }
        repaint();
    }

    public abstract void clearTileCache();

    public void keyRepeated(int keyCode)
    {
        // The flag tells keyPressed to keep rather than reset keyRepeatCount; by the fifth repeat
        // it reaches 6, so each event pans 72 pixels when panStep is 12.
        repeatingKey = true;
        if (keyRepeatCount < 6)
            keyRepeatCount++;
        keyPressed(keyCode);
        repeatingKey = false;
    }

    private boolean repeatingKey = false;

    public void keyPressed(int keyCode)
    {
        // Keys the menu consumes never reach the map.
        if (inputHandler.handleKey(keyCode))
        {
            return;
        }
        if (!repeatingKey)
            keyRepeatCount = 1;
        // Each direction accepts the lcdui key, the number-pad key and two further raw codes.
        if (keyCode == KeyCodes.keyRight || keyCode == Canvas.KEY_NUM6 || keyCode == 103 || keyCode == 39)
        {
            panX += (panStep * keyRepeatCount);
        }
        else if (keyCode == KeyCodes.keyLeft || keyCode == Canvas.KEY_NUM4 || keyCode == 100 || keyCode == 37)
        {
            panX -= (panStep * keyRepeatCount);
        }
        else if (keyCode == KeyCodes.keyUp || keyCode == Canvas.KEY_NUM2 || keyCode == 114 || keyCode == 38)
        {
            panY -= (panStep * keyRepeatCount);
        }
        else if (keyCode == KeyCodes.keyDown || keyCode == Canvas.KEY_NUM8 || keyCode == 99 || keyCode == 40)
        {
            panY += (panStep * keyRepeatCount);
        }
        else if (keyCode == KeyCodes.keySelect || keyCode == Canvas.KEY_NUM5 || keyCode == 102 || keyCode == 10)
        {
            // Select or 5 zooms in, and 0 zooms out.
            zoomIn();
        }
        else if (keyCode == Canvas.KEY_NUM0)
        {
            zoomOut();
        }
        else if (keyCode == Canvas.KEY_NUM7)
        {
            // Key 7 adds the current centre as a source or intermediate point while a route is
            // being built.
            if (((mode == 1) || (mode == 0)) && !routeView.routing)
            {

                addWaypoint(getCenter().y, getCenter().x, false);

            }
        }
        else if (keyCode == Canvas.KEY_NUM9)
        {
            if (((mode == 1) || (mode == 0)) && !routeView.routing)
            {
                // Key 9 ends the route at the centre; with no points yet, the last latitude and
                // longitude saved in settings become the start.
                if (waypoints.size() < 1)
                    addWaypoint(settings.lastLatitude, settings.lastLongitude, false);

                addWaypoint(getCenter().y, getCenter().x, true);
                routeView.startRouting(waypoints);
                panX = anchorX;
                panY = anchorY;

            }
        }
        else if (keyCode == Canvas.KEY_STAR)
        {
            // The canvas size changes with full-screen mode, so routeView is resized to match.
            fullScreen = !fullScreen;
            setFullScreenMode(fullScreen);
            routeView.setSize(this.getWidth(), this.getHeight());

        }
        // Every key that gets past the menu re-saves the centre, even keys the map ignores.
        settings.mapCenter.x = getCenter().x;
        settings.mapCenter.y = getCenter().y;
        repaint();
    }

    /**
     * Appends a rank-3 POI to both waypoints and settings, then sets its icon: end for a finishing
     * point, start for the first point, intermediate otherwise.
     */
    public final void addWaypoint(double lat, double lon, boolean finish)
    {
        PointOfInterest p = new PointOfInterest();
        p.longitude = lon;
        p.latitude = lat;
        p.rank = 3;
        waypoints.addElement(p);
        settings.addWaypoint(p);

        if (finish)
        {
            p.iconFile = "directionsend.png";
        }
        else if (waypoints.size() == 1)
        {
            // The first non-finishing point also fixes the anchor: the unpanned view (0, 0), which
            // Current Location also returns to, in guided mode; otherwise the pan at the moment
            // the source was chosen.
            if (mode == 1)
            {
                anchorX = 0;
                anchorY = 0;
            }
            else
            {
                anchorX = panX;
                anchorY = panY;
            }
            p.iconFile = "directionsstart.png";
        }
        else
        {
            p.iconFile = "directionsinter.png";
        }
    }

    public final void zoomOut()
    {
        // Levels run from 1 to 15; at a limit nothing zooms and only the centre is re-saved.
        if (settings.zoomLevel < 15)
        {
            needsRedraw = true;
            settings.zoomOut();
        }
        settings.mapCenter.x = getCenter().x;
        settings.mapCenter.y = getCenter().y;
    }

    public final void zoomIn()
    {
        if (settings.zoomLevel > 1)
        {
            needsRedraw = true;
            settings.zoomIn();
            // Only zooming in sets zoomChanged.
            zoomChanged = true;
        }
        settings.mapCenter.x = getCenter().x;
        settings.mapCenter.y = getCenter().y;
    }

    public final void resetPan()
    {
        panX = 0;
        panY = 0;
        settings.mapCenter.x = getCenter().x;
        settings.mapCenter.y = getCenter().y;
    }

    /**
     * Exposes the menu handler that holds this screen's commands.
     */
    public final MenuScreen getCommandList()
    {
        return inputHandler;
    }

    public static int getMode()
    {
        return MapCanvas.mode;
    }

    /**
     * The mode is static, so a value set here applies to every MapCanvas.
     */
    public static void setMode(int aMode)
    {
        MapCanvas.mode = aMode;
    }
}
