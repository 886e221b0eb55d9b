/*
 * Pairs a MapTile with the screen position it is drawn at, plus a stale flag. toString reads the
 * tile's fields, so it needs a non-null tile, which the no-argument constructor leaves unset.
 */
package lorralor;

/**
 * A map tile together with its position on screen.
 */
public final class TilePoint
{
    public MapTile tile;
    public int screenX;
    public int screenY;

    public boolean stale;

    public TilePoint() {
        stale = false;
    }

    public TilePoint(final MapTile tile, final int screenX, final int screenY) {
        this.tile = tile;
        this.screenX = screenX;
        this.screenY = screenY;
    }

    public String toString() {
        return "screen x:"+ screenX+" y:"+screenY+" | tile x:"+tile.tileX+" y:"+tile.tileY+" | url "+tile.url;
    }
}
