/*
 * Fetches a map tile's bytes over HTTP from map.url and hands the tile to onMapsLoaded. loadMap
 * reads the stream one byte at a time into the buffer field and grows it when full. It then passes
 * the buffer and the byte count to the tile. A DownloadException requeues currentMap, while any
 * other exception delivers a one-byte placeholder image instead.
 */
package lorralor;

import java.io.InputStream;

/**
 * Map downloader, reads tile image bytes from a stream opened for the
 * tile's location and hands the tile on for processing.
 */
public abstract class MapDownloader extends AbstractMapLoader {
    private static HttpClient httpClient = new HttpClient(50, false);
    public InputStream input;
    /**
     * Shared across calls; once doubled, it keeps its larger size for later tiles.
     */
    public byte[] buffer = new byte[100000];

    public final void loadMap(MapTile map) {
        try {
            this.input = httpClient.openStream(map.url);
            int bytesRead = 0;
            while (true) {
                int b = this.input.read();
                if (b == -1) break;
                // A full buffer doubles, for example from 100000 to 200000 bytes, and the bytes
                // already read are copied over first.
                if (bytesRead == buffer.length) {
                    byte[] bigger = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, bigger, 0, bytesRead);
                    buffer = bigger;
                }
                buffer[bytesRead] = (byte) b;
                bytesRead++;
            }
            map.setImageBytesCopy(buffer, bytesRead);
            onMapsLoaded(new MapTile[]{map});
        } catch (DownloadException e) {
            // Requeues currentMap, not the map argument, for a later attempt.
            queue.addElement(currentMap);
        } catch (Exception e) {
            // A single byte of value 1 stands in for the image, so the tile still reaches
            // onMapsLoaded.
            byte[] empty = new byte[1];
            empty[0] = 1;
            map.setImageBytesCopy(empty, 1);
            onMapsLoaded(new MapTile[]{map});
        } finally {
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception e) {
                    System.out.println("ERROR:com.lorralor.sdk.maps.handlers.MapFileDownloader:processRequestsInQueue():Exception: " + e);
                }
            }
        }
    }

    /**
     * Joins tile x, tile y, zoom and index with dashes; 3, 7, 12 and 0 give "3-7-12-0".
     */
    public final String getMapKey(MapTile map) {
        return map.tileX + "-" + map.tileY + "-" + map.zoomLevel + "-" + map.index;
    }
}
