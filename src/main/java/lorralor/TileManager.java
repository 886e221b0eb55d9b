/*
 * Decides for each requested map tile whether its image comes from the in-memory TileCache, the
 * offline loader reading the map folder, or the network downloader, and records the resulting
 * state on the tile. Key vectors stop a tile being enqueued twice while a load is in flight. The
 * loader callbacks put finished tiles in the cache, drop their keys and call onChanged. Images
 * under five bytes never enter the cache; their keys go to shortItems, which classify reports as
 * STATE_ERROR.
 */
package lorralor;

import java.util.Vector;

/**
 * TileManager maintains a collection of map tiles obtained from the tile store and the map loaders
 *
 */
public abstract class TileManager 
{
	/**
	 * The tile store
	 */
	private TileCache store;
	
	private int capacity = 300000;
	
	private boolean enabled = true;
	
	/**
	 * Loader used when request queueing is enabled
	 */
	private AbstractMapLoader downloader;
	
	private AbstractMapLoader offlineLoader;
	
	private Vector queuedKeys;
	
	private Vector deferredKeys;
	
	/**
	 * Keeps track of keys being loaded right now
	 */
	private Vector pendingKeys;
	
	/**
	 * Keeps track of keys being loaded recently
	 */
	private Vector recentKeys;
	
	/**
	 * Keeps track of tiles which have a short image
	 */
	public Vector shortItems;
	
	/**
	 * Called when current map data changed
	 */
	public abstract void onChanged();
	
	
	public TileManager()
	{
		store = new TileCache(capacity);	
		queuedKeys = new Vector();
		deferredKeys = new Vector();
		pendingKeys = new Vector();
		recentKeys = new Vector();
		shortItems = new Vector();
		
		downloader = new MapDownloader()
		{
			public void onMapsLoaded(MapTile[] maps) 
			{
				// The download callback handles only the first tile of the batch, then drops its
				// key from all three tracking lists so a later classify may request it again.
				if (maps[0].getImageBytesLength() < 5)
				{
					shortItems.addElement(maps[0].getKey());
				}
				else
				{
					store.addTile(maps[0]);	
				}
				queuedKeys.removeElement(downloader.getMapKey(maps[0]));
				pendingKeys.removeElement(maps[0].getKey());
				recentKeys.removeElement(maps[0].getKey());
				onChanged();
			}
		};
		
		offlineLoader = new OfflineMapLoader()
		{
			public void onMapsLoaded(MapTile[] maps) 
			{
				for(int lc = 0; lc < maps.length; lc++)
				{
					if (maps[lc].getImageBytesLength() < 5)
					{
						shortItems.addElement(maps[lc].getKey());
					}
					else
					{
						store.addTile(maps[lc]);
					}
				}
				// Every tile in the batch is stored, but only the first tile's key leaves
				// deferredKeys.
				deferredKeys.removeElement(offlineLoader.getMapKey(maps[0]));
				onChanged();
			}
		};		
	}
	

	/**
	 * Clears the loader queues and the lists of requested keys
	 */
	public final void flush()
	{
		downloader.clear();
		queuedKeys.removeAllElements();
		
		// With indexed map files the offline queue, pendingKeys and deferredKeys all survive a
		// flush; otherwise only deferredKeys does.
		if (!PersistentData.getInstance().indexMapFiles)
		{
			offlineLoader.clear();
			pendingKeys.removeAllElements();
		}
	}
	
	
	/**
	 * 
	 * @param tile
	 * @return the tile state
	 */
	public final int classify(MapTile tile)
	{
		MapTile result = null;
		int ret = MapTile.STATE_NONE;
		
		if (shortItems.contains(tile.getKey()))
		{
			tile.status = MapTile.STATE_ERROR;
			return MapTile.STATE_ERROR;
		}
		
		result = store.getTile(tile);
		
		if (!PersistentData.getInstance().mapFolder.equals(""))
		{
			if (!PersistentData.getInstance().indexMapFiles)
			{
			    // Without an index, a first request marks the key pending and enqueues it as
			    // STATE_LOADED. No new request is made while the key is pending or cached. A tile
			    // arriving marked STATE_CACHED moves its key to recentKeys, which blocks
			    // re-enqueueing until clearRecent and keeps at most 1000 keys, dropping the
			    // oldest.
			    if (tile.status != MapTile.STATE_CACHED)
			    {
					if (pendingKeys.contains(offlineLoader.getMapKey(tile)) || result!=null)
					{
					    if (result==null)
					    {
							ret = MapTile.STATE_LOADED;
							result = tile;
						}
					}
					else
					{
			
					    if (!recentKeys.contains(offlineLoader.getMapKey(tile)) && enabled)
					    {
							pendingKeys.addElement(offlineLoader.getMapKey(tile));
					    	offlineLoader.enqueue(tile);
							ret = MapTile.STATE_LOADED;
							result = tile;
					    }
					}
			    }
			    else
			    {
			    	pendingKeys.removeElement(offlineLoader.getMapKey(tile));
					recentKeys.addElement(offlineLoader.getMapKey(tile));
					if (recentKeys.size()>1000)
					    recentKeys.removeElementAt(0);
			    }
			}
		    else
		    {
				if (result==null && enabled)
				{
				    int status = 0;
				    // Indexed mode: enqueue status 0 means accepted, and the key is kept in
				    // deferredKeys. An already deferred key also counts as loaded, while a nonzero
				    // status falls through to the download step.
				    if (!deferredKeys.contains(offlineLoader.getMapKey(tile)))
				    {
				    	status = offlineLoader.enqueue(tile);
						if (status == 0)
							deferredKeys.addElement(offlineLoader.getMapKey(tile));					
				    }
				    if (status ==0)
				    {
						ret = MapTile.STATE_LOADED;
						result = tile;
				    }
				}
		    }
		}
		
		if (result==null && PersistentData.getInstance().internetUsage)
		{
		    if (!queuedKeys.contains(downloader.getMapKey(tile)))
		    {
		    	downloader.enqueue(tile);
				queuedKeys.addElement(downloader.getMapKey(tile));
		    }
			ret = MapTile.STATE_REQUESTED;
			result = tile;
		}
		
		if (result==null)
		{
			result = tile;
			ret = MapTile.STATE_ERROR;
		}
		
		// When result is the tile itself this copies its own bytes; on a cache hit the tile takes
		// the cached image, and ret stays STATE_NONE.
		tile.setImageBytes(result.imageBytes);
		tile.status = ret;
		return ret;
    
	}
	
	
	/**
	 * Clears items from recent data
	 *
	 */
	public final void clearRecent()
	{
		recentKeys.removeAllElements();
	}
	
	
	public final void flushToRecordStore()
	{
		store.flushToRecordStore();
	}
	
	
	public final void reset()
	{
		store.reset();
	}
}
