/*
 * Holds a start and end offset into a buffer of TileCache.capacity entries that can wrap around.
 */
package lorralor;

public final class Span {
    public int start;
    public int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Span(TileCacheEntry entry) {
        this.start = entry.startOffset;
        this.end = entry.endOffset;
    }

    public final int length() {
        // With capacity 100, start 90 and end 10 the wrapped length is 20.
        if (end >= start) return end - start;
        // The span wraps around the end of the buffer
        else return TileCache.capacity - start + end;
    }
}
