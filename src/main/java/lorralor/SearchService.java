/*
 * Sends local and address searches as JSON-RPC-style POST bodies to a fixed endpoint through
 * AsyncHttpRequest. Replies are parsed into result arrays, shown to the user and stored as
 * waypoints in PersistentData. Both searches set the status mode and return before the reply
 * arrives, so results are handled on the request's worker thread. Local search retries after a
 * failure; address search does not.
 */
package lorralor;

public final class SearchService {

    /**
     * The query text is the keyword followed by the category, with a space only when both are
     * present, and the category "other" is dropped. Keyword "pizza" with category "food" sends
     * "pizza food"; an empty keyword sends just "food".
     */
    public final void localSearch(double lat, double lng, String category, String keyword, int radius) {

        ApplicationController.showStatusMode(4);

        final String url = rpcUrl();
        StringBuffer buffer = new StringBuffer();

        if (keyword == null || keyword.length() == 0) {
            keyword = "";
        }
        if (category.equalsIgnoreCase("other")) {
            category = "";
        } else if (keyword.length() != 0) {
            category = " " + category;
        }
        buffer.append("{\"method\":\"localSearch\", \"params\":[\"").append(keyword).append(category).append("\",\"");
        // Latitude, longitude and radius go out as JSON strings, not numbers.
        buffer.append(lat).append("\",\"").append(lng).append("\",\"").append(radius).append("\"");
        buffer.append("], \"id\":1}");

        new AsyncHttpRequest() {
            // Counts down once per failure: three retries follow the first request, four attempts
            // in all, before the final failure message.
            public int retries = 3;

            public final void onFailure(String errorMessage) {
                if (retries-- == 0) {
                    ApplicationController.showStatusMessage("Connection Failed...\nPlease retry later\n");
                    return;
                }
                ApplicationController.showStatusMessage("Connection timeout...\nRetrying...\n");
                // Retries on the same anonymous object, so the counter carries across attempts;
                // each retry starts another thread.
                postAsync(url, buffer.toString());
            }

            public final void onSuccess(String result) {
                final Place[] resultPoints = parseLocalResults(result);
                System.out.println("Result Data[" + result + "]");
                showLocalResults(resultPoints);
            }
        }.postAsync(url, buffer.toString());
    }

    private static String rpcUrl() {
        final StringBuffer uri = new StringBuffer("http://search.example/gpswatch/rpc");
        return uri.toString();
    }

    /**
     * A one-element "result" array means no results. Otherwise element 1 holds the rows, each with
     * name, address, latitude and longitude as strings at indexes 0 to 3. A reply lacking '{' or
     * '*' is replaced by a one-element result and returns null. On a JsonException the error is
     * logged and whatever was built so far is returned.
     */
    public static Place[] parseLocalResults(String jsonData) {
        Place[] results = null;
        // the JSON body runs from the first '{' up to the last '*'
        final int startIndex = jsonData.indexOf("{");
        final int endIndex = jsonData.lastIndexOf(42);
        if (startIndex == -1 || endIndex == -1) {
            jsonData = "{\"result\":[0]}";
        } else {
            jsonData = jsonData.substring(jsonData.indexOf("{"));
            // Cutting at the last '*' leaves that character out of the parsed text.
            jsonData = jsonData.substring(0, jsonData.lastIndexOf(42));
        }
        try {
            JsonObject jsonObj = new JsonObject(jsonData);
            JsonArray result = jsonObj.get("result");
            if (result.length() == 1) {
                ApplicationController.showStatusMessage("No Local Search Result Found!!");
            } else {
                result = result.get(1);
                results = new Place[result.length()];
                for (int i = 0; i < result.length(); ++i) {
                    final JsonArray resultSet = result.get(i);
                    results[i] = new Place();
                    String place = resultSet.getString(0);
                    String address = resultSet.getString(1);
                    final String lat = resultSet.getString(2);
                    final String lng = resultSet.getString(3);
                    results[i].name = place;
                    results[i].address = address;
                    results[i].latitude = Formatter.parseDouble(lat);
                    results[i].longitude = Formatter.parseDouble(lng);

                }
            }
        } catch (JsonException e) {
            System.out.println("ERROR: com.lorralor.yahooapi.GPRSYahooSearch:parseJSONLocalResults():Exception:" + e);
        }
        return results;
    }

