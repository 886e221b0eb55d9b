/*
 * Draws a tiled map around a center point, which is the GPS position or the last known position
 * shifted by a pixel pan offset (panX, panY) scaled by degrees per pixel. On each paint,
 * paintContent reloads the projection if the provider setting has changed. It may fit the view to
 * selected placemarks, pans once to a ranked waypoint, and recomputes the pixel scale when
 * needsRedraw is set. drawTiles then lays out up to a 3x3 grid of 256-pixel tiles and draws the
 * images, trace, position arrow, POIs, region outlines, crosshair, scale and speed on top.
 * drawTile refills hitTargets on every paint, and drawMarkers and drawLabels read it, so those two
 * must run after the tile pass. Region outlines come from a background thread that loads an area
 * twice the view size, bounded by minCorner and maxCorner.
 */
package lorralor;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Map view that draws the map tiles, region outlines, POIs, placemarks and the current trace.
 */
public final class TiledMapCanvas
       extends MapCanvas {

    /**
     * Projection that loadMapType picks for settings.mapProvider; it turns coordinates into tiles
     * and degrees per pixel, and it is replaced whenever the provider changes.
     */
    public TileProjection tileSource;
    /**
     * Flushed on every recenter and map type change; its onChanged callback repaints this canvas.
     */
    public TileManager tileManager;
    /**
     * Starts at -1 and is then set by loadMapType, so paintContent can detect a provider change by
     * comparing it with settings.mapProvider.
     */
    public int currentMapType;
    private int scaleWidth;
    /**
     * TilePoint entries for the visible grid, at most nine, rebuilt by loadTiles on every paint;
     * the route, outline and drawTile passes take tile screen positions from it.
     */
    public Vector tiles;
    /**
     * Maps a grid column or row index 0..2 to a tile index step of -1, 0 or +1 from the center
     * tile.
     */
    public int[] tileOffsets;
    /**
     * Set from getCenter at the start of each paint; panBy and drawTooltip measure from these
     * values.
     */
    public double viewX; // current center longitude
    public double viewY; // current center latitude
    /**
     * Both corners hold -1 placeholders until loadRegions sets them from a real view.
     */
    public GpsFix minCorner; // top-left corner of the loaded region area
    public GpsFix maxCorner; // bottom-right corner of the loaded region area
    /**
     * Result of the last isOutside check in drawOutlines; loadRegions resets it to false.
     */
    public boolean outOfBounds;
    public WikimapiaLoader regionLoader;
    /**
     * Compared by reference, so the same result object never causes a second pan.
     */
    private PointOfInterest searchResult; // the search result the map last panned to
    /**
     * Distance in km covered by sliderLength pixels at the current zoom; drawScale shows it as
     * text.
     */
    private double scaleKm;


    /**
     * The order matters here: tileManager must exist before loadMapType, because loadMapType
     * flushes it.
     */
    public TiledMapCanvas() {
        currentMapType = -1;
        tileOffsets = new int[] { -1, 0, 1};
        outOfBounds = false;
        tiles = new Vector();
        // Nine is the full 3x3 grid that loadTiles can hold.
        tiles.ensureCapacity(9);
        tileManager = new TileManager() {

            private final TiledMapCanvas owner;

            // Any tile state change triggers a repaint, so tiles that finish loading appear
            // without user input.
            public final void onChanged() {
                owner.repaint();
            }

            {
                // Runs in the instance initializer, binding the outer canvas for onChanged.
                owner = TiledMapCanvas.this;
            }
        };
        // Seeds tileSource and currentMapType from the saved provider, so the first paint does not
        // reload it.
        loadMapType(settings.mapProvider);
        minCorner = new GpsFix();
        maxCorner = new GpsFix();
        regionLoader = new WikimapiaLoader();
        minCorner.x = -1D;
        minCorner.y = -1D;
        maxCorner.x = -1D;
        maxCorner.y = -1D;
        // Computed for the starting zoom; recenter updates it after each zoom change.
        scaleKm = TileProjection.kmPerPixel(settings.zoomLevel) * sliderLength;
    }

    /**
     * Keeps the same geographic pan offset across a scale change. It converts the pixel pan to
     * degrees with the old scale, fetches the new degrees per pixel at the given point, and
     * converts back. For example, panX 100 at 0.001 deg/px is 0.1 deg; at a new 0.0005 deg/px,
     * panX becomes 200. The projection is queried with settings.zoomLevel, while the zoom argument
     * drives routeStore and scaleKm.
     */
    private void recenter(double longitude, double latitude, int zoom) {
        // Drops pending tile work, because the tiles for the old scale or position are no longer
        // wanted.
        tileManager.flush();
        double offsetY = panY * degPerPixelY;
        double offsetX = panX * degPerPixelX;
        GpsFix gpsfix = tileSource.degreesPerPixel(longitude, latitude, settings.zoomLevel);
        degPerPixelX = gpsfix.x;
        degPerPixelY = gpsfix.y;
        // A zero scale returns before the divisions below; the zero stays in degPerPixelX/Y, and
        // the pan, route zoom and scale are left untouched.
        if(degPerPixelX == 0D || degPerPixelY == 0D)
        {
            return;
        } else
        {
            // The cast truncates toward zero, so a fraction of a pixel of offset is lost on each
            // rescale.
            panX = (int)(offsetX / degPerPixelX);
            panY = (int)(offsetY / degPerPixelY);
            // Keeps the route store at the same zoom as the map.
            routeStore.setZoom(zoom);
            scaleKm = TileProjection.kmPerPixel(zoom) * sliderLength;
            return;
        }
    }

    /**
     * Flushes the old source's tile work first, then swaps the projection and records the type, so
     * paintContent stops reloading it.
     */
    private void loadMapType(int mapType) {
        tileManager.flush();
        tileSource = TileProjection.forSource(mapType);
        currentMapType = mapType;
    }

    public final void paintContent(Graphics g) {
        // Checked on each paint, so a provider change in settings takes effect on the next
        // repaint.
        if(settings.mapProvider != currentMapType)
            loadMapType(settings.mapProvider);

        updateLayout();

        // fit the view to the selected placemarks
        if(settings.showFriends) {
            // Runs before getCenter and the needsRedraw check, so the pan, scale and needsRedraw
            // it sets are used in this same paint; clearing the flag makes it a one-shot request.
            fitView();
            settings.showFriends = false;
        }

        // real-world coordinates of the screen center
        GpsFix gpsfix = getCenter();
        // Saved so that panBy and drawTooltip use this paint's center.
        viewX = gpsfix.x;
        viewY = gpsfix.y;
        
        // on the first paint, pan the map to the first waypoint of rank 2 or 1
        if(!searchSuppressed) {
            if(degPerPixelX == 0D) recenter(gpsfix.x, gpsfix.y, settings.zoomLevel); // panBy needs the pixel scale
            // The scan below runs only when settings.waypoints is non-empty, and it walks
            // PersistentData's waypoint list in order.
            if(settings.waypoints.size() > 0) {
                Vector waypoints = PersistentData.getInstance().waypoints;

                // Stops at the first waypoint of rank 1 or 2, whether or not it pans, so later
                // ranked waypoints are never considered.
                for(int i = 0; i < waypoints.size(); i++) {
                    PointOfInterest poi = (PointOfInterest)waypoints.elementAt(i);
                    if(poi.rank == 2 || poi.rank == 1) {
                        // only to new results: a paint before they come must not use up the pan
                        if(poi != searchResult) {
                            // gpsfix was computed before this pan, so the repaint is what shows
                            // the new center.
                            panBy(poi.getLongitude(), poi.getLatitude());
                            searchResult = poi;
                            // Further waypoint scans are skipped while searchSuppressed stays
                            // true.
                            searchSuppressed = true;
                            repaint();
                        }
                        break;
                    }
                }
            }
        }

        // recompute the pixel scale for the current zoom level
        if(needsRedraw) {
            // Rebuilds the pixel scale at this paint's center after a zoom change and rescales the
            // pan to keep the same offset in degrees.
            recenter(gpsfix.x, gpsfix.y, settings.zoomLevel);
            needsRedraw = false;
        }

        // draw everything
        drawTiles(g, gpsfix.x, gpsfix.y);
        // Drawn last, so the region name box sits over all map layers.
        drawTooltip(g);
    }

    private void drawTiles(Graphics g, double longitude, double latitude) {
        // drawTile appends to hitTargets on every paint, so clearing first keeps it to this
        // paint's POIs only.
        hitTargets.removeAllElements();
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // get all waypoints
        PersistentData persistentdata = PersistentData.getInstance();

        // update the list of tiles around the center
        loadTiles(longitude, latitude, settings.zoomLevel, contentWidth, contentHeight, settings.mapTilesVisible);

        // draw the tiles first, then everything else on top
        if(settings.mapTilesVisible)
            drawTileImages(g);

        // draw current route
        if(settings.traceVisible)
            drawRoute(g);

        // draw current location arrow, nearby POIs and selected GPS waypoint
        for(int i = 0; i < tiles.size(); i++)
            drawTile(g, (TilePoint)tiles.elementAt(i), AbstractCanvasForm.getGpsData().getPosition().getLongitude(), AbstractCanvasForm.getGpsData().getPosition().getLatitude(), persistentdata.waypoints, settings.poisVisible);

        // draw outlines around map regions
        if(settings.wikimapiaVisible)
            drawOutlines(g, longitude, latitude, settings.zoomLevel);

        // hitTargets is filled only when drawTile gets showPois true, so these passes match that
        // same flag; markers go first so labels overlay them.
        if(settings.poisVisible) {
            drawMarkers(g); // draw the labels on top of the markers
            drawLabels(g);
        }

        // draw the crosshair in the middle of the screen
        MapPainter.drawCrosshair(g, contentWidth, contentHeight);

        // draw the zoom bar and the scale label
        drawScale(g);

        // speed text
        if(settings.metricUnits)	g.drawString("Spd " + Formatter.format(AbstractCanvasForm.getGpsData().speed, 1) + "km/hr", contentWidth/2, contentHeight - 18, Graphics.TOP | Graphics.HCENTER);
        else					g.drawString("Spd " + Formatter.format(AbstractCanvasForm.getGpsData().speed  * 0.6213712F, 1) + "mi/hr", contentWidth/2, contentHeight - 18, Graphics.TOP | Graphics.HCENTER);

        // draw the route view in modes 1 and 0
        if(MapCanvas.mode == 1 || MapCanvas.mode == 0) {
            // The navigation overlay is painted over the map only in modes 0 and 1.
            routeView.paintNavigation(g);
        }
    }

    /**
     * Any status other than STATE_NONE shows an error or loading placeholder instead of an image.
     * A STATE_NONE tile with more than 10 image bytes is drawn, and one with 10 bytes or fewer is
     * skipped, leaving that area blank.
     */
    private void drawTileImages(Graphics g)
    {
        for(int i = 0; i < tiles.size(); i++)
        {
            TilePoint tilepoint = (TilePoint)tiles.elementAt(i);
            MapTile maptile = tilepoint.tile;

            // draw the map tile or error icon
            if(maptile.status != MapTile.STATE_NONE)
            {
                if(maptile.status == MapTile.STATE_ERROR)
                {
                    MapPainter.drawMissingTile(g, tilepoint.screenX, tilepoint.screenY);
                } else
                {
                    MapPainter.drawLoadingScreen(g, tilepoint.screenX, tilepoint.screenY, maptile.status);
                }
            } else
            if(maptile.getImageBytesLength() > 10)
            {
                // If the image cannot be decoded or drawn, a placeholder chosen by
                // settings.mapFolder replaces it and the tile coordinates and zoom are logged.
                try {
                    g.drawImage(maptile.getImage(), tilepoint.screenX, tilepoint.screenY, Graphics.TOP | Graphics.LEFT);
                }
                catch(Exception e) {
                    if(settings.mapFolder.equals(""))
                        MapPainter.drawFailedMapTile(g, tilepoint.screenX, tilepoint.screenY);
                    else
                        MapPainter.drawIllegalMapTile(g, tilepoint.screenX, tilepoint.screenY);

                    System.out.println("ERROR:com.lorralor.gpsplus.ui.reports.LocateOnMapReport:Exception while drawing tile " + maptile.tileX + " " + maptile.tileY + " " + maptile.zoomLevel + e);
                }

            }
        }


    }

    /**
     * Finds the screen point of each marker as the tile's screen origin plus the pixel offset
     * inside the tile. It draws the position arrow, records POI hit targets and draws callouts for
     * selected placemarks, but only for points that fall inside this tile.
     */
    private void drawTile(Graphics g, TilePoint tilepoint, double longitude, double latitude, Vector waypoints, boolean showPois)
        {
        MapTile maptile = tilepoint.tile;
        // draw the current location arrow
        if(TileProjection.containsPoint(maptile, longitude, latitude))
        {
            PixelPoint pixelpoint = TileProjection.offsetInTile(maptile, longitude, latitude);
            // The arrow is 13 pixels and is turned to the GPS heading.
            MapPainter.drawDirectionArrow(g, tilepoint.screenX + pixelpoint.x, tilepoint.screenY + pixelpoint.y, 13, AbstractCanvasForm.getGpsData().heading);
        }
        // With POIs hidden, both the POI targets and the placemark callouts are skipped.
        if(!showPois)
            return;
        // nearby POIs
        for(int i = 0; i < waypoints.size(); i++)
        {
            PointOfInterest pointofinterest = (PointOfInterest)waypoints.elementAt(i);
            if(TileProjection.containsPoint(maptile, pointofinterest.getLongitude(), pointofinterest.getLatitude()))
            {
                PixelPoint poiOffset = TileProjection.offsetInTile(maptile, pointofinterest.getLongitude(), pointofinterest.getLatitude());
                // The hit box is the label width plus 2 by the font height, using the small font
                // that drawTiles set.
                hitTargets.addElement(new TileRef(pointofinterest, tilepoint.screenX + poiOffset.x, tilepoint.screenY + poiOffset.y, g.getFont().stringWidth(pointofinterest.name) + 2, g.getFont().getHeight()));
            }
        }

        // A null placemark array means none are loaded, so no callouts are drawn.
        PlaceMark placemarks[] = ApplicationController.friendPlacemarks;
        if(placemarks == null)
            return;
        // selected GPS waypoint
        for(int j = 0; j < placemarks.length; j++)
            if(TileProjection.containsPoint(maptile, placemarks[j].longitude, placemarks[j].latitude) && placemarks[j].selected)
            {
                // Only selected placemarks get a callout; the content size is passed along to
                // drawCallout.
                PixelPoint placemarkOffset = TileProjection.offsetInTile(maptile, placemarks[j].longitude, placemarks[j].latitude);
                MapPainter.drawCallout(g, tilepoint.screenX + placemarkOffset.x, tilepoint.screenY + placemarkOffset.y, contentWidth, contentHeight, placemarks[j].getDescription());
            }

    }

    /**
     * Draws one marker for each hit target, in the order that drawTile recorded them.
     */
    private void drawMarkers(Graphics g)
    {
        for(int i = 0; i < hitTargets.size(); i++)
        {
            TileRef tileref = (TileRef)hitTargets.elementAt(i);
            MapPainter.drawPoiMarker(g, tileref.x, tileref.y, tileref.owner);
        }

    }

    /**
     * Labels only POIs whose icon file is default.png, and only if they are in selectedPois or
     * within 5 pixels of the screen center. For example, on a 240x320 view a marker at (123,158)
     * is 3 and 2 pixels from (120,160), so it gets a label.
     */
    private void drawLabels(Graphics g)
    {
        for(int i = 0; i < hitTargets.size(); i++)
        {
            TileRef tileref = (TileRef)hitTargets.elementAt(i);

            // label default POIs that are selected or near the screen center
            if(tileref.owner.getIconFile().equals("default.png") && (selectedPois.contains(tileref.owner) || isNear(tileref.x, tileref.y, contentWidth / 2, contentHeight / 2, 5)))
                MapPainter.drawPoiLabel(g, tileref.x, tileref.y, contentHeight, tileref.owner);
        }

    }

    /**
     * Uses a square window, not a circle, and both limits are inclusive: x 125 against target 120
     * with tolerance 5 gives dx 5, which counts as near.
     */
    private static boolean isNear(int x, int y, int targetX, int targetY, int tolerance)
    {
        int dx = x - targetX;
        int dy = y - targetY;
        if(dx < 0)
            dx = -dx;
        if(dy < 0)
            dy = -dy;
        if(dx <= tolerance && dy <= tolerance)
            return true;
        else
            return false;
    }

    /**
     * Stores a waypoint at the captured position, altitude and time kept by the parent canvas.
     * Rank and icon come from the category lookup; if no category matches, the rank is 0 and the
     * icon file is empty.
     */
    public final void savePoi(String name, String description, Date date, boolean senduser, String category, String subcategory)
    {
        PersistentData persistentdata = PersistentData.getInstance();
        int rank = 0;
        String iconFile = "";

        CategoryItem cat = StaticLocation.mapData.findItem(category, subcategory);
        if(cat != null) {
            rank = cat.rank;
            iconFile = cat.iconFile;
        }
        persistentdata.addWaypoint(new PointOfInterest(name, description, capturePosition.x, capturePosition.y, captureAltitude, captureTime, date, senduser, category, subcategory, rank, iconFile, 0));
    }

    /**
     * Adds the pan, converted to degrees, to the GPS fix. A null fix, or one at exactly (0,0),
     * counts as no fix and falls back to the saved last position. Each valid fix is also saved as
     * the new last position. For example, panX 20 at 0.0001 deg/px shifts the center longitude by
     * 0.002.
     */
    public final GpsFix getCenter()
    {
        double offsetY = panY * degPerPixelY;
        double offsetX = panX * degPerPixelX;
        double latitude;
        double longitude;
        GeoCoordinate coordinate = AbstractCanvasForm.getGpsData().getPosition();
        if(coordinate != null && (coordinate.getLatitude() != 0.0D || coordinate.getLongitude() != 0.0D))
        {
            latitude = coordinate.getLatitude() + offsetY;
            longitude = coordinate.getLongitude() + offsetX;
            settings.lastLatitude = coordinate.getLatitude();
            settings.lastLongitude = coordinate.getLongitude();
        } else
        {
            latitude = settings.lastLatitude + offsetY;
            longitude = settings.lastLongitude + offsetX;
        }
        return new GpsFix(longitude, latitude);
    }

    public final void saveTileCache()
    {
        // Persists the tile manager's data through its record store flush.
        tileManager.flushToRecordStore();
    }

    /**
     * Places the center tile so that the given point lands in the middle of the screen. All
     * entries are marked stale, each visible grid cell either reuses a matching entry or adds a
     * new one, and whatever is still stale afterwards is dropped. For example, width 240 with an
     * in-tile offset of 100 gives originX 20, so the left column sits at -236.
     */
    private void loadTiles(double longitude, double latitude, int zoom, int width, int height, boolean requestImages)
    {
        MapTile centerTile = tileSource.tileAt(longitude, latitude, zoom);
        PixelPoint centerOffset = TileProjection.offsetInTile(centerTile, longitude, latitude);
        // originX and originY are the screen position of the center tile's top-left corner.
        int originX = width / 2 - centerOffset.x;
        int originY = height / 2 - centerOffset.y;
        for(Enumeration enumeration = tiles.elements(); enumeration.hasMoreElements();)
        {
            // Every entry starts out stale; only those matched below are kept.
            TilePoint tilepoint = (TilePoint)enumeration.nextElement();
            tilepoint.stale = true;
        }

        boolean found = false;
        // col steps through x offsets and row through y offsets, each over tileOffsets -1..+1.
        for(int col = 0; col < 3; col++)
        {
            for(int row = 0; row < 3; row++)
            {
                // if the tile is not in bounds, continue to the next one
                if(!isTileVisible(col, row, originX, originY))
                    continue;
                
                // key identifying the tile by position, zoom level and index
                String key = (new StringBuffer()).append(centerTile.tileX + tileOffsets[col]).append("-").append(centerTile.tileY + tileOffsets[row]).append("-").append(centerTile.zoomLevel).append("-").append(centerTile.index).toString();
                // Reset for each cell; it stays false unless a reusable entry with this key is
                // found.
                found = false;
                for(Enumeration enumeration = tiles.elements(); enumeration.hasMoreElements();)
                {
                    TilePoint tilepoint = (TilePoint)enumeration.nextElement();
                    if(tilepoint.tile.getKey().equals(key))
                    {
                        if(tilepoint.tile.status != MapTile.STATE_NONE || tilepoint.tile.imageBytes == null) // not yet requested while the tiles were hidden
                        {
                            // Entries that are still pending, failed, or have no image bytes are
                            // removed and are not reused, so a fresh tile gets built and requested
                            // below.
                            tiles.removeElement(tilepoint);
                            continue;
                        }
                        tilepoint.stale = false;
                        found = true;
                        // Each grid step moves 256 pixels from the center tile origin; col 0 lands
                        // at originX - 256.
                        tilepoint.screenX = originX + 256 * tileOffsets[col];
                        tilepoint.screenY = originY + 256 * tileOffsets[row];
                    }
                }


                if(!found)
                {
                    // New tiles are built from the center tile's index plus the offset, at the
                    // same zoom level.
                    MapTile maptile = tileSource.tileAtIndex(centerTile.tileX + tileOffsets[col], centerTile.tileY + tileOffsets[row], centerTile.zoomLevel);
                    System.out.println((new StringBuffer()).append("Tile URL: ").append(maptile.url).toString());
                    // When images are hidden the tile is added without a request; its null bytes
                    // make the check above replace it once the images are shown.
                    if(requestImages)
                        tileManager.classify(maptile);
                    tiles.addElement(new TilePoint(maptile, originX + 256 * tileOffsets[col], originY + 256 * tileOffsets[row]));
                }
            }
        }

        // remove all tiles that were not reused in this pass
        for(int i = tiles.size() - 1; i >= 0; i--) // backwards: removing while enumerating skips the next tile
        {
            // Only entries that no visible cell matched in this pass are still stale.
            TilePoint tilepoint = (TilePoint)tiles.elementAt(i);
            if(tilepoint.stale)
                tiles.removeElementAt(i);
        }

    }

    // figure out which tiles to cull based on how many tiles will fit in bottom/top/left/right
    private boolean isTileVisible(int col, int row, int originX, int originY)
    {
        // The center tile is always kept. A neighbor is kept only if the center tile leaves a gap
        // on that side: originX > 0 means a gap on the left, and originX + 256 < contentWidth a
        // gap on the right. With width 240 and originX 20, the left column is kept but the right
        // one is not, since 276 exceeds 240.
        if(col == 0 && row == 0 && originX > 0 && originY > 0)
            return true;
        if(col == 0 && row == 1 && originX > 0)
            return true;
        if(col == 0 && row == 2 && originX > 0 && originY + 256 < contentHeight)
            return true;
        if(col == 1 && row == 0 && originY > 0)
            return true;
        if(col == 1 && row == 1)
            return true;
        if(col == 1 && row == 2 && originY + 256 < contentHeight)
            return true;
        if(col == 2 && row == 0 && originX + 256 < contentWidth && originY > 0)
            return true;
        if(col == 2 && row == 1 && originX + 255 < contentWidth)
            return true;
        if(col == 2 && row == 2 && originX + 255 < contentWidth && originY + 255 < contentHeight)
            return true;

        return false;
    }

    /**
     * Reports true when any of the four view box comparisons falls past the loaded region area.
     */
    private boolean isOutside(GpsFix topLeft, GpsFix bottomRight)
    {
        boolean outside = false;
        if(topLeft.x < minCorner.x || bottomRight.x > maxCorner.x || topLeft.y < minCorner.y || bottomRight.y > maxCorner.y)
            outside = true;
        return outside;
    }

    /**
     * Places each trace point relative to the screen origin of the tile that contains the center.
     * The point's tile index difference from that tile times 256 is added, plus its pixel offset
     * inside its own tile. For example, with a center tile origin x of 20, a point one tile to the
     * right with offset 30 lands at 20 + 256 + 30 = 306. Consecutive points are joined with
     * 4-pixel route lines.
     */
    private void drawRoute(Graphics g) {
        PixelPoint previous = null;

        g.setColor(0, 0, 255);
        boolean first = true;
        // homeTile and the loop below give the reference origin that all trace points are measured
        // from.
        MapTile homeTile = tileSource.tileAt(getCenter().x, getCenter().y, settings.zoomLevel);
        PixelPoint homePoint = new PixelPoint();
        for(int i = 0; i < tiles.size(); i++)
        {
            TilePoint tilepoint = (TilePoint)tiles.elementAt(i);
            if(tilepoint.tile.tileX == homeTile.tileX && tilepoint.tile.tileY == homeTile.tileY)
            {
                homePoint.x = tilepoint.screenX;
                homePoint.y = tilepoint.screenY;
                break;
            }
        }

        // Points are joined in trace order, so the line follows the recorded path.
        Trace route = routeStore.getCurrentTrace();
        for(int j = 0; j < route.pointCount(); j++)
        {
            TracePoint tracepoint = route.pointAt(j);
            MapTile tile = tileSource.tileAt(tracepoint.getPosition().getLongitude(), tracepoint.getPosition().getLatitude(), settings.zoomLevel);
            PixelPoint offset = TileProjection.offsetInTile(tile, tracepoint.getPosition().getLongitude(), tracepoint.getPosition().getLatitude());
            PixelPoint tileXy = TileProjection.latLonToTileXy(tracepoint.getPosition().getLongitude(), tracepoint.getPosition().getLatitude(), settings.zoomLevel);
            PixelPoint tileOrigin = new PixelPoint();
            tileOrigin.x = (tileXy.x - homeTile.tileX) * 256 + homePoint.x;
            tileOrigin.y = (tileXy.y - homeTile.tileY) * 256 + homePoint.y;
            // The first point only seeds previous; lines start from the second point.
            if(first)
            {
                previous = new PixelPoint();
                first = false;
            } else
            {
                MapPainter.drawGradientLine(g, previous.x, previous.y, tileOrigin.x + offset.x, tileOrigin.y + offset.y, 4, Color.route, Color.route);
            }
            previous.x = tileOrigin.x + offset.x;
            previous.y = tileOrigin.y + offset.y;
        }

    }

    
    /**
     * Builds the view box as half the content size on each side of the center, with degrees per
     * pixel taken from the center tile's span divided by 256. For example, a longitude span of
     * 0.0879 gives about 0.000343 deg/px, and a 240-pixel width then spans about 0.041 degrees
     * each side.
     */
    private void drawOutlines(Graphics g, double longitude, double latitude, int zoom)
    {
        GpsFix topLeft = new GpsFix();
        GpsFix bottomRight = new GpsFix();
        int minTileX = Integer.MAX_VALUE;
        int minTileY = Integer.MAX_VALUE;
        int maxTileX = Integer.MIN_VALUE;
        int maxTileY = Integer.MIN_VALUE;
        
        // get the current center tile so we can obtain the lat/lon span/pixel
        MapTile center = tileSource.tileAt(longitude, latitude, zoom);
        double latSpanPerPixel = center.latitudeSpan / 256d;
        double lonSpanPerPixel = center.longitudeSpan / 256d;
        
        
        topLeft.x = longitude - lonSpanPerPixel * (contentWidth * 1/2);
        topLeft.y = latitude + latSpanPerPixel * (contentHeight * 1/2);
        bottomRight.x = longitude + lonSpanPerPixel * (contentWidth * 1/2);
        bottomRight.y = latitude - latSpanPerPixel * (contentHeight * 1/2);
        
        // Compares this view box with the area that the region loader was last asked for.
        outOfBounds = isOutside(topLeft, bottomRight);

        // reload the region data if the view leaves the loaded area or the zoom changed
        if(outOfBounds || zoomChanged)
            loadRegions(longitude, latitude, lonSpanPerPixel, latSpanPerPixel);
        
        // determine the boundaries of the whole tile collection
        for(int i = 0; i < tiles.size(); i++) {
            TilePoint t = (TilePoint)tiles.elementAt(i);
            if(t.tile.tileX < minTileX)
                minTileX = t.tile.tileX;
            if(t.tile.tileX > maxTileX)
                maxTileX = t.tile.tileX;
            if(t.tile.tileY < minTileY)
                minTileY = t.tile.tileY;
            if(t.tile.tileY > maxTileY)
                maxTileY = t.tile.tileY;
        }


        // iterate over each map region
        Vector regions = settings.wikimapiaRegions;
        // Reads the shared region list that the loader thread fills.
        for(Enumeration enumeration = regions.elements(); enumeration.hasMoreElements();)
        {
            Region region = (Region)enumeration.nextElement();
            PixelPoint offsets[] = new PixelPoint[4];
            TilePoint cornerTiles[] = new TilePoint[4];

            // Only the first four points are used, so each region must have at least four points,
            // each carrying its tile index.
            GeoPoint[] pts = region.points;
            
            // skip regions whose corners are not all within the loaded tiles
            if(!(pts[0].tileX >= minTileX && pts[0].tileX <= maxTileX &&
                    pts[0].tileY >= minTileY && pts[0].tileY <= maxTileY &&
                    pts[1].tileX >= minTileX && pts[1].tileX <= maxTileX &&
                    pts[1].tileY >= minTileY && pts[1].tileY <= maxTileY &&
                    pts[2].tileX >= minTileX && pts[2].tileX <= maxTileX &&
                    pts[2].tileY >= minTileY && pts[2].tileY <= maxTileY &&
                    pts[3].tileX >= minTileX && pts[3].tileX <= maxTileX &&
                    pts[3].tileY >= minTileY && pts[3].tileY <= maxTileY)
            )
                continue;

            // Matches each corner to the loaded tile with the same index and converts it to a
            // screen position through that tile.
            for(int i = 0; i < tiles.size(); i++) {
                TilePoint tilepoint = (TilePoint)tiles.elementAt(i);

                // store x and y positions
                if(pts[0].tileX == tilepoint.tile.tileX && pts[0].tileY == tilepoint.tile.tileY) {
                    offsets[0] = TileProjection.offsetInTile(tilepoint.tile, pts[0].longitude, pts[0].latitude); 
                    cornerTiles[0] = tilepoint;
                }
                if(pts[1].tileX == tilepoint.tile.tileX && pts[1].tileY == tilepoint.tile.tileY) {
                    offsets[1] = TileProjection.offsetInTile(tilepoint.tile, pts[1].longitude, pts[1].latitude); 
                    cornerTiles[1] = tilepoint;
                }
                if(pts[2].tileX == tilepoint.tile.tileX && pts[2].tileY == tilepoint.tile.tileY) {
                    offsets[2] = TileProjection.offsetInTile(tilepoint.tile, pts[2].longitude, pts[2].latitude); 
                    cornerTiles[2] = tilepoint;
                }
                if(pts[3].tileX == tilepoint.tile.tileX && pts[3].tileY == tilepoint.tile.tileY) {
                    offsets[3] = TileProjection.offsetInTile(tilepoint.tile, pts[3].longitude, pts[3].latitude); 
                    cornerTiles[3] = tilepoint;
                }
                
                // don't bother drawing the border if not all points have been found in the vector
                if(cornerTiles[0] == null || cornerTiles[1] == null || cornerTiles[2] == null || cornerTiles[3] == null)
                    continue;
                    
                // Edges join corners 0-1, 1-3, 3-2 and 2-0, so corners 0 and 3 are opposite each
                // other.
                g.setColor(255, 0, 0);
                g.drawLine(cornerTiles[0].screenX + offsets[0].x, cornerTiles[0].screenY + offsets[0].y, cornerTiles[1].screenX + offsets[1].x, cornerTiles[1].screenY + offsets[1].y);
                g.drawLine(cornerTiles[1].screenX + offsets[1].x, cornerTiles[1].screenY + offsets[1].y, cornerTiles[3].screenX + offsets[3].x, cornerTiles[3].screenY + offsets[3].y);
                g.drawLine(cornerTiles[2].screenX + offsets[2].x, cornerTiles[2].screenY + offsets[2].y, cornerTiles[3].screenX + offsets[3].x, cornerTiles[3].screenY + offsets[3].y);
                g.drawLine(cornerTiles[0].screenX + offsets[0].x, cornerTiles[0].screenY + offsets[0].y, cornerTiles[2].screenX + offsets[2].x, cornerTiles[2].screenY + offsets[2].y);

            }
        }
    }

    /**
     * Sets the area to load to a full content width and height on each side of the center, twice
     * the view box that isOutside checks, so small pans stay inside it. It clears the old regions,
     * starts the loader thread, and resets both reload flags so the next paint does not reload.
     */
    private void loadRegions(double longitude, double latitude, double lonSpanPerPixel, double latSpanPerPixel)
    {
        // clear the region list and load the regions of the enlarged area in the background
        minCorner.x = longitude - lonSpanPerPixel * contentWidth;
        minCorner.y = latitude + latSpanPerPixel * contentHeight;
        maxCorner.x = longitude + lonSpanPerPixel * contentWidth;
        maxCorner.y = latitude - latSpanPerPixel * contentHeight;
        settings.clearWikimapiaRegions();
        Thread thread = new Thread() {

            private final TiledMapCanvas owner;

            public final void run()
            {
                // The corners are read from the fields when the thread runs, so a later
                // loadRegions call could change them first.
                owner.regionLoader.loadArea(owner.minCorner.x, owner.minCorner.y, owner.maxCorner.x, owner.maxCorner.y);
            }

            
            {
                owner = TiledMapCanvas.this;
            }
        };
        // The paint does not wait for the thread; outlines come from whatever regions the list
        // holds on later paints.
        thread.start();
        // Cleared here rather than in drawOutlines, so only a new view change or zoom change
        // triggers another load.
        outOfBounds = false;
        zoomChanged = false;
    }

    // Draws the small rectangle near the top with the name of the region under the center.
    private void drawTooltip(Graphics g) {

        // get all the available maps
        Vector regions = settings.wikimapiaRegions;
        // Scratch buffer reused for each matching region's filtered name.
        char cString[] = new char[2500];

        
        // iterate through each map seeing if we are in bounds or not
        for(Enumeration enumeration = regions.elements(); enumeration.hasMoreElements();)
        {
            Region region = (Region)enumeration.nextElement();
            // Matches regions that strictly contain the view center and only while region display
            // is on; several matches draw in the same spot, and later ones cover earlier ones.
            if(region.west < viewX && region.east > viewX && region.north > viewY && region.south < viewY && settings.wikimapiaVisible) {
                
                // create array of chars from String object
                int j = 0;
                String name = null;
                // Only printable ASCII characters 32 to 126 are copied, dropping control and
                // non-ASCII characters that the font may not draw.
                char nameChars[] = region.name.toCharArray();
                
                // exclude non-drawable characters
                for(int k = 0; k < nameChars.length; k++)
                    if(nameChars[k] > 31 && nameChars[k] < 127)
                        cString[j++] = nameChars[k];
                
                // construct the actual string value
                name = String.valueOf(cString, 0, j);
                // Removes the literal &quot; entity text that may remain in region names.
                name = Formatter.replace(name, "&quot;", "");

                // draw the rectangle, box and text
                g.drawRect(contentWidth * 40 / 100, contentHeight * 3 / 100, contentWidth * 60 / 100, contentHeight * 8 / 100);
                // The box spans 40% to 100% of the width and 3% to 11% of the height; on a 240x320
                // view that is x 96, y 9, w 144, h 25, with the white fill inset by 1 pixel.
                g.setColor(255, 255, 255);
                g.fillRect(contentWidth * 40 / 100 + 1, contentHeight * 3 / 100 + 1, contentWidth * 60 / 100 - 1, contentHeight * 8 / 100 - 1);
                g.setColor(255, 0, 0);
                g.drawString(name, contentWidth * 42 / 100, contentHeight * 4 / 100, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Draws the zoom bar image, the km scale text and a small marker rectangle. The marker's x is
     * (contentWidth - 20) - scaleWidth, with scaleWidth = sliderLength * zoom / 25, clamped to
     * contentWidth - 64. For example, width 240, sliderLength 50 and zoom 10 give scaleWidth 20
     * and x 200. On a 240x320 view the rectangle is at y 20 and is 3 by 13.
     */
    private void drawScale(Graphics g) {
        g.setColor(0, 0, 0);
        // Copies the setting into the inherited zoomLevel field before scaleWidth is computed from
        // it.
        zoomLevel = settings.zoomLevel;
        g.drawImage(zoomBarImage, contentWidth - 40, contentHeight - contentHeight * 92 / 100, Graphics.HCENTER | Graphics.VCENTER);
        g.drawString(Formatter.format(scaleKm, 1) + " km", contentWidth - contentWidth * 16 / 100, contentHeight - contentHeight * 99 / 100, Graphics.TOP | Graphics.HCENTER);
        scaleWidth = (sliderLength * zoomLevel) / 25;

        if(zoomLevel == 1)
            g.drawRect(contentWidth - 20, contentHeight - contentHeight * 94 / 100, contentWidth - contentWidth * 99 / 100, contentHeight - contentHeight * 96 / 100);

        else if(zoomLevel == 15)
            g.drawRect(contentWidth - 64, contentHeight - contentHeight * 94 / 100, contentWidth - contentWidth * 99 / 100, contentHeight - contentHeight * 96 / 100);
        else if((contentWidth - 64) + scaleWidth > (contentWidth - 20))
            g.drawRect(contentWidth - 64, contentHeight - contentHeight * 94 / 100, contentWidth - contentWidth * 99 / 100, contentHeight - contentHeight * 96 / 100);
        else
            g.drawRect((contentWidth - 20) - scaleWidth, contentHeight - contentHeight * 94 / 100, contentWidth - contentWidth * 99 / 100, contentHeight - contentHeight * 96 / 100);
    }

    /**
     * Converts the degree distance from the current center into pixels and adds it to the pan. For
     * example, a target 0.01 degrees east at 0.0001 deg/px adds 100 to panX. degPerPixelX and
     * degPerPixelY must be nonzero, which is why paintContent recenters first when the scale is 0.
     */
    private void panBy(double longitude, double latitude) {
        panX += (int)((longitude - viewX) / degPerPixelX);
        panY += (int)((latitude - viewY) / degPerPixelY);
    }


    public final void clearTileCache() {
        // Resets the tile manager's cache.
        tileManager.reset();
    }
    
    // centers the view on the selected placemarks and zooms until they all fit on screen
    private void fitView() {
        // Returns without any change when there are no placemarks or none are selected.
        PlaceMark placemarks[] = ApplicationController.friendPlacemarks;

        // return if there are no placemarks to display
        if(placemarks == null) return;

        // find the first selected placemark
        int selectedIndex;
        // The empty loop body just advances selectedIndex to the first selected placemark, or to
        // the array length if none is selected.
        for(selectedIndex = 0; selectedIndex < placemarks.length && !placemarks[selectedIndex].selected; selectedIndex++);

        if(selectedIndex < placemarks.length) {

            double maxLongitude = placemarks[selectedIndex].longitude;
            double minLongitude = maxLongitude;
            double maxLatitude = placemarks[selectedIndex].latitude;
            double minLatitude = maxLatitude;

            // loop through the selected placemarks and figure out the boundary box
            for(int j = selectedIndex; j < placemarks.length; j++) {
                if(placemarks[j].selected) {
                    double lat = placemarks[j].latitude;
                    double lon = placemarks[j].longitude;

                    // set latitude bounds
                    if(lat < minLatitude)  minLatitude = lat;
                    if(lat > maxLatitude)  maxLatitude = lat;

                    // set longitude bounds
                    if(lon < minLongitude) minLongitude = lon;
                    if(lon > maxLongitude) maxLongitude = lon;
                }
            }

            // center of the boundary box
            int cur_zoom = settings.zoomLevel;
            // The box midpoint becomes the target center.
            double center_y = (maxLatitude - minLatitude) / 2.0 + minLatitude;
            double center_x = (maxLongitude - minLongitude) / 2.0 + minLongitude;

            // find the first zoom level at which the box fits on screen
            for(int i = cur_zoom; i <= 17; i++) {
                GpsFix mid = tileSource.degreesPerPixel(center_x, center_y, i);
                double xSpanPixel = mid.x;
                double ySpanPixel = mid.y;

                if(!(maxLongitude - minLongitude < contentWidth * (xSpanPixel < 0.0 ? xSpanPixel * -1.0 : xSpanPixel))
                        || !(maxLatitude - minLatitude < contentHeight * (ySpanPixel < 0.0 ? ySpanPixel * -1.0 : ySpanPixel)))
                    continue;

                // pan from the GPS position, otherwise from the last known position
                GeoCoordinate gpsPos = AbstractCanvasForm.getGpsData().getPosition();
                // Pans from the GPS fix when there is one, otherwise from the last saved position,
                // the same fallback that getCenter uses. The pan is the degree distance divided by
                // degrees per pixel.
                if(gpsPos != null && (gpsPos.getLatitude() != 0.0 || gpsPos.getLongitude() != 0.0)) {
                    double diff_y = center_y - gpsPos.getLatitude();
                    double diff_x = center_x - gpsPos.getLongitude();
                    panY = (int)(diff_y / ySpanPixel);
                    panX = (int)(diff_x / xSpanPixel);
                } else {
                    panY = (int)((center_y - settings.lastLatitude) / ySpanPixel);
                    panX = (int)((center_x - settings.lastLongitude) / xSpanPixel);
                }

                // Sets the scale directly so that getCenter, later in the same paint, uses the new
                // level's values.
                degPerPixelY = ySpanPixel;
                degPerPixelX = xSpanPixel;

                // step the zoom level to the one found above
                for(int j = 0; j < i - cur_zoom; j++) {
                    // Calls zoomOut once for each level stepped past the starting one.
                    settings.zoomOut();
                }

                if(i != settings.zoomLevel) {
                    // Makes paintContent recenter at the new level later in this same paint.
                    needsRedraw = true;
                }
                return;
            }
        }
    }
    
    /**
     * Fits the view to a trace's bounding box. Coordinates of exactly 0 are ignored when building
     * the box. The method recenters at the box center, then steps the zoom in while the box fits
     * and out while it does not, and ends with a pan and a repaint. An empty list returns at once,
     * and every element must be a TracePoint.
     */
    public final void autoPanAndZoom(Vector tracePoints) {
        System.out.println("HERE:::");
        if(tracePoints.size() == 0)
            return;
        
        // The extreme starting values let the first nonzero coordinate set each bound.
        GeoCoordinate minPoint = new GeoCoordinate(Double.MAX_VALUE, Double.MAX_VALUE, 0.0F);
        GeoCoordinate maxPoint = new GeoCoordinate(-Double.MAX_VALUE, -Double.MAX_VALUE, 0.0F);
        
        TracePoint polyPoint;
        
        for(int i = 0; i < tracePoints.size(); i++) {
            System.out.println("element class: " + tracePoints.elementAt(i).getClass());
            polyPoint = (TracePoint)tracePoints.elementAt(i);
            GeoCoordinate position = polyPoint.position;
            double longitude = position.getLongitude();
            double latitude = position.getLatitude();
            
            // find route latitude and longitude boundaries
            if(latitude < minPoint.getLatitude() && latitude != 0)
                minPoint.setLatitude(latitude);
            if(longitude < minPoint.getLongitude() && longitude != 0)
                minPoint.setLongitude(longitude);
            if(latitude > maxPoint.getLatitude() && latitude != 0)
                maxPoint.setLatitude(latitude);
            if(longitude > maxPoint.getLongitude() && longitude != 0)
                maxPoint.setLongitude(longitude);
        }
    
        double deltaLatitude = Math.abs(maxPoint.getLatitude() - minPoint.getLatitude());
        double deltaLongitude = Math.abs(maxPoint.getLongitude() - minPoint.getLongitude());
        
        // smart zoom settings
        boolean done = false;
        // double_flag marks a pass where the box fits on screen and quad_flag one where it does
        // not; flag holds the previous pass's result and starts at -1.
        int double_flag = 0x00000001;
        int quad_flag = 0x00000002;
        int flag = -1;
        int zoomLevel = 0;
        
        // Sets degPerPixelX and degPerPixelY for the current zoom, so the first fit test has a
        // scale to work with.
        recenter((maxPoint.getLongitude() + minPoint.getLongitude()) / 2, (maxPoint.getLatitude() + minPoint.getLatitude()) / 2, settings.zoomLevel);
        
        while(!done)
        {
            System.out.println("In autopan and zoom loop");
            // A zero-size box, such as a single point, has no zoom to fit, so the loop exits
            // without changing the zoom.
            if (deltaLatitude == 0 && deltaLongitude == 0) {
                break;
            }

            boolean fits = true;
            
            // The box's size in pixels is compared against the content size in each direction.
            if(Math.abs(deltaLatitude / degPerPixelY) > contentHeight || Math.abs(deltaLongitude / degPerPixelX) > contentWidth)
                fits = false;
            
            int current;
            
            if(fits)
                current = double_flag;
            else
                current = quad_flag;
            
            // A switch from fitting to not fitting zooms out once more and stops, and a switch
            // from not fitting to fitting stops at once; repeated states keep zooming the same
            // way.
            if(current == quad_flag && flag == double_flag) {
                zoomOut();
                done = true;
                
            } else if(current == quad_flag && flag == quad_flag) {
                zoomOut();
                
            } else if(current == double_flag && flag == quad_flag) {
                done = true;
                
            } else if(current == double_flag && flag == double_flag) {
                zoomIn();
                
            } else if(current == double_flag && flag == -1) {
                zoomIn();
                
            } else if(current == quad_flag && flag == -1) {
                zoomOut();
                
            }
            
            if(zoomLevel == settings.zoomLevel) done = true; // the last step could not change the zoom
            flag = current;
            
            // Records the level reached, so the check above can stop the loop when the next step
            // leaves the zoom unchanged.
            zoomLevel = settings.zoomLevel;
            // Rebuilds the scale at the box center for the new level before the next fit test.
            recenter((maxPoint.getLongitude() + minPoint.getLongitude()) / 2, (maxPoint.getLatitude() + minPoint.getLatitude()) / 2, zoomLevel);
        }
        
        // panBy measures from viewX and viewY, the center saved at the last paint, and uses the
        // scale from the final recenter.
        panBy((maxPoint.getLongitude() + minPoint.getLongitude()) / 2, (maxPoint.getLatitude() + minPoint.getLatitude()) / 2);
        repaint();
    }
}
