/*
 * Parses a route search response. It takes the text from the first '{' up to the last '*' as JSON,
 * and uses a fallback object when either marker is missing. result[1] holds [latitude, longitude]
 * strings, which become route TracePoints. result[2] holds [turn angle, latitude, longitude]
 * strings, which become turn PointRecords.
 */
package lorralor;

import java.util.Vector;

public final class RouteSearchParser {

    public static VectorPair parseRouteSearch(String str) {

        VectorPair routeResponse = new VectorPair();

        new GeoCoordinate();

        Vector points = new Vector();
        Vector turns = new Vector();

        String data;
        int start = str.indexOf("{");
        int end = str.lastIndexOf('*');

        // Both markers must be present; otherwise the fallback object replaces the response.
        if (!(start == -1 || end == -1)) {
            data = str.substring(str.indexOf("{"));
            data = data.substring(0, data.lastIndexOf('*'));
        } else {
            data = "{\"result\":[0]}";
        }

        try {
            JsonObject parser = new JsonObject(data);
            JsonArray result = parser.get("result");

            JsonArray[] entries = new JsonArray[2];

            entries[0] = result.get(1);
            entries[1] = result.get(2);

            for (int j = 0; j < entries[0].length(); ++j) {
                JsonArray entry = entries[0].get(j);
                double latitude = Formatter.parseDouble(entry.getString(0));
                double longitude = Formatter.parseDouble(entry.getString(1));

                PointOfInterest venue = new PointOfInterest();

                venue.latitude = latitude;
                venue.longitude = longitude;

                points.addElement(new TracePoint(venue));
            }

            for (int j = 0; j < entries[1].length(); ++j) {
                JsonArray entry = entries[1].get(j);

                PointRecord mark = new PointRecord();

                mark.turnAngle = Formatter.parseDouble(entry.getString(0));

                double latitude = Formatter.parseDouble(entry.getString(1));
                double longitude = Formatter.parseDouble(entry.getString(2));

                // GeoCoordinate takes longitude first, then latitude, with zero altitude.
                mark.position = new GeoCoordinate(longitude, latitude, 0.0F);
                turns.addElement(mark);
            }

        } catch (JsonException e) {
            System.out
                    .println("ERROR:com.lorralor.sdk.maps.api.YahooSearchAPI:parseJSONRouteSearchResults():Exception: "
                            + e);
        }
        System.out.println(turns.toString());
        routeResponse.points = points;
        routeResponse.turns = turns;
        return routeResponse;
    }
}
