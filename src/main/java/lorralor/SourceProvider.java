package lorralor;

/**
 * Simple interface for providing a single location source.
 */

public interface SourceProvider {
    GeoCoordinate getSource();
}
