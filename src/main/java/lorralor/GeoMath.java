/*
 * Static math helpers: an arctangent built on the same range-reduced series as GeoCoordinate,
 * rounding to int, exp, ln and pow passed through to MathUtil, and the distance from a point to a
 * line segment.
 */
package lorralor;

public final class GeoMath {
    private static double arctanPositive(double a) {
        if (a < 0.41421356237309503) {
            return arctanSeries(a);
        } else {
            if ( a > 2.414213562373095) {
                return (1.5707963267948966 - arctanSeries(1.0/a));
            } else {
                return (0.7853981633974483 + arctanSeries((a - 1.0) / (a + 1.0)));
            }
        }
    }

    private static double arctanSeries(double a) {
        double d = a*a;
        double n = (((268.42548195503974 + d*16.15364129822302)*d + 1153.029351540485)*d +1780.406316433197)*d +896.7859740366387;
        double m = ((((d + 58.95697050844462)*d + 536.2653740312153)*d + 1666.7838148816338)*d + 2079.33497444541)*d +896.7859740366387;
        return a*(n/m);
    }

    public static double arctan(double a) {
        if (a > 0.0) {
            return arctanPositive(a);
        } else {
            return -arctanPositive(-a);
        }
    }
    
    public static int roundToInt(double a) {
        // The cast truncates toward zero, and the fraction then rounds up at 0.5, so 2.5 gives 3
        // while -2.7 gives -2. A NaN casts to 0, and a value at or above Integer.MAX_VALUE
        // saturates to it and returns 0.
        int l = (int) a;
        if(l == Integer.MAX_VALUE) return 0;
        if((a - l) >= 0.5) return l + 1;
        return l;
    }
    
    public static double exp(double a) {
    	return MathUtil.exp(a);
    }
    
    public static double ln(double a) {
    	return MathUtil.ln(a);
    }
    
    public static double pow(double a, double b) {
    	return MathUtil.pow(a, b);
    }
    
    // distance from locC to the segment locA-locB, scaled by 1000
	public static double distanceToSegmentMeters(
			SourceProvider locA, SourceProvider locB, SourceProvider locC) {
		// Longitude is x and latitude is y on a flat plane, so the result is the planar distance
		// in degrees multiplied by 1000.
		double distance = 
			GeoMath.segmentDistance(
					locA.getSource().getLongitude(), 
					locA.getSource().getLatitude(),
					locB.getSource().getLongitude(), 
					locB.getSource().getLatitude(),
					locC.getSource().getLongitude(), 
					locC.getSource().getLatitude());
        return distance * 1000;
	}
    
    private static double segmentDistance(double l1x, double l1y, double l2x, double l2y, double px, double py) {
    	return Math.sqrt(squaredSegmentDistance(l1x, l1y, l2x, l2y, px, py));
    }
    
    private static double squaredSegmentDistance(double l1x, double l1y, double l2x, double l2y, double pxo, double pyo) {
    	double dx, dy;
    	double px;
    	double py;
    	
    	px = pxo - l1x;
    	py = pyo - l1y;
    	dx = l2x - l1x;
    	dy = l2y - l1y;
    	
    	double dot = px * dx + py * dy;
    	double len2;
    	
    	// C projects before A, or A equals B: len2 stays 0, giving the squared distance from C to
    	// A.
    	if (dot <= 0) {
    		len2 = 0;
    	} else {
    		// p becomes B − C; a non-positive dot then means C projects past B, giving the squared
    		// distance to B.
    		px = dx - px;
    		py = dy - py;
    		dot = px * dx + py * dy;
    		if (dot <= 0) {
    			len2 = 0;
    		} else {
    			// Inside the segment, Pythagoras gives the squared perpendicular distance: |B −
    			// C|² minus the squared projection length. For A=(0,0), B=(2,0), C=(1,1): dot is
    			// 2, then p = (1,−1) and dot is 2, len2 = 4/4 = 1, diff = 2 − 1 = 1, distance 1.
    			len2 = (dot * dot) / (dx * dx + dy * dy);
    		}
    	}
    	double diff = px*px + py*py - len2;
    	
    	// Clamps a small negative value from rounding to 0 before the square root.
    	return (diff < 0) ? 0 : diff;
    }
}
