/*
 * Stand-in for the servers GPSWatch talks to (tile servers and the services named in README), not part of GPSWatch:
 * one small local HTTP server. The emulator JVM reaches it as its HTTP proxy (start() sets http.proxyHost and
 * http.proxyPort), so every HttpConnection of the MIDlet arrives here as an absolute-URI request; it dispatches on
 * host and path and takes GET and POST alike (MicroEmulator sends the app's GETs as POSTs).
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ServerStandIn {

    private static HttpServer server;

    /** Starts the server on a free loopback port (once) and points the JVM's HTTP proxy at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ServerStandIn::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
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
            reply(ex, 200, "image/png", tile(host + ex.getRequestURI().getPath(), query == null ? "" : query));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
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
