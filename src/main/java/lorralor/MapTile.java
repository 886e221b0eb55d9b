package lorralor;

import javax.microedition.lcdui.Image;

/**
 * One map tile: its bounds, zoom, grid position, load state and image bytes, with the decoded
 * image cached.
 */
public final class MapTile {
    public static int STATE_NONE = 0;
    public static int STATE_REQUESTED = 1;
    public static int STATE_LOADED = 2;
    public static int STATE_ERROR = 3;
    public static int STATE_CACHED = 4;
    public String url;
    public double startLatitude;
    public double startLongitude;
    public double latitudeSpan;
    public double longitudeSpan;
    public int zoomLevel;
    public int tileX;
    public int tileY;
    /**
     * One of the STATE_ values; left at 0 (STATE_NONE) by the constructor.
     */
    public int status;
    public int index;

    /**
     * The raw image bytes.
     */
    public byte[] imageBytes;
    /**
     * Decoded lazily by getImage and cleared whenever the bytes are replaced.
     */
    private Image cacheImage = null;

    /** Constructor. */
    public MapTile() {
        startLatitude = 0.0d;
        startLongitude = 0.0d;
        latitudeSpan = 0.0d;
        longitudeSpan = 0.0d;
        zoomLevel = 0;
        url = "";
        tileX = 0;
        tileY = 0;
        imageBytes = null;
        index = -1;
    }

    /**
     * Return the size in bytes of the image
     * @return int size in bytes of the image
     */
    public int getImageBytesLength() {
        if (imageBytes != null) {
            return imageBytes.length;
        } else {
            return 0;
        }
    }

    /**
     * Get the internal Image
     * @return internal Image
     */
    public Image getImage() {
        // Null or empty bytes give null without decoding.
        if (imageBytes != null && imageBytes.length != 0) {
            if (cacheImage == null) {
                cacheImage = Image.createImage(imageBytes, 0, imageBytes.length);
            }
            return cacheImage;
        } else {
            return null;
        }
    }

    /**
     * Set the image bytes
     * @param imageBytes image bytes to associate.
     */
    public void setImageBytes(final byte[] imageBytes) {
        // Clearing the cache stops getImage returning the image of the old bytes. The array is
        // kept, not copied.
        cacheImage = null;
        this.imageBytes = imageBytes;
    }

    /**
     * Create a local copy of the image
     * @param data image bytes
     * @param len  length of the image
     */
    public void setImageBytesCopy(final byte[] data, final int len) {
        cacheImage = null;
        // Copies the first len bytes; data must hold at least len of them.
        this.imageBytes = new byte[len];

        for (int i = 0; i < len; i++) {
            this.imageBytes[i] = data[i];
        }
    }

    public String toString() {
        final StringBuffer b = new StringBuffer();
        b.append("StartLatitude ").append(startLatitude).append("\n")
                .append("StartLongitude ").append(startLongitude).append("\n")
                .append("LatitudeSpan ").append(latitudeSpan).append("\n")
                .append("LongitudeSpan ").append(longitudeSpan).append("\n")
                .append("Zoom Level ").append(zoomLevel).append("\n")
                .append("URL ").append(url).append("\n")
                .append("x:").append(tileX).append(" y:").append(tileY);

        return b.toString();
    }

    /* key identifying the tile, including its position index */
    public String getKey() {
        // E.g. x 3, y 5, zoom 12, index -1 gives "3-5-12--1".
        return "" + tileX + '-' + tileY + '-' + zoomLevel + '-' + index;
    }
}
