package lorralor;

/**
 * One camera snapshot encoding of the platform's video.snapshot.encodings property.
 */
public final class SnapshotEncoding {
    public String encoding = "";
    public int width;
    public int height;
}
