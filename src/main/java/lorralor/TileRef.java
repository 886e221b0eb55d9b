package lorralor;

/**
* A reference to be stored in a tile corresponding to a point lying within that tile
*/
public final class TileRef {
	public int x;
	public int y;
	public PointOfInterest owner;

	/**
	 * Keeps the owning point and its pixel position in the tile.
	 */
	public TileRef(PointOfInterest p,int px,int py, int labelWidth, int labelHeight) {
		owner = p;
		x = px;
		y = py;
	}
}
