package lorralor;

import java.util.Date;

/**
 * A class to represent a Point on a Trace
 * 
 */
public final class TracePoint implements SourceProvider {
	/** the date-stamp */
	public Date timestamp;
	/** the speed when this trace has been marked  */
	public float speed;
	/** the heading when this trace has been marked  */
	public float heading;
	/** the position of this trackpoint  */
	public GeoCoordinate position;
	
	/** 
	 * tile coordinates of this point
	 */
	public int tileX;
	public int tileY;
	
	public TracePoint() {
		this.timestamp = new Date();
		this.speed = 0.0f;
		this.heading = 0.0f;
		this.position = new GeoCoordinate();
	}

	public TracePoint(final PointOfInterest poi) {
		this();
		
		timestamp = poi.captureDate;
		GeoCoordinate pos = new GeoCoordinate();
		pos.setAltitude(poi.getAltitude());
		pos.setLatitude(poi.getLatitude());
		pos.setLongitude(poi.getLongitude());		
		position = pos;		
	}


	public final void setTimestamp(final long timeInMillis) {		
		timestamp = new Date(timeInMillis);
	}


	/** create a copy */
	public final TracePoint copy(){
		TracePoint copy = new TracePoint();
		
		copy.timestamp = timestamp;
		copy.speed = speed;
		copy.heading = heading;
		
		GeoCoordinate pos = new GeoCoordinate();
		pos.setAltitude(getPosition().getAltitude());
		pos.setLatitude(getPosition().getLatitude());
		pos.setLongitude(getPosition().getLongitude());		
		copy.position = pos;
		
		copy.tileX = tileX;
		copy.tileY = tileY;
		
		return copy;		
	}
	
	
	/** provides member <code>position</code> */
	public final GeoCoordinate getPosition() {
		if(position == null)
			return new GeoCoordinate();

		return position;
	}

	
	public final boolean hasCoordinates(){
		if(getPosition().getLatitude() == 0.0d && getPosition().getLongitude() == 0.0d) {
			return false;
		}
		return true;
	}
	

	public final GeoCoordinate getSource() {		
		return position;
	}

}
