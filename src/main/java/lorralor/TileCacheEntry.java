package lorralor;

/**
 * One tile in the tile cache: its key and the slice of the ring buffer that holds its bytes.
 */
public final class TileCacheEntry {
    public int tileX;
    public int tileY;
    public int zoomLevel;
    public int index;
    /**
     * startOffset and endOffset bound this tile's bytes inside the ring buffer.
     */
    public int startOffset;
    public int endOffset;
    public float accessOrder;

    public TileCacheEntry(int tileX, int tileY, int zoomLevel, int index, int startOffset, int endOffset, float accessOrder) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoomLevel = zoomLevel;
        this.index = index;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.accessOrder = accessOrder;
    }

    /**
     * Byte count of this entry's slice, as Span works it out from the offsets.
     */
    public final int length() {
        return new Span(this).length();
    }
}
