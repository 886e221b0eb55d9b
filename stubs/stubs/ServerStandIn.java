/*
 * Stand-in for the servers GPSWatch talks to (tile servers and the services named in README), not part of GPSWatch:
 * one small local HTTP server. The emulator JVM reaches it as its HTTP proxy (start() sets http.proxyHost and
 * http.proxyPort), so every HttpConnection of the MIDlet arrives here as an absolute-URI request; it dispatches on
 * host and path and takes GET and POST alike (MicroEmulator sends the app's GETs as POSTs). Each service does its
 * work on a data file beside this one (server-*.txt, each says at its top what it holds); what no service claims
 * gets a generated map tile.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ServerStandIn {

    private static HttpServer server;

    /**
     * Starts the server (once) on the first free loopback port from 3128 (4 digits, as the app's Proxy Settings take:
     * the same port serves its socket:// proxy requests) and points the JVM's HTTP proxy at it.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            for (int port = 3128; server == null; port++) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port < 3200 ? port : 0), 0);
                } catch (java.net.BindException e) {
                    if (port >= 3200) {
                        throw e;
                    }
                }
            }
            server.createContext("/", ServerStandIn::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            System.out.println("Server stand-in: http proxy on 127.0.0.1:" + server.getAddress().getPort());
        }
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            String query = ex.getRequestURI().getRawQuery();
            String where = host + ex.getRequestURI().getPath();
            Map<String, String> q = params(query);
            String body = new String(readAll(ex.getRequestBody()), "UTF-8");
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(body)); // a form's fields count as the query's
            }
            String text = null;
            if (host.equals("search.example")) {
                text = search(body);
            } else if (host.equals("routing.example")) {
                text = route(body);
            } else if (host.equals("wikimapia.org")) {
                text = wikimapia(q);
            } else if (where.equals("www.trackut.com/postdata.php")) {
                text = trackutPost(q);
            } else if (where.equals("www.tracking-service.example/getlocationdatamobile.php")) {
                text = trackutFriends(q);
            } else if (host.equals("updates.example")) {
                text = update(q);
            } else if (host.equals("licence.example")) {
                text = licence(q);
            } else if (host.equals("maps-server.example")) {
                text = mapUrl(where, q);
                if (text == null) {
                    reply(ex, 404, "text/plain", "no such map type".getBytes("UTF-8"));
                    return;
                }
            }
            if (text != null) {
                reply(ex, 200, "text/plain", text.getBytes("UTF-8"));
                return;
            }
            reply(ex, 200, "image/png", tile(where, query == null ? "" : query));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** search.example: the JSON-RPC localSearch and addressSearch over server-places.txt (its header says how). */
    static String search(String body) throws IOException {
        List<String> p = strings(body.substring(body.indexOf("\"params\"")));
        boolean local = method(body).equals("localSearch");
        double lat = local ? Double.parseDouble(p.get(1)) : 0;
        double lon = local ? Double.parseDouble(p.get(2)) : 0;
        double km = local ? new double[] {1, 3, 10, 30}[Integer.parseInt(p.get(3)) - 1] : 0;
        if (!local && !method(body).equals("addressSearch")) {
            throw new IllegalArgumentException("no such method");
        }
        List<String[]> places = rows("server-places.txt");
        Set<String> categories = new HashSet<>();
        for (String[] place : places) {
            categories.add(place[0].toLowerCase());
        }
        TreeMap<Double, String> found = new TreeMap<>();
        for (String[] place : places) {
            double d = (local ? km(lat, lon, Double.parseDouble(place[3]), Double.parseDouble(place[4])) : 0)
                    + places.indexOf(place) * 1e-9;
            boolean match = d <= km || !local;
            String text = (place[1] + " " + place[2]).toLowerCase();
            for (String word : URLDecoder.decode(p.get(0), "UTF-8").toLowerCase().split("[ ,]+")) {
                if (word.length() > 0 && (local && categories.contains(word) ? !word.equalsIgnoreCase(place[0])
                        : !text.contains(word))) {
                    match = false;
                }
            }
            if (match) {
                found.put(d, "[" + json(place[1]) + "," + json(place[2]) + "," + json(place[3]) + "," + json(place[4]) + "]");
            }
        }
        if (found.isEmpty()) {
            return "{\"result\":[\"0\"],\"id\":1}*";
        }
        return "{\"result\":[\"" + found.size() + "\",[" + String.join(",", found.values()) + "]],\"id\":1}*";
    }

    /**
     * routing.example: directionSearch "lat1,lon1 to lat2,lon2": a plain route, first along the meridian to the
     * second point's latitude, then along that parallel; the turns: 0 at the start, the turn at the corner
     * (degrees, negative = left), 0 at the end. result = [km, points [lat,lon], turns [angle,lat,lon]].
     */
    static String route(String body) {
        if (!method(body).equals("directionSearch")) {
            throw new IllegalArgumentException("no such method");
        }
        String[] ends = strings(body.substring(body.indexOf("\"params\""))).get(0).split(" to ");
        double[] a = latLon(ends[0]);
        double[] b = latLon(ends[1]);
        double[][] points = a[0] == b[0] || a[1] == b[1] ? new double[][] {a, b}
                : new double[][] {a, {b[0], a[1]}, b};
        StringBuilder line = new StringBuilder();
        StringBuilder turns = new StringBuilder();
        for (int i = 0; i < points.length; i++) {
            double angle = 0;
            if (i > 0 && i < points.length - 1) {
                double in = points[i][0] > points[i - 1][0] ? 0 : 180;
                double out = points[i + 1][1] > points[i][1] ? 90 : 270;
                angle = (out - in + 540) % 360 - 180;
            }
            line.append(i > 0 ? "," : "").append("[\"").append(points[i][0]).append("\",\"").append(points[i][1]).append("\"]");
            turns.append(i > 0 ? "," : "").append("[\"").append(angle).append("\",\"").append(points[i][0]).append("\",\"")
                    .append(points[i][1]).append("\"]");
        }
        double length = km(a[0], a[1], b[0], a[1]) + km(b[0], a[1], b[0], b[1]);
        return "{\"result\":[\"" + length + "\",[" + line + "],[" + turns + "]],\"id\":1}*";
    }

    /**
     * wikimapia.org/d/: the regions of server-regions.txt that meet the box between the longitudes x1, x2 and the
     * latitudes y1, y2 (either way round); each as n (name), u (its page), i (id), x1 (west), x2 (east), y1 (north), y2 (south), t, p.
     */
    static String wikimapia(Map<String, String> q) throws IOException {
        double west = Math.min(Double.parseDouble(q.get("x1")), Double.parseDouble(q.get("x2")));
        double east = Math.max(Double.parseDouble(q.get("x1")), Double.parseDouble(q.get("x2")));
        double north = Math.max(Double.parseDouble(q.get("y1")), Double.parseDouble(q.get("y2")));
        double south = Math.min(Double.parseDouble(q.get("y1")), Double.parseDouble(q.get("y2")));
        StringBuilder blocks = new StringBuilder("<blocks>");
        int count = 0;
        List<String[]> regions = rows("server-regions.txt");
        for (int i = 0; i < regions.size(); i++) {
            String[] r = regions.get(i);
            if (Double.parseDouble(r[1]) <= east && Double.parseDouble(r[2]) >= west
                    && Double.parseDouble(r[3]) >= south && Double.parseDouble(r[4]) <= north) {
                count++;
                blocks.append("<b n=\"").append(r[0]).append("\" u=\"http://wikimapia.org/").append(i + 1).append('/')
                        .append(r[0].replace(' ', '_')).append("\" i=\"").append(i + 1).append("\" x1=\"").append(r[1])
                        .append("\" x2=\"").append(r[2]).append("\" y1=\"").append(r[3]).append("\" y2=\"").append(r[4])
                        .append("\" t=\"0\" p=\"").append(i + 1).append("\"/>");
            }
        }
        return blocks + "</blocks><infblock c=\"" + count + "\"/>";
    }

    /** Trackut users and their last positions: name -> {description, latitude, longitude, altitude}. */
    private static Map<String, String[]> trackut;

    private static synchronized Map<String, String[]> trackutUsers() throws IOException {
        if (trackut == null) {
            trackut = new LinkedHashMap<>();
            for (String[] user : rows("server-trackut.txt")) {
                trackut.put(user[0], Arrays.copyOfRange(user, 1, 5));
            }
        }
        return trackut;
    }

    /** www.trackut.com/postdata.php: keeps the posted position under the user name (described by that name). */
    static String trackutPost(Map<String, String> q) throws IOException {
        String user = q.get("username");
        if (user == null || user.isEmpty() || q.get("latitude") == null || q.get("longitude") == null) {
            return "ERROR";
        }
        Map<String, String[]> users = trackutUsers();
        synchronized (ServerStandIn.class) {
            users.put(user, new String[] {user, q.get("latitude"), q.get("longitude"), q.get("altitude")});
        }
        return "OK";
    }

    /** www.tracking-service.example/getlocationdatamobile.php: the other users' positions as XML. */
    static String trackutFriends(Map<String, String> q) throws IOException {
        StringBuilder xml = new StringBuilder("\n<Placemarks>");
        int order = 0;
        Map<String, String[]> users = trackutUsers();
        synchronized (ServerStandIn.class) {
            for (Map.Entry<String, String[]> user : users.entrySet()) {
                if (!user.getKey().equals(q.get("username"))) {
                    String[] v = user.getValue();
                    xml.append("<Placemark><username>").append(xml(user.getKey())).append("</username><description>")
                            .append(xml(v[0])).append("</description><latitude>").append(v[1]).append("</latitude><longitude>")
                            .append(v[2]).append("</longitude><altitude>").append(v[3] == null ? "0" : v[3])
                            .append("</altitude><order>").append(++order).append("</order></Placemark>");
                }
            }
        }
        return xml.append("</Placemarks>").toString();
    }

    /** E-mails that asked for an update while the stand-in runs. */
    private static final Set<String> updateRequests = new HashSet<>();

    /** updates.example/ota/...: the update server's code, by the rule in server-updates.txt. */
    static String update(Map<String, String> q) {
        String email = String.valueOf(q.get("email"));
        String version = String.valueOf(q.get("version"));
        String latest;
        try {
            latest = rows("server-updates.txt").get(0)[0];
        } catch (IOException | RuntimeException e) {
            return "-4";
        }
        if (email.indexOf('@') < 1) {
            return "-1";
        }
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            return "-2";
        }
        String[] have = version.split("\\.");
        String[] last = latest.split("\\.");
        for (int i = 0; i < Math.max(have.length, last.length); i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int l = i < last.length ? Integer.parseInt(last[i]) : 0;
            if (h != l) {
                if (h > l) {
                    return "1";
                }
                break;
            }
            if (i == Math.max(have.length, last.length) - 1) {
                return "1";
            }
        }
        synchronized (updateRequests) {
            return updateRequests.add(email.toLowerCase()) ? "0" : "-5";
        }
    }

    /**
     * maps-server.example/urls.php?type=N (Settings > Update URL): the tile-URL prefix of map provider N (mapProvider) from
     * server-mapurls.txt; null (a 404) for another path or a provider it has no prefix for.
     */
    static String mapUrl(String where, Map<String, String> q) throws IOException {
        if (where.equals("maps-server.example/urls.php")) {
            for (String[] row : rows("server-mapurls.txt")) {
                if (row[0].equals(q.get("type"))) {
                    return row[1];
                }
            }
        }
        return null;
    }

    /** licence.example (ServerConfig.getLicenceUrl): always refuses: -1 without a licence number, else -2. */
    static String licence(Map<String, String> q) {
        String licence = q.get("license");
        return licence == null || licence.isEmpty() || licence.equals("null") ? "-1" : "-2";
    }

    /** The rows of a data file beside this class's source in stubs/stubs/ ('|'-separated, '#' lines skipped). */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "stubs", file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\|"));
            }
        }
        return rows;
    }

    static String method(String body) {
        Matcher m = Pattern.compile("\"method\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!m.find()) {
            throw new IllegalArgumentException("no method");
        }
        return m.group(1);
    }

    /** The string values of the first JSON array in text (no escapes: the app sends none). */
    static List<String> strings(String text) {
        String array = text.substring(text.indexOf('['), text.indexOf(']') + 1);
        if (!array.matches("\\[\\s*(\"[^\"\\\\]*\"\\s*(,\\s*\"[^\"\\\\]*\"\\s*)*)?\\]")) {
            throw new IllegalArgumentException("bad params " + array);
        }
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(array);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    static double[] latLon(String text) {
        String[] v = text.trim().split("\\s*,\\s*");
        return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A plain 256-px map tile that shows which tile was asked for. */
    static byte[] tile(String where, String query) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xf2efe9));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0xb0b0b0));
        g.drawRect(0, 0, 255, 255);
        g.drawLine(128, 0, 128, 255);
        g.drawLine(0, 128, 255, 128);
        g.setColor(Color.DARK_GRAY);
        g.drawString(where, 6, 20);
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
            g.drawString(params[i], 6, 40 + 16 * i);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
