package lorralor;

/**
 * Exports one POI as a KML Placemark, the way KmlImporter reads it back: the first name is
 * "category/subcategory/name" and the coordinates are "lon,lat,alt".
 */
public final class KmlExporter extends FileExporter {

    public PointOfInterest poi;

    public final void exportFile(String url) {
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newline;
        kml += "<kml xmlns=\"http://earth.google.com/kml/2.1\">" + newline;
        kml += "<Placemark>" + newline;
        // CDATA keeps '<' and '&' in POI text from breaking the XML.
        kml += "<name><![CDATA[" + poi.category + "/" + poi.subcategory + "/" + poi.name + "]]></name>" + newline;
        kml += "<description><![CDATA[" + poi.getDescription() + "]]></description>" + newline;
        // KML orders coordinates longitude, latitude, altitude.
        kml += "<Point><coordinates>" + poi.getLongitude() + "," + poi.getLatitude() + "," + poi.getAltitude()
                + "</coordinates></Point>" + newline;
        kml += "</Placemark>" + newline;
        kml += "</kml>";
        try {
            // The bytes are UTF-8 to match the declaration. The platform default is used only when
            // UTF-8 is unsupported.
            writeFile(kml.getBytes("UTF-8"), url);
        } catch (java.io.UnsupportedEncodingException e) {
            writeText(kml, url);
        }
    }
}
