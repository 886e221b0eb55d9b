/*
 * Downloads WikiMapia places for a bounding box and replaces the regions kept in PersistentData
 * with them. loadArea builds the query URL, reads the whole response without line breaks and tabs,
 * cuts out the text between <blocks> and <infblock, and splits it into records on "/>".
 * parseFields pulls the quoted values from each record, and the bounds become a Region with four
 * corner GeoPoints carrying tile pixel coordinates at the stored zoom level. A bad record is
 * logged and skipped, while a failure of the request or the block cut is logged and ends the load.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStream;

public final class WikimapiaLoader {
    public PersistentData appState;
    public HttpClient connection;

    /**
     * Largest quoted value parseFields can hold; a longer one throws inside the record's try and
     * that record is skipped.
     */
    public static int bufferSize = 2500;

    public WikimapiaLoader() {
        this.appState = PersistentData.getInstance();
    }

    public final void loadArea(double minLat, double minLon, double maxLat, double maxLon) {
        TileProjection.forSource(this.appState.mapType);
        
        this.connection = new HttpClient(60, true);

        // The box is sent as x1/x2 from the latitudes and y1/y2 from the longitudes, with fixed
        // noxml, lng and l values.
        String queryUrl = new StringBuffer().append("http://wikimapia.org/d/").append("?")
                .append("noxml=").append(0).append("&")
                .append("lng=").append(0).append("&")
                .append("x1=").append(minLat).append("&")
                .append("x2=").append(maxLat).append("&")
                .append("y1=").append(minLon).append("&")
                .append("y2=").append(maxLon).append("&")
                .append("l=").append(10).toString();

        String responseText;
        InputStream responseStream = null;
        try {
            responseStream = this.connection.openStream(queryUrl);

            StringBuffer responseBuffer = new StringBuffer();
            int characterCode;
            // Strip line feeds, carriage returns and tabs from the response
            while ((characterCode = responseStream.read()) != -1) {
                if ((characterCode != 10) && (characterCode != 13) && (characterCode != 9)) {
                    responseBuffer.append((char)characterCode);
                }
            }
            
            responseStream.close();
            responseText = responseBuffer.toString();

            // Old regions are cleared before the block text is cut out, so a failure from here on
            // leaves the list empty or partly filled.
            PersistentData.getInstance().clearWikimapiaRegions();

            // A missing "<infblock" gives an end of -1 and substring throws, which the last catch
            // logs; a missing "<blocks>" gives a start of 7 instead.
            String blocksPayload = responseText.substring(responseText.indexOf("<blocks>") + "<blocks>".length(), responseText.indexOf("<infblock"));

            String[] rawRecords=Formatter.split(blocksPayload, "/>");

            int r=0;
            // The piece after the final "/>" is skipped by stopping one short of the array end.
            while(r<rawRecords.length-1){
                try {
                    char[] payload=rawRecords[r].toCharArray();

                    // Fields used: 0 name, 3 and 4 west and east longitudes, 5 and 6 north and
                    // south latitudes, as the Region assignments below show.
                    String[] parsedFields=parseFields(payload);

                    // Corners run 0 west-north, 1 east-north, 2 west-south, 3 east-south; each
                    // gets its tile pixel position from latLonToTileXy at the current zoomLevel.
                    GeoPoint[] vertices;
                    (vertices = new GeoPoint[4])[0] = new GeoPoint();
                    vertices[1] = new GeoPoint();
                    vertices[2] = new GeoPoint();
                    vertices[3] = new GeoPoint();
                    vertices[0].longitude=Double.parseDouble(String.valueOf(parsedFields[3]));
                    vertices[0].latitude=Double.parseDouble(String.valueOf(parsedFields[5]));

                    PixelPoint pixel = TileProjection.latLonToTileXy(Double.parseDouble(String.valueOf(parsedFields[3])), Double.parseDouble(String.valueOf(parsedFields[5])), PersistentData.getInstance().zoomLevel);

                    vertices[0].tileX = pixel.x;
                    vertices[0].tileY = pixel.y;
                    vertices[1].longitude=Double.parseDouble(String.valueOf(parsedFields[4]));
                    vertices[1].latitude=Double.parseDouble(String.valueOf(parsedFields[5]));

                    pixel = TileProjection.latLonToTileXy(Double.parseDouble(String.valueOf(parsedFields[4])), Double.parseDouble(String.valueOf(parsedFields[5])), PersistentData.getInstance().zoomLevel);

                    vertices[1].tileX = pixel.x;
                    vertices[1].tileY = pixel.y;
                    vertices[2].longitude=Double.parseDouble(String.valueOf(parsedFields[3]));
                    vertices[2].latitude=Double.parseDouble(String.valueOf(parsedFields[6]));

                    pixel = TileProjection.latLonToTileXy(Double.parseDouble(String.valueOf(parsedFields[3])), Double.parseDouble(String.valueOf(parsedFields[6])), PersistentData.getInstance().zoomLevel);

                    vertices[2].tileX = pixel.x;
                    vertices[2].tileY = pixel.y;
                    vertices[3].longitude=Double.parseDouble(String.valueOf(parsedFields[4]));
                    vertices[3].latitude=Double.parseDouble(String.valueOf(parsedFields[6]));

                    pixel = TileProjection.latLonToTileXy(Double.parseDouble(String.valueOf(parsedFields[4])), Double.parseDouble(String.valueOf(parsedFields[6])), PersistentData.getInstance().zoomLevel);

                    vertices[3].tileX = pixel.x;
                    vertices[3].tileY = pixel.y;
                
                    Region place;
                    (place = new Region()).name = String.valueOf(parsedFields[0]);
                    // Fields 2 and 8 are parsed and discarded, so a non-numeric value there
                    // rejects the whole record.
                    Integer.parseInt(String.valueOf(parsedFields[2]));
                    place.west=Double.parseDouble(String.valueOf(parsedFields[3]));
                    place.east=Double.parseDouble(String.valueOf(parsedFields[4]));
                    place.north=Double.parseDouble(String.valueOf(parsedFields[5]));
                    place.south=Double.parseDouble(String.valueOf(parsedFields[6]));
                    Integer.parseInt(String.valueOf(parsedFields[8]));
                    place.points=vertices;
                    PersistentData.getInstance().addWikimapiaRegion(place);
                } catch (Exception exp) {
                    System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.maps.containers.WikimapiaDataParser:getDataFromUrl():Exception: ").append(exp).toString());
                }
                r++;
            } 
        } catch (DownloadException e) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.maps.containers.WikimapiaDataParser:getDataFromUrl():Exception: ").append(e).toString());
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.maps.containers.WikimapiaDataParser:getDataFromUrl():Exception: ").append(e).toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.maps.containers.WikimapiaDataParser:getDataFromUrl():Exception: ").append(e).toString());
        } finally {
            // On success the stream was closed already; closing again here covers the paths that
            // left the try early.
            if (responseStream != null) {
                try { 
                    responseStream.close(); 
                } catch (Exception e) { 
                    System.out.println(new StringBuffer().append("ERROR:com.lorralor.sdk.maps.containers.WikimapiaDataParser:getDataFromUrl():Exception: ").append(e).toString());
                }
            }
        }
    }

    // Collects the values between double quotes of one record, in order
    private static String[] parseFields(char[] data) {
        // Room for nine quoted values; a record with more throws ArrayIndexOutOfBoundsException,
        // which the caller treats as a bad record.
        String[] fields = new String[9];
        boolean isString = false;
        int length = 0, index = -1;
        char[] temp = new char[bufferSize];

        // Each opening quote starts a new field and the next quote ends it, so name="A" id="7"
        // yields fields[0] = "A" and fields[1] = "7"; a quote left open at the end is dropped.
        for (int i = 0; i < data.length; i++) {
            if (isString) {
                if (data[i] != '\"') {
                    temp[length++] = data[i];
                } else {
                    fields[index] = String.valueOf(temp, 0, length);
                    temp = new char[bufferSize];
                    isString = false;
                }
            } else {
                if (data[i] == '\"') {
                    isString = true;
                    length = 0;
                    index++;
                }
            }
        }
        return fields;
    }
}
