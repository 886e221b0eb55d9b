package lorralor;

public final class Span {
    public int start;
    public int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Span(Fix fix) {
        this.start = fix.start;
        this.end = fix.end;
    }

    public final int length() {
        if (end >= start) return end - start;
        // The span wraps around the end of the buffer
        else return RingBuffer.capacity - start + end;
    }
}
