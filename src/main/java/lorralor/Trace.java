/*
 * Holds an ordered list of TracePoints, capped in size, plus descriptive fields;
 * TracepointsExporter leaves out traces of kind 2.
 */
package lorralor;

import java.util.Vector;

/**
 * A trace: primarily a container for TracePoint objects.
 */
public final class Trace {
	/** recorded Tracepoints */
	public Vector points;
	public String notes = "";
	public int kind;
	public String name = "";
	public String category = "";
	public String subcategory = "";
	public boolean hidden = false;
	public String color = "";
	public int sequence;

	/**
	 * Default constructor.
	 *
	 */
	public Trace() {		
		// Kind 1 is the default; the other constructor takes any kind.
		kind = 1;
		points = new Vector(1000);		
	}
	
	
	public Trace(final int kind) {
		this.kind = kind;
		points = new Vector(1000);
	}	
	
		
	public final boolean addPoint(final TracePoint point) {
		// Once 51200 points are held, adding returns false and the trace stays unchanged.
		if(points.size() < 51200) {
			points.addElement(point);
			return true;
		} else
			return false;
	}
	
	
	public final TracePoint pointAt(final int index) {
		// Indexes past the end give null; a negative index reaches Vector.elementAt, which throws.
		if(index < points.size())
			return (TracePoint)points.elementAt(index);
		else
			return null;
	}
	
	
	public final int pointCount() {
		return points.size();
	}
	
}
