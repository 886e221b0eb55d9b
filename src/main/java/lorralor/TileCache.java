/*
 * Keeps tile images in one fixed-size byte array used as a ring, so an image may wrap from the end
 * back to offset 0 (startOffset greater than endOffset). Entries record where each image sits, and
 * free space is a list of spans. addTile asks allocate for a best-fit span, which compacts the
 * ring when free space is split up and evicts the least recently used tile when it is short.
 * flushToRecordStore packs the ring and writes an index record and a data record, which the
 * constructor reads back through loadFromRecordStore. addTile and getTile lock on the buffer.
 */
package lorralor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class TileCache {
    /**
     * Highest recency rank handed out by getTile; on load it is raised to the largest stored rank.
     */
    private int accessCounter;
    /**
     * Fraction added on each insertion so that tiles added between reads still rank in insertion
     * order; counter 5 gives 5.01, then 5.02.
     */
    private float accessOrder;

    /**
     * Total free bytes across all spans, which may be scattered.
     */
    private int freeBytes;
    /**
     * Static, so every instance and the static nextIndex share the size of the most recently built
     * cache.
     */
    public static int capacity;

    private byte[] buffer;
    private Vector entries;
    /**
     * Spans freed by removals are appended without merging; only compact, reset and a load rebuild
     * this into one span.
     */
    private Vector freeRanges;

    public TileCache(final int bytes) {
        capacity = bytes;
        freeBytes = bytes;
        buffer = new byte[bytes];

        freeRanges = new Vector();
        freeRanges.ensureCapacity(20);

        entries = new Vector();
        entries.ensureCapacity(30);

        freeRanges.addElement(new Span(0, bytes));

        accessCounter = 0;
        accessOrder = 0f;

        // Loading runs after the empty state is set up, so a failed load leaves an empty cache
        // behind.
        loadFromRecordStore();
    }

    
    public final void addTile(final MapTile tile) {
    	TileCacheEntry tInfo;
    	
		synchronized(buffer) {
			for(int i=0; i<entries.size(); i++) {
				tInfo = (TileCacheEntry)entries.elementAt(i);
				
				if((tInfo.tileX==tile.tileX) && (tInfo.tileY==tile.tileY) && (tInfo.zoomLevel==tile.zoomLevel) && (tInfo.index==tile.index))
					removeEntry(i); // replace an existing entry for the same tile
			}
					
			// Runs after any old copy of the tile is removed, so its bytes count as free.
			int iRangeIndex = allocate(tile.getImageBytesLength());
			
			if(iRangeIndex!=-1) {
				Span range = (Span)freeRanges.elementAt(iRangeIndex);
				byte[] imageBuffer = tile.imageBytes;			

				copyBytes(imageBuffer, 0, imageBuffer.length, range.start);
				accessOrder = (float)(accessOrder + 0.01);
				
				// The new rank sits above every read so far and below the next one, because
				// getTile assigns whole numbers.
				TileCacheEntry entry = new TileCacheEntry(tile.tileX, tile.tileY, tile.zoomLevel, tile.index, range.start, (range.start + imageBuffer.length) % capacity, accessCounter + accessOrder);
				
				entries.addElement(entry);
								
				// The chosen span shrinks from its front, wrapping at capacity: with capacity 100,
				// start 90 and 20 bytes, both the end and the new span start become 10.
				range.start = (range.start + imageBuffer.length) % capacity;
				freeRanges.setElementAt(range, iRangeIndex);				
				freeBytes -= imageBuffer.length;
			}
			else
				System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:addTile(): " + tile.tileX + " " + tile.tileY + " " + tile.zoomLevel + " could not be added");
		}
	}
	
    
    public final MapTile getTile(final MapTile mTile) {
    	synchronized(buffer) {
    		for(int i=0; i<entries.size(); i++) {
    			TileCacheEntry tInfo = (TileCacheEntry)entries.elementAt(i);
    			
    			if((tInfo.tileX==mTile.tileX) && (tInfo.tileY==mTile.tileY) && (tInfo.zoomLevel==mTile.zoomLevel) && (tInfo.index==mTile.index)) {
    				byte[] bImageBuffer = new byte[tInfo.length()];

    				// Straight copy when the image does not wrap; otherwise copy from startOffset
    				// to the end of the ring, then from 0 to endOffset.
    				if(tInfo.startOffset<tInfo.endOffset)
    					for(int c=0; c<bImageBuffer.length; c++)
    						bImageBuffer[c] = buffer[c+tInfo.startOffset];
    				else {
    					int c=0;

    					for(int t=tInfo.startOffset; t<capacity; t++)
    						bImageBuffer[c++] = buffer[t];

    					for(int t=0; t<tInfo.endOffset; t++)
    						bImageBuffer[c++] = buffer[t];
    				}

    				mTile.setImageBytes(bImageBuffer);

    				// Makes this tile the last candidate for eviction.
    				tInfo.accessOrder = ++accessCounter;

    				return mTile;
    			}
    		}

    		return null;
    	}
    }

    
    private int allocate(final int length) {
    	// A tile larger than the whole ring can never fit.
    	if(length>capacity)
    		return -1;
    	
    	if(length<=freeBytes) {
    		int index = findFreeRange(length);
    		
    		if(index!=-1)
    			return index;
    		else { // found enough free memory, but not as continuous range ... so try to make continuous, and return resulting free space
    			// compact turns all free space into one span after the last entry, so the second
    			// search succeeds if freeBytes suffices.
    			compact(false);
        		return findFreeRange(length);
    		}
    	} else { // not enough free memory found ... so remove elements until we find enough space
    		// Evicts one tile and recurses until the free total covers length.
    		evictEntries(1);
    		
    		return allocate(length);
    	}
    }
    
    
    /**
     * Returns the index of the smallest span that still holds iLength bytes, or -1; the first of
     * equal spans wins. Spans of 30, 12 and 15 bytes for a 10-byte tile give the 12.
     */
    private int findFreeRange(final int iLength) {
    	Span range;
    	Span nicestRange = null;
    	int iNicestRangeIndex = -1;
    	
    	for(int i=0; i<freeRanges.size(); i++) {
    		range = (Span)freeRanges.elementAt(i);
    		
    		if(range.length()>=iLength) {
    			if(nicestRange==null) {
    				nicestRange = range;
    				iNicestRangeIndex = i;
    			} else
    				if(nicestRange.length()>range.length()) {
    					nicestRange = range;
    					iNicestRangeIndex = i;
    				}    			
    		}
    	}
    	
    	return iNicestRangeIndex;
    }
    
    
    private void compact(final boolean bStartAtTheBeginning) {		
    	if(entries.size()==0)
    		return;
    	
    	// Sorting by start offset lets each entry be moved straight after the one before it.
    	sortEntries();    	

    	final TileCacheEntry firstEntry = (TileCacheEntry)entries.elementAt(0);
    	TileCacheEntry cEntry;
    	Span range;
    	int iFreeRangeStart = Integer.MAX_VALUE;
    	
    	// With the flag set, the first entry first moves down to the lowest free offset, so
    	// packing starts as low as possible; flushToRecordStore relies on this.
    	if(bStartAtTheBeginning) {    			
			for(int i=0; i<freeRanges.size(); i++) {
				range = (Span)freeRanges.elementAt(i);

				if(range.start<iFreeRangeStart)
					iFreeRangeStart = range.start;
			}

			// shift first entry if necessary
			if(iFreeRangeStart<firstEntry.startOffset) {
				int iLength = firstEntry.length();
				int iOldStart = firstEntry.startOffset;

				firstEntry.startOffset = iFreeRangeStart;
				firstEntry.endOffset = iFreeRangeStart + iLength;

				for(int d=0; d<firstEntry.length(); d++) {
					// The source index is taken modulo capacity because the old image may wrap.
					buffer[iFreeRangeStart] = buffer[(iOldStart + d) % capacity];
					iFreeRangeStart = nextIndex(iFreeRangeStart);
				}

				entries.setElementAt(firstEntry, 0);
			}
		}
    	
    	// place all entries back to back
		iFreeRangeStart = firstEntry.endOffset;
				
		// Each later entry is copied byte by byte to the running end, wrapping through nextIndex;
		// entries already in place only advance the end.
		for(int i=1; i<entries.size(); i++) {
    		cEntry = (TileCacheEntry)entries.elementAt(i);
    		
    		if(cEntry.startOffset!=iFreeRangeStart) {
    			int iNewStart = iFreeRangeStart;
    			
    			// shift the entry over
        		if(cEntry.startOffset<cEntry.endOffset)
        			for(int t=cEntry.startOffset; t<cEntry.endOffset; t++) {
        				buffer[iFreeRangeStart] = buffer[t];
        				iFreeRangeStart = nextIndex(iFreeRangeStart);
        			}
        		else {
        			for(int t=cEntry.startOffset; t<capacity; t++) {
        				buffer[iFreeRangeStart] = buffer[t];
        				iFreeRangeStart = nextIndex(iFreeRangeStart);
        			}
        			        			
        			for(int t=0; t<cEntry.endOffset; t++) {
        				buffer[iFreeRangeStart] = buffer[t];
        				iFreeRangeStart = nextIndex(iFreeRangeStart);
        			}        			
        		}        		

    			// update the entry
    			cEntry.startOffset = iNewStart;
    			// iFreeRangeStart has already wrapped through nextIndex, so the new end offset is
    			// within the ring.
    			cEntry.endOffset = iFreeRangeStart;    			
    			    			
    			entries.setElementAt(cEntry, i);
    		} else
    			iFreeRangeStart = cEntry.endOffset;    		
    	}
    	
    	// add final free range and remove others
    	freeRanges.removeAllElements();
    	// The one remaining free span runs from the last packed end to the first entry's start, or
    	// to capacity when that entry starts at 0.
    	int iFreeRange_end = capacity;
    	
    	if(firstEntry.startOffset!=0)
    		iFreeRange_end = firstEntry.startOffset;
    		
    	range = new Span(iFreeRangeStart, iFreeRange_end);
    	
    	freeRanges.addElement(range);
    }
    
    
    /**
     * Each round removes the entry with the lowest accessOrder, so tiles read least recently go
     * first.
     */
    private void evictEntries(final int iAmount) {
		for(int h=0; h<iAmount; h++) {
			// find least recently accessed element
			float lastAccessed = Float.MAX_VALUE;
			int index = -1;
			TileCacheEntry cTileInfo;
			
			for(int t=0; t<entries.size(); t++) {
				cTileInfo = ((TileCacheEntry)entries.elementAt(t));
				
				if(lastAccessed>cTileInfo.accessOrder) {
					lastAccessed = cTileInfo.accessOrder;
					index = t;
				}							
			}
			
			removeEntry(index);
		}    	
    }
    
    
    private void removeEntry(final int index) {
    	TileCacheEntry tInfo = (TileCacheEntry)entries.elementAt(index);
    	// The freed bytes become a separate free span; neighbouring spans stay unmerged until
    	// compact.
    	Span range = new Span(tInfo);
    	
    	entries.removeElementAt(index);
		freeRanges.addElement(range);
		freeBytes += tInfo.length();
		
		System.out.println("com.lorralor.sdk.maps.cachemanager.MapQueue:removeElement(): " + tInfo.tileX + " " + tInfo.tileY + " " + tInfo.zoomLevel + " removed from cache");
	}
    
    
    /**
     * Writes bSource[iStart..iEnd) into the ring at iDestStart, wrapping to 0 past capacity: with
     * capacity 100, dest 95 and 10 bytes, it fills 95-99 and then 0-4.
     */
    private void copyBytes(final byte[] bSource, final int iStart, final int iEnd, final int iDestStart) {
    	int iLength = (iEnd - iStart);
    	
    	if((iDestStart + iLength)<=capacity) {
    		int h = iStart;
    		
    		for(int c=iDestStart; c<(iDestStart+iLength); c++)
    			buffer[c] = bSource[h++];
    	} else {
    		int h = iStart;
    		
    		for(int c=iDestStart; c<capacity; c++)
    			buffer[c] = bSource[h++];
    		
    		int c = 0;
    		
    		while(h<iEnd)
    			buffer[c++] = bSource[h++];
    	}
    }
    
    
    /**
     * Advances one position around the ring, returning to 0 after capacity-1.
     */
    private static int nextIndex(final int iCurrentIndex) {
    	if(iCurrentIndex<(capacity-1))
    		return iCurrentIndex + 1;
    	else
    		return 0;
    }
    
    
    /**
     * Selection sort by ascending startOffset: for each position, the smallest later start below
     * the current one is swapped in.
     */
    private void sortEntries() {
    	TileCacheEntry tCurrentElementInfo;
			    	
    	for(int i=0; i<entries.size(); i++) {
    		tCurrentElementInfo = (TileCacheEntry)entries.elementAt(i);
    		TileCacheEntry sortEntry = null;
    		int iSortEntryIndex = -1;
    		
    		for(int c=i+1; c<entries.size(); c++) {
    			TileCacheEntry checkEntry = (TileCacheEntry)entries.elementAt(c);
    			
    			if(((sortEntry==null) && (checkEntry.startOffset<tCurrentElementInfo.startOffset)) || ((sortEntry!=null) && (checkEntry.startOffset<sortEntry.startOffset))) {
   					sortEntry = checkEntry;
   					iSortEntryIndex = c;
    			}
    		}
    		
    		if(sortEntry!=null) { // switch this entry to where the other one is currently at, and the other entry to where we are
    			entries.setElementAt(sortEntry, i);
    			entries.setElementAt(tCurrentElementInfo, iSortEntryIndex);
    		}
    	}
    	
    }

    
    public final void flushToRecordStore() {
    	try {
			// Deleting the store first means the two records added below get ids 1 and 2 in a new
			// store, the ids loadFromRecordStore reads.
			RecordStore.deleteRecordStore("GPSWatch-MapData");
		} catch(Exception exc) {}
    	
    	RecordStore recordStore = null;
    	
		try {
			recordStore = RecordStore.openRecordStore("GPSWatch-MapData", true);
						
			// If used bytes exceed this limit, allocate is asked for capacity minus the limit,
			// which evicts old tiles until that many bytes are free.
			int iRecordStoreMaxCapacity = recordStore.getSizeAvailable() * 3 / 4; // use only 3/4 of the available space
			int iStoreBufferLength = capacity - freeBytes;
			
			if(iStoreBufferLength > iRecordStoreMaxCapacity) {				
				int iToDelete = capacity - iRecordStoreMaxCapacity;
				
				allocate(iToDelete); // force shuffling
				iStoreBufferLength = capacity - freeBytes;
			}
						
	    	// Packing from the lowest free offset makes the used bytes one run starting at the
	    	// first entry.
	    	compact(true);
	    		    			
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(baos);
				    	
	    	output.writeInt(entries.size());
	    	
	    	// With no entries this throws, and the catch logs it, leaving the new store empty.
	    	TileCacheEntry firstEntry = (TileCacheEntry)entries.elementAt(0);
			final int iOffset = firstEntry.startOffset;
	    	
	    	for(int i=0; i<entries.size(); i++) {
	    		final TileCacheEntry tElement = (TileCacheEntry)entries.elementAt(i);
	    		
	    		output.writeInt(tElement.tileX);
				output.writeInt(tElement.tileY);
			    output.writeInt(tElement.zoomLevel);
				output.writeInt(tElement.index);
			    // Offsets are stored relative to the first entry, matching the data record, which
			    // is written from iOffset and loaded at index 0.
			    output.writeInt(tElement.startOffset - iOffset);
			    output.writeInt(tElement.endOffset - iOffset);
			    output.writeFloat(tElement.accessOrder);
	    	}
		    	    	
	    	output.writeInt(iStoreBufferLength);
	    			    	
	    	final byte[] records = baos.toByteArray();
	    	
	    	recordStore.addRecord(records, 0, records.length);
	    	
	    	output.close();
	    	
	    	// adjust all indexes so that startIndex = 0
	    	recordStore.addRecord(buffer, iOffset, iStoreBufferLength);
    	} catch(Exception e) {
    		System.out.println("ERROR:com.lorralor.sdk.maps.cachemanager.MapQueue:flushIntoRecordStore():Exception: " + e);
    	} finally {
    		try {
    			recordStore.closeRecordStore();
    		} catch(Exception e) {
    			System.out.println("ERROR:com.lorralor.sdk.maps.cachemanager.MapQueue:flushIntoRecordStore():Exception: " + e);
    		}    	
    	}
    }

    
    /**
     * Reads the index from record 1 and the image bytes from record 2. Opening with create set to
     * false makes a missing store throw, which resets the cache to empty.
     */
    private void loadFromRecordStore() {
    	RecordStore recordStore = null;
    	
    	try {
    		recordStore = RecordStore.openRecordStore("GPSWatch-MapData", false);
    		
    		byte[] elementData;
			ByteArrayInputStream bais;
			DataInputStream input;
			    		   		    		
    		elementData = recordStore.getRecord(1);
    		bais = new ByteArrayInputStream(elementData);
			input = new DataInputStream(bais);			
	    	entries = new Vector();
	    	
	    	int iLength = input.readInt();
	    	
	    	for(int i=0; i<iLength; i++) {
	    		int tileX = input.readInt();
				int tileY = input.readInt();		    	
				int zoomLevel = input.readInt();
				int index = input.readInt();
				int startIndex = input.readInt();
				int endIndex = input.readInt();
				float accessOrder = input.readFloat();

				// Keeps later reads ranked above every loaded tile.
				if(accessCounter<accessOrder)
					accessCounter = (int)accessOrder;
					    		
				TileCacheEntry cElement = new TileCacheEntry(tileX, tileY, zoomLevel, index, startIndex, endIndex, accessOrder);
								
				entries.addElement(cElement);
	    	}
    		
	    	iLength = input.readInt();
	    	freeBytes = capacity - iLength;
	    	
	    	input.close();
    		bais.close();
    				    	
	    	// The data lands at index 0, matching the relative offsets saved by
	    	// flushToRecordStore.
	    	recordStore.getRecord(2, buffer, 0);
		    	
	    	freeRanges.removeAllElements();
			
	    	// Used bytes start at 0 after loading, so the only free span runs from the used length
	    	// to capacity.
	    	final Span range = new Span(iLength, capacity);

			freeRanges.addElement(range);
    	} catch(Exception e) {
			entries.removeAllElements();
			freeBytes = capacity;
			
			System.out.println("ERROR:com.lorralor.sdk.maps.cachemanager.MapQueue:loadFromRecordStore():Exception: " + e);
    	} finally {
    		try {
    			recordStore.closeRecordStore();
    		} catch(Exception e) {
    			System.out.println("ERROR:com.lorralor.sdk.maps.cachemanager.MapQueue:loadFromRecordStore():Exception: " + e);
    		}    		
    	}    	      
    }

 
    /**
     * Forgets all entries; buffer bytes stay as they are until later adds overwrite them.
     */
    public final void reset() {
    	entries.removeAllElements();
    	freeRanges.removeAllElements();
    	
    	Span freeRange = new Span(0, capacity);
    	
    	freeRanges.addElement(freeRange);
    	freeBytes = capacity;
    }

    
}
