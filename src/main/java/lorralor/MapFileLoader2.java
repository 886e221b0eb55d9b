package lorralor;

import java.io.DataInputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class MapFileLoader2 extends AbstractMapLoader {

    public static String fileExtension = ".gwm";

    public final void loadMap2(final MapTile tile) {
        DataInputStream dataInputStream = null;
        Connection connection = null;
        String fileLoadLog = "";
        try {
            if (PersistentData.getInstance().mapFolder.equals("")) {
                return;
            }
                System.out.println("com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Reading " + PersistentData.getInstance().mapFolder + getMapUrl(tile) + fileExtension + "for tile "+tile.getKey());
                try {
                    FileConnection fileConnection = (FileConnection) Connector.open(PersistentData.getInstance().mapFolder +
                            getMapUrl(tile) + fileExtension, Connector.READ);
                    connection = fileConnection;
                    dataInputStream = fileConnection.openDataInputStream();
                } catch (Exception e) {
                    System.out.println("com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Map file not found. Exception " + e);
                    
                    tile.status = MapTile.STATE_CACHED;
                    ApplicationController.getPointCache().classify(tile);
                    if (PersistentData.getInstance().gpsTimeout == 4) {
                    ApplicationController.getPointCache().onChanged();
                    } 
                    return;
                }
                    int[] offsets = new int[4];
                    int xTile = toTileIndex(tile.tileX);
                    int yTile = toTileIndex(tile.tileY);
                    offsets[0] = dataInputStream.readInt();
                    offsets[1] = dataInputStream.readInt();
                    offsets[2] = dataInputStream.readInt();
                    offsets[3] = dataInputStream.readInt();
                    MapTile[] mapTiles;
                    mapTiles = new MapTile[4];
                    int index = 0;
                    
                    for (int i = 0; i < offsets.length; i++) {
                        if (i > 1) {
                            index = 1;
                        }
                        mapTiles[i] = new MapTile();
                        mapTiles[i].tileX = (xTile * 2) + (i % 2);
                        mapTiles[i].tileY = (yTile * 2) + index;
                        mapTiles[i].zoomLevel = tile.zoomLevel;
                        mapTiles[i].index = tile.index;
                        fileLoadLog += mapTiles[0].getKey()+" || ";
                        byte[] buffer = new byte[offsets[i]];
                        dataInputStream.readFully(buffer);
                        mapTiles[i].setImageBytes(buffer);
                    }

                    loadMaps(mapTiles);

        }
        catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Exception: " + e);
        } finally {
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
        System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileLoader:processRequestsInQueue():Map file loaded " + getMapUrl(tile) + fileExtension+" || "+fileLoadLog);
    }

    public static int toTileIndex(final int coordinate) {
        return coordinate / 2;
    }

            
    public final String getMapUrl(MapTile tile) {
        return toTileIndex(tile.tileX) + "-" + toTileIndex(tile.tileY) + "-" + tile.zoomLevel + "-" + tile.index;
    }

        public final int enqueue(MapTile tile) {
                final String mapName = getMapUrl(tile);
                if (PersistentData.getInstance().availableMapFiles.contains(mapName + fileExtension) || !PersistentData.getInstance().showLabels) {
                    // if we have the map file then simply read it; if it isn't in our list another loader will take care of it
                    queue.addElement(tile);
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
