package lorralor;

import java.util.Vector;

/**
 * PointCache maintains a collection of map tiles obtained from the tile store and the map loaders
 *
 */
public abstract class PointCache 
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
	private AbstractMapLoader primarySink;
	
	private AbstractMapLoader secondarySink;
	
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
	
	
	public PointCache()
	{
		store = new TileCache(capacity);	
		queuedKeys = new Vector();
		deferredKeys = new Vector();
		pendingKeys = new Vector();
		recentKeys = new Vector();
		shortItems = new Vector();
		
		primarySink = new MapFileLoader()
		{
			public void loadMaps(MapTile[] maps) 
			{
				if (maps[0].getImageBytesLength() < 5)
				{
					shortItems.addElement(maps[0].getKey());
				}
				else
				{
					store.addTile2(maps[0]);	
				}
				queuedKeys.removeElement(primarySink.getMapUrl(maps[0]));
				pendingKeys.removeElement(maps[0].getKey());
				recentKeys.removeElement(maps[0].getKey());
				onChanged();
			}
		};
		
		secondarySink = new MapFileLoader2()
		{
			public void loadMaps(MapTile[] maps) 
			{
				for(int lc = 0; lc < maps.length; lc++)
				{
					if (maps[lc].getImageBytesLength() < 5)
					{
						shortItems.addElement(maps[lc].getKey());
					}
					else
					{
						store.addTile2(maps[lc]);
					}
				}
				deferredKeys.removeElement(secondarySink.getMapUrl(maps[0]));
				onChanged();
			}
		};		
	}
	

	/**
	 * Clears the loader queues and the lists of requested keys
	 */
	public final void flush()
	{
		primarySink.clear();
		queuedKeys.removeAllElements();
		
		if (!PersistentData.getInstance().indexMapFiles)
		{
			secondarySink.clear();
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
			    if (tile.status != MapTile.STATE_CACHED)
			    {
					if (pendingKeys.contains(secondarySink.getMapUrl(tile)) || result!=null)
					{
					    if (result==null)
					    {
							ret = MapTile.STATE_LOADED;
							result = tile;
						}
					}
					else
					{
			
					    if (!recentKeys.contains(secondarySink.getMapUrl(tile)) && enabled)
					    {
							pendingKeys.addElement(secondarySink.getMapUrl(tile));
					    	secondarySink.enqueue(tile);
							ret = MapTile.STATE_LOADED;
							result = tile;
					    }
					}
			    }
			    else
			    {
			    	pendingKeys.removeElement(secondarySink.getMapUrl(tile));
					recentKeys.addElement(secondarySink.getMapUrl(tile));
					if (recentKeys.size()>1000)
					    recentKeys.removeElementAt(0);
			    }
			}
		    else
		    {
				if (result==null && enabled)
				{
				    int status = 0;
				    if (!deferredKeys.contains(secondarySink.getMapUrl(tile)))
				    {
				    	status = secondarySink.enqueue(tile);
						if (status == 0)
							deferredKeys.addElement(secondarySink.getMapUrl(tile));					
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
		    if (!queuedKeys.contains(primarySink.getMapUrl(tile)))
		    {
		    	primarySink.enqueue(tile);
				queuedKeys.addElement(primarySink.getMapUrl(tile));
		    }
			ret = MapTile.STATE_REQUESTED;
			result = tile;
		}
		
		if (result==null)
		{
			result = tile;
			ret = MapTile.STATE_ERROR;
		}
		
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
	
	
	public final void load()
	{
		store.flushToRecordStore();
	}
	
	
	public final void save()
	{
		store.reset();
	}
}
