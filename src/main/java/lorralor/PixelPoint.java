package lorralor;

/**
 * A simple container object for x, y tile coordinates
 * 
 * 
 */
public final class PixelPoint {
	
	public int x;
	public int y;

	/**
	 * Constructor. Leaves x and y at zero
	 */
	public PixelPoint() {
	}

	/**
	 * Parameterised constructor
	 * 
	 * @param x
	 *            the x tile coordinate
	 * @param y
	 *            the y tile coordinate
	 */
	public PixelPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Return a string representation of this object
	 * 
	 * @return the x and y values for this tile coordinate as a string
	 */
	public final String toString() {
		return "x: " + x + " y: " + y;
	} 

}
