/*
 * Holds a latitude, longitude and altitude and computes the bearing and distance between two
 * positions. The getters read NaN as 0, and the setters turn NaN into 0. Both calculations take
 * angles from a private atan2 built on a range-reduced arctangent series rather than Math.atan2.
 */
package lorralor;

// A GPS/Geo position
public final class GeoCoordinate implements SourceProvider {
    private double latitude, longitude;
    private float altitude;

    /**
     * Longitude comes before latitude in this argument list.
     */
    public GeoCoordinate(double lng, double lat, float alt){
        latitude = lat;
        longitude = lng;
        altitude = alt;
    }

    public GeoCoordinate(){
        latitude = 0;
        longitude = 0;
        altitude = 0;
    }

    public final float getAltitude(){
        return (Float.isNaN(altitude)?0:altitude);
    }

    public final void setAltitude(float alt){
        if (Float.isNaN(alt)) alt = 0;
        altitude = alt;
    }

    public final double getLatitude(){
        return (Double.isNaN(latitude)?0:latitude);
    }

    public final void setLatitude(double lat){
        if (Double.isNaN(lat)) lat = 0;
        latitude = lat;
    }

    public final double getLongitude(){
        return (Double.isNaN(longitude)?0:longitude);
    }

    public final void setLongitude(double lng){
        if (Double.isNaN(lng)) lng = 0;
        longitude = lng;
    }

    public final double bearingTo(GeoCoordinate coord2){
        double degrees = 0;

        double lat1 = this.getLatitude();
        double lon1 = this.getLongitude();
        double lat2 = coord2.getLatitude();
        double lon2 = coord2.getLongitude();

        // Identical points skip the calculation and give a bearing of 0.
        if (lat1 != lat2 || lon1 != lon2) {
	        lat1 = Math.toRadians(lat1);
	        lon1 = Math.toRadians(lon1);
	        lat2 = Math.toRadians(lat2);
	        lon2 = Math.toRadians(lon2);
	        double y = Math.sin(lon2 - lon1) * Math.cos(lat2);
	        double x = Math.cos(lat1) * Math.sin(lat2) -
	        Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1);
	        // The result is the initial great-circle bearing in degrees clockwise from north,
	        // moved into the range 0 to 360. From (0,0) to latitude 0, longitude 1: y = sin(1°) >
	        // 0 and x = 0, so atan2 returns π/2 and the bearing is 90.
	        degrees = atan2(y, x) * 180 / Math.PI;

	        if (degrees < 0)
	        degrees = 360 + degrees;

        }
        return degrees;
    }

    // calculate distance between two geo-points
    public final double distanceTo(GeoCoordinate coord2){
        // Haversine formula with an earth radius of 6371 km, so the result is in kilometres;
        // points one degree of latitude apart give about 111.2 km.
        double earthRadius = 6371;

        double lat1 = this.getLatitude();
        double lon1 = this.getLongitude();
        double lat2 = coord2.getLatitude();
        double lon2 = coord2.getLongitude();

        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        double dLat = lat2 - lat1;
        double dLon = lon2 - lon1;
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
        Math.cos(lat1) * Math.cos(lat2) * 
        Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = earthRadius * c;

        return d;

    }

    private static double arctanPositive(double a) {
        // Range reduction: below tan(π/8), which is √2 − 1, the series is used directly. Above
        // tan(3π/8), the identity atan(a) = π/2 − atan(1/a) applies. In between, atan(a) = π/4 +
        // atan((a − 1)/(a + 1)) brings the argument near 0.
        if (a < 0.41421356237309503) {
            return arctanSeries(a);
        }
        if (a > 2.414213562373095) {
            return 1.5707963267948966 - arctanSeries(1.0/a);
        }
        return 0.7853981633974483 + arctanSeries((a - 1.0) / (a + 1.0));
    }

    private static double arctanSeries(double a) {
        double d = a*a;
        double n = (((16.15364129822302*d + 268.42548195503974)*d + 1153.029351540485)*d + 1780.406316433197)*d + 896.7859740366387;
        double m = ((((d + 58.95697050844462)*d + 536.2653740312153)*d + 1666.7838148816338)*d + 2079.33497444541)*d + 896.7859740366387;
        return (n/m)*a;
    }

    private static double arctan(double a) {
        if (a > 0.0) {
            return arctanPositive(a);
        }
        return -arctanPositive(-a);
    }

    // atan2 built on the series approximation above
    private static double atan2(double y, double x) {
        // True when x is 0 or too small to change y, which gives ±π/2. Here y = 0 with x = 0 gives
        // +π/2.
        if (y + x == y) {
            if (y >= 0.0) {
                return 1.5707963267948966;
            }
            return -1.5707963267948966;
        }
        double angle = arctan(y / x);
        // For x < 0 the angle is moved by π into the correct half-plane: y = 1, x = -1 gives
        // arctan(-1) = -π/4, then 3π/4.
        if (x < 0.0) {
            if (angle <= 0.0) {
                return angle + Math.PI;
            }
            return angle - Math.PI;
        }
        return angle;
    }

    public final GeoCoordinate copy(){
        GeoCoordinate newCoord = new GeoCoordinate();
        // Passing the raw fields through the setters turns a NaN stored by the constructor into 0.
        newCoord.setLatitude(this.latitude);
        newCoord.setLongitude(this.longitude);
        newCoord.setAltitude(this.altitude);
        return newCoord;
    }

    // from the SourceProvider interface
    public final GeoCoordinate getSource() {
    	return this;
    }
    
    public final String toString() {
    	return "(" + latitude + "," + longitude + ")";
    }
}
