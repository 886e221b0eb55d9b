package lorralor;

/**
 * PointRecord implements a SourceProvider
 * with some additional attributes
 */
public final class PointRecord implements SourceProvider
{
    public double turnAngle;
    public GeoCoordinate position;
    
    /**
     * The stored position is returned as is; it is null until position is assigned.
     */
    public final GeoCoordinate getSource()
    {
	return position;
    }
    
}
