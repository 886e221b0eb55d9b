/*
 * Holds one waypoint's name, texts, category path, icon, position and capture and expiration
 * dates, which screens such as ItemForm read through getters. getSource wraps the position as a
 * GeoCoordinate for SourceProvider users. Both dates default to the object's creation time.
 */
package lorralor;

import java.util.Date;

/**
 * A waypoint: rank 0 is the user's own, 1 a local search result, 2 an address search result, 3 a route point.
 */
public final class PointOfInterest implements SourceProvider {
    public String name = "";
    public String description = "";
    public String comment = "";
    public String category = "";
    public String subcategory = "";
    public String iconFile = "default.png";
    public double latitude;
    public double longitude;
    public float altitude;
    public int rank;
    public Date captureDate = new Date();
    public Date expirationDate = new Date();
    public boolean isPublic;
    public boolean modified;

    public PointOfInterest() {
    }

    /**
     * Longitude comes before latitude in this parameter order; comment and modified keep their
     * defaults.
     */
    public PointOfInterest(String name, String description, double longitude, double latitude, float altitude,
            Date captureDate, Date expirationDate, boolean isPublic, String category, String subcategory, int rank,
            String iconFile, int reserved) {
        this.name = name;
        this.description = description;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.captureDate = captureDate;
        this.expirationDate = expirationDate;
        this.isPublic = isPublic;
        this.category = category;
        this.subcategory = subcategory;
        this.rank = rank;
        this.iconFile = iconFile;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getAltitude() {
        return altitude;
    }

    /**
     * A null description reads as empty, so ItemForm shows a blank rather than the text null.
     */
    public final String getDescription() {
        return description == null ? "" : description;
    }

    public final String getIconFile() {
        return iconFile;
    }

    /**
     * Takes milliseconds since the epoch; captureDate also names the photo file.
     */
    public final void setCaptureDate(long millis) {
        captureDate = new Date(millis);
    }

    public final void setExpirationDate(long millis) {
        expirationDate = new Date(millis);
    }

    /**
     * @return the file name of this POI's photo in the image folder, kept across store and load
     */
    public final String getImageFileName() {
        // The capture time in milliseconds is the name, so 1000 gives "1000.jpg", and changing
        // captureDate changes the file this POI points to.
        return captureDate.getTime() + ".jpg";
    }

    /**
     * Builds a new GeoCoordinate on each call, in longitude, latitude, altitude order.
     */
    public final GeoCoordinate getSource() {
        return new GeoCoordinate(longitude, latitude, altitude);
    }
}