    /**
     * Null shows "No results found". Otherwise each place becomes a rank-1 waypoint whose comment
     * is the address. Screen 4 is shown in both cases.
     */
    public static void showLocalResults(final Place[] results) {
        PersistentData.getInstance();
        if (results == null) {
            ApplicationController.showMessage("No results found");
        } else {
            ApplicationController.showMessage(results.length + " results found");
            final PointOfInterest[] res = new PointOfInterest[results.length];
            for (int i = 0; i < res.length; ++i) {
                res[i] = new PointOfInterest();
                res[i].latitude = results[i].latitude;
                res[i].longitude = results[i].longitude;
                res[i].name = results[i].name;
                res[i].comment = results[i].address;
                res[i].rank = 1;
                PersistentData.getInstance().addWaypoint(res[i]);
            }
        }
        ApplicationController.showScreen(4);
    }

    /**
     * Spaces are replaced one at a time: each pass finds the first space in the current text,
     * swaps it in the buffer and refreshes str. So "1 Main St" becomes "1%20Main%20St", and other
     * characters are sent as they are.
     */
    public final void addressSearch(String str) {
        ApplicationController.showStatusMode(4);

        // spaces in the address are sent as %20
        StringBuffer buff = new StringBuffer(str);
        int i = 0;
        while ((i = str.indexOf(" ")) != -1) {
            buff.deleteCharAt(i);
            buff.insert(i, "%20");
            str = buff.toString();
        }

        String url = new String("http://search.example/gpswatch/rpc");
        StringBuffer buffer = new StringBuffer();
        System.out.println(url);
        buffer.append("{\"method\":\"addressSearch\", \"params\":[\"").append(str).append("\"], \"id\":1}");
        System.out.println("POST DATA: " + buffer.toString());

        // Makes one attempt only; a failure shows the message with no retry.
        new AsyncHttpRequest() {

            public final void onFailure(String errorMessage) {
                ApplicationController.showStatusMessage("Connection Failed...\nPlease retry later\n");
            }

            public final void onSuccess(String result) {
                final PointOfInterest[] results;
                System.out.println("JSON Data for address search: " + result);
                results = SearchService.parseAddressResponse(SearchService.this, result);
                showAddressResults(results);
            }
        }.postAsync(url, buffer.toString());
    }

    /**
     * Only a non-null array is stored; an empty array still reports "0 Result(s) found!!".
     */
    public static void showAddressResults(final PointOfInterest[] res) {
        if (res != null) {
            System.out.println("Number of address search results: " + res.length);
            ApplicationController.showStatusMessage(res.length + " Result(s) found!!");
            ApplicationController.showStatusMessage("Press hide to view the results on map!!");
            for (int i = 0; i < res.length; ++i) {
                PersistentData.getInstance().addWaypoint(res[i]);
            }
        } else {
            ApplicationController.showStatusMessage("No Results Found!!");
        }
    }

//  
//       Parses Address search values form the String returned from the RPC server
//    
    private static PointOfInterest[] parseAddressResults(String jsonData) {
        // Uses the same trimming and row layout as parseLocalResults. It keeps the name and
        // coordinates with rank 2; the index-1 address is not copied to the point.
        PointOfInterest[] points = null;
        // the JSON body runs from the first '{' up to the last '*'
        final int startIndex = jsonData.indexOf("{");
        int endIndex = jsonData.lastIndexOf(42);
        if (startIndex == -1 || endIndex == -1) {
            jsonData = "{\"result\":[0]}";
        } else {
            jsonData = jsonData.substring(jsonData.indexOf("{"));
            jsonData = jsonData.substring(0, jsonData.lastIndexOf(42));
        }

        try {
            JsonObject jsonObj = new JsonObject(jsonData);
            JsonArray result = jsonObj.get("result");
            if (result.length() == 1) {
                ApplicationController.showStatusMessage("Address not found!!");
            } else {
                result = result.get(1);
                points = new PointOfInterest[result.length()];

                for (int i = 0; i < result.length(); ++i) {
                    final JsonArray resultSet = result.get(i);
                    points[i] = new PointOfInterest();

                    String place = resultSet.getString(0);
                    String address = resultSet.getString(1);
                    final String lat = resultSet.getString(2);
                    final String lng = resultSet.getString(3);

                    points[i].name = place;
                    points[i].latitude = Formatter.parseDouble(lat);
                    points[i].longitude = Formatter.parseDouble(lng);
                    points[i].rank = 2;

                }
            }
        } catch (JsonException e) {
            System.out.println("ERROR: com.lorralor.yahooapi.GPRSYahooSearch:parseJSONLocalResults():Exception:" + e);
        }

        return points;
    }

    //
    //		Parses Address Values from the String Returned from the RPC server
    //	
    public static PointOfInterest[] parseAddressResponse(final SearchService search, final String jsonData) {
        return SearchService.parseAddressResults(jsonData);
    }
}
