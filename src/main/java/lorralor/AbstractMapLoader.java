/*
 * Runs a background loader that takes queued MapTile objects one at a time and hands each to the
 * subclass's loadMap(). The constructor starts a minimum-priority worker thread on run(), which
 * loops forever. enqueue() appends a tile and calls notifyAll() on this object, which wakes the
 * worker if it is waiting on an empty queue. Exceptions from waiting or loading are printed and
 * the loop carries on.
 */
package lorralor;

import java.util.Vector;

// Abstract map loading class
public abstract class AbstractMapLoader implements Runnable {
    // Queued map tiles are taken one at a time by a background
    // thread and passed to loadMap().
    public Vector queue = new Vector();
    public Thread worker = new Thread(this);
    /**
     * Holds the tile most recently taken from the queue, and keeps that value after loadMap()
     * returns.
     */
    public MapTile currentMap;

    // Start a background thread to download the maps
    public AbstractMapLoader() {
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /**
     * Drops only the tiles still waiting; a tile the worker has already taken finishes loading.
     */
    public final void clear() {
        queue.removeAllElements();
    }

    public final void run() {
        System.out.println("com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Map download thread started...");
        while(true) {
            if(queue.size() == 0) {
                try {
                    synchronized(this) {
                        if(queue.size() == 0) // an enqueue since the check above has notified already
                            this.wait();
                    }
                } catch(Exception e) {
                    System.out.println("ERROR:com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Exception: " + e);
                }
                continue;
            }
            currentMap = (MapTile)queue.elementAt(0);
            synchronized(this) {
                queue.removeElementAt(0);
            }
            try {
                // A failure here is printed and the worker moves on to the next tile, so one bad
                // tile does not stop the loader.
                loadMap(currentMap);
            } catch(Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.maps.handlers.AbstractMapLoader:run():Exception: " + e);
            }
        }
    } 

    public abstract void loadMap(MapTile map);

    public abstract String getMapKey(MapTile map);

    public abstract void onMapsLoaded(MapTile maps[]);

    public int enqueue(MapTile map) {
        queue.addElement(map);
        synchronized(this) {
            try {
                notifyAll();
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.sdk.maps.handlers.AbstractMapLoader:Exception: " + e);
            }
        }
        // The return value is always 0.
        return 0;
    }
}
