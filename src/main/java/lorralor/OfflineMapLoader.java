/*
 * Reads map files from the folder in the settings, each holding the images of a 2x2 block of
 * tiles, and passes the four decoded tiles to onMapsLoaded. enqueue accepts a tile only when its
 * file is listed as available, or when no file list is kept, then notifies any thread waiting on
 * this loader's monitor. loadMap opens the file and reads it. toTileIndex and getMapKey turn a
 * tile into its file name by halving its coordinates. When the file cannot be opened, the tile is
 * marked cached and handed back to the tile manager.
 */
package lorralor;

import java.io.DataInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class OfflineMapLoader extends AbstractMapLoader {

    /**
     * Appended to the map key both when enqueue checks availableMapFiles and when loadMap opens
     * the file, so the two must agree.
     */
    public static String fileExtension = ".gwm";

    public final void loadMap(final MapTile tile) {
        DataInputStream dataInputStream = null;
        Connection connection = null;
        String fileLoadLog = "";
        try {
            // An empty folder setting means no offline maps are set up, so nothing is read; the
            // finally block below still runs.
            if (PersistentData.getInstance().mapFolder.equals("")) {
                return;
            }
                System.out.println("com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Reading " + PersistentData.getInstance().mapFolder + getMapKey(tile) + fileExtension + "for tile "+tile.getKey());
                try {
                    FileConnection fileConnection = (FileConnection) Connector.open(PersistentData.getInstance().mapFolder +
                            getMapKey(tile) + fileExtension, Connector.READ);
                    connection = fileConnection;
                    dataInputStream = fileConnection.openDataInputStream();
                } catch (Exception e) {
                    System.out.println("com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Map file not found. Exception " + e);
                    
                    // A file that cannot be opened is not retried: the tile gets STATE_CACHED and
                    // is reclassified, and listeners are told of the change only when gpsTimeout
                    // equals 4.
                    tile.status = MapTile.STATE_CACHED;
                    ApplicationController.getTileManager().classify(tile);
                    if (PersistentData.getInstance().gpsTimeout == 4) {
                    ApplicationController.getTileManager().onChanged();
                    } 
                    return;
                }
                    // File layout: four int byte counts first, then the four image blocks in that
                    // same order.
                    int[] lengths = new int[4];
                    int xTile = toTileIndex(tile.tileX);
                    int yTile = toTileIndex(tile.tileY);
                    lengths[0] = dataInputStream.readInt();
                    lengths[1] = dataInputStream.readInt();
                    lengths[2] = dataInputStream.readInt();
                    lengths[3] = dataInputStream.readInt();
                    MapTile[] mapTiles;
                    mapTiles = new MapTile[4];
                    int row = 0;
                    
                    // For tile (5,7), xTile=2 and yTile=3, so i=0..3 give (4,6), (5,6), (4,7),
                    // (5,7): column from i%2, row 1 from i=2 on.
                    for (int i = 0; i < lengths.length; i++) {
                        if (i > 1) {
                            row = 1;
                        }
                        mapTiles[i] = new MapTile();
                        mapTiles[i].tileX = (xTile * 2) + (i % 2);
                        mapTiles[i].tileY = (yTile * 2) + row;
                        mapTiles[i].zoomLevel = tile.zoomLevel;
                        mapTiles[i].index = tile.index;
                        fileLoadLog += mapTiles[0].getKey()+" || ";
                        byte[] buffer = new byte[lengths[i]];
                        // readFully waits for exactly lengths[i] bytes; a short file throws, the
                        // outer catch logs it, and onMapsLoaded is never called.
                        dataInputStream.readFully(buffer);
                        mapTiles[i].setImageBytes(buffer);
                    }

                    onMapsLoaded(mapTiles);

        }
        catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Exception: " + e);
        } finally {
            // Each close has its own catch so that a failure closing the stream still lets the
            // connection close.
            try {
                dataInputStream.close();
            }
            catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Exception: " + e);
            }
            try {
                connection.close();
            }
            catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Exception: " + e);
            }
        } 
        System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Map file loaded " + getMapKey(tile) + fileExtension+" || "+fileLoadLog);
    }

    /**
     * Integer division maps two neighbouring tile coordinates to one file index: 4 and 5 both give
     * 2.
     */
    public static int toTileIndex(final int coordinate) {
        return coordinate / 2;
    }

            
    /**
     * Key format is x-y-zoom-index; tile (5,7) at zoom 12, index 0 gives "2-3-12-0", read from
     * "2-3-12-0.gwm".
     */
    public final String getMapKey(MapTile tile) {
        return toTileIndex(tile.tileX) + "-" + toTileIndex(tile.tileY) + "-" + tile.zoomLevel + "-" + tile.index;
    }

        /**
         * Returns 0 when the tile is queued here and -1 when it is refused; with indexMapFiles
         * off, every tile is accepted and a missing file is found only in loadMap.
         */
        public final int enqueue(MapTile tile) {
                final String mapName = getMapKey(tile);
                if (PersistentData.getInstance().availableMapFiles.contains(mapName + fileExtension) || !PersistentData.getInstance().indexMapFiles) {
                    // if we have the map file then simply read it; if it isn't in our list another loader will take care of it
                    queue.addElement(tile);
                    // notifyAll must be called while holding this object's monitor, and the tile
                    // is added to the queue first so that a woken thread finds it.
                    synchronized (this) {
                        try {
                            notifyAll(); // Notify pending request's thread.
                        } catch (Exception e) {
                            System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:loadMap(): Exception: " + e);
                        }
                    }
                    return 0;
                }
                return -1;
    }
}
