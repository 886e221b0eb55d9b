package lorralor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Wrapper for an HTTP connection resource.
 */
public class HttpClient {

    /** The http connection. */
    private HttpConnection connection;

    /** The data output stream. */
    private DataOutputStream requestBody;

    /** The app settings. */
    private PersistentData settings;

    /** The input stream. */
    private InputStream input;

    /** The output stream. */
    private OutputStream output;

    /** The timeout in seconds. */
    private int timeoutSeconds;

    /** Whether the user wants results reported. */
    private boolean verbose;

    /** The timer. */
    private Timer timer;

    /**
     * Construct with the specified http timeout and verbosity.
     * @param timeout int
     * @param verbose boolean
     */
    public HttpClient(final int timeout, final boolean verbose) {
        super();
        timeoutSeconds = timeout;
        settings = PersistentData.getInstance();
        this.verbose = verbose;
    }

    /**
     * do an HttpConnect, send a string specified by 'url' and return the response as a string.
     * @param url destination to send the request.
     * @param encoded String encoded request parameters.
     * @return String http response
     * @throws IOException thrown on error
     */
    public final String postForm(final String url, final String encoded) throws IOException {

        // The timer starts before connecting, so the timeout covers connect, send and read. It
        // gets the fields as they stand from any earlier call; the new connection is handed to it
        // once opened.
        final DownloadTimer timerTask = new DownloadTimer(input, output, connection);
        timer = new Timer();
        // Seconds to milliseconds; e.g. 30 gives 30000.
        timer.schedule(timerTask, timeoutSeconds * 1000);

        final StringBuffer buf = new StringBuffer();

        try {
            connection = null;
            input = null;

            if (encoded != null) {
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                // the timer closes this connection on time-out
                timerTask.connection = connection;

                connection.setRequestMethod(HttpConnection.POST);

                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // The length is the character count of encoded, which equals the bytes written
                // only for single-byte text such as URL-encoded form data.
                connection.setRequestProperty("Content-Length", encoded.length() + "");

                requestBody = connection.openDataOutputStream();
                final byte[] chars = encoded.getBytes();

                for (int i = 0; i < chars.length; i++) {
                    requestBody.writeByte(chars[i]);
                }
            }

            if (verbose) {
                ApplicationController.showStatusMessage("\nRequest Sent\nWaiting for results...");
            }

            // If the timer fired while the body was being sent, fail before waiting for a
            // response.
            if (timerTask.cancelled) {
                throw new DownloadException("Request Timed Out");
            }

            input = connection.openInputStream();
            // Any code of 400 or above fails the call; 401 is split out below with its own
            // message.
            if (connection.getResponseCode() >= 400 && connection.getResponseCode() != 401) {
                timerTask.abort();
                throw new IOException(
                        "Response Code "
                                + connection.getResponseCode()
                                + " while hitting the url "
                                + url);
            }

            if (connection.getResponseCode() == 401) {
                timerTask.abort();
                throw new IOException(
                        "Responses Code "
                                + connection.getResponseCode()
                                + " while hitting the url "
                                + url);
            }

            if (verbose) {
                ApplicationController.showStatusMessage("\nDownloading...");
            }

            int ch;

            while ((ch = input.read()) != -1) {
                // LF, CR and tab are dropped, so the result is one line; each byte becomes one
                // char, so multi-byte text is not decoded.
                if (ch != 0x0A && ch != 0x0D && ch != 0x09) {
                    buf.append((char) ch);
                }
            }

        } catch (Exception ex) {
            // Once the timer has fired, any failure is reported as a DownloadException instead of
            // the underlying error.
            if (timerTask.cancelled) {
                throw new DownloadException();
            } else {
                // IOExceptions propagate; any other exception is printed and the text read so far
                // is returned.
                try {
                    throw ex;
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    ex.printStackTrace();
                }
            }

        } finally {
            // Runs on success too: the timer is stopped and all resources closed, since the
            // response is already buffered.
            timerTask.abort();
            HttpUtil.closeQuietly(connection, input, requestBody);
        }
        return buf.toString();
    }

    /**
     * Open either an http or proxy connection.
     * @param strUrl String url
     * @return InputStream of the connection
     * @throws IOException thrown on error;
     */
    public final InputStream openStream(final String strUrl) throws IOException {

        // detect a proxy and if this is not the case proceed with standard http connection behaviour
        if (!settings.proxyServer.equals("")) {
            // A non-empty proxy server sends the request over a raw socket instead of
            // HttpConnection.
            return openProxyStream(strUrl);
        } else {
            final DownloadTimer timerTask = new DownloadTimer(input, output, connection);
            timer = new Timer();
            timer.schedule(timerTask, timeoutSeconds * 1000);

            try {

                connection = null;
                input = null;
                output = null;
                connection = (HttpConnection) Connector.open(strUrl);
                // the timer closes this connection on time-out
                timerTask.connection = connection;

                connection.setRequestMethod(HttpConnection.GET);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");

                // Flushing this output stream is what sends a GET request before the response is
                // read.
                output = connection.openOutputStream();

                if (verbose) {
                    ApplicationController.showStatusMessage("\nRequest Sent\nWaiting for results...");
                }

                if (timerTask.cancelled) {
                    throw new DownloadException("Request Timed Out");
                }

                // flushing is skipped on device type 11
                if(DeviceProfile.deviceType != 11) {
                    output.flush();
                }

                // Unlike postJson, the input stream is opened before the response code is checked.
                input = connection.openInputStream();

                if (connection.getResponseCode() >= 400 && connection.getResponseCode() != 401) {
                    timerTask.abort();
                    throw new IOException(
                            "Response Code "
                                    + connection.getResponseCode()
                                    + " while hitting the url "
                                    + strUrl);
                }

                if (connection.getResponseCode() == 401) {
                    timerTask.abort();
                    throw new IOException(
                            "Responses Code "
                                    + connection.getResponseCode()
                                    + " while hitting the url "
                                    + strUrl);
                }

                if (verbose) {
                    ApplicationController.showStatusMessage("\nDownloading...");
                }

                // The caller owns the open connection and must close the returned stream.
                return input;
            } catch (Exception ex) {
                if (timerTask.cancelled) {
                throw new DownloadException("Timed Out");
                } else {
                    try {
                        throw ex;
                    } catch (IOException e) {
                        throw e;
                    } catch (Exception e) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                timerTask.abort();
                // the connection stays open: the caller reads the returned stream
                HttpUtil.closeQuietly(null, null, output);
            }
            // Reached only after a non-IO exception was printed; input may then be null.
            return input;
        }
    }

    /**
     * Open a proxy connection.
     * @param strUrl String url
     * @return InputStream of the connection
     * @throws IOException thrown on error
     */
    public final InputStream openProxyStream(final String strUrl) throws IOException {

        final DownloadTimer timerTask = new DownloadTimer(input, output, connection);
        timer = new Timer();
        timer.schedule(timerTask, timeoutSeconds * 1000);

        try {
            final String proxy = "socket://" + settings.proxyServer
                    + ":" + settings.proxyPort;

            final StreamConnection socketConn =
                    (StreamConnection) Connector.open(proxy);

            // the host runs up to the path, or to the end when the url has none
            final int pathStart = strUrl.indexOf('/', 7);
            final String curHost = strUrl.substring(7, pathStart < 0 ? strUrl.length() : pathStart);

            // A proxy needs the absolute url on the request line; Connection: close makes the
            // server end the body by closing the socket.
            String request = "GET " + strUrl + " HTTP/1.1\r\n";
            request += "Host: " + curHost + "\r\n";
            request += "Connection: close\r\n";

            // check if username was entered, if so, send proxy security
            final String proxyAuth = proxyCredentials(settings.proxyUserName, settings.proxyPassword);

            // Null when both username and password are empty, so no header is sent.
            if (proxyAuth != null) {
                request += "Proxy-Authorization: Basic " + proxyAuth + "\r\n";
            }

            // The blank line ends the request header.
            request += "User-Agent: Mozilla/5.0\r\n\r\n";

            // the request carries the proxy credentials, so only the url is logged
            System.out.println("Proxy: GET " + strUrl);

            output = socketConn.openOutputStream();

            output.write(HttpUtil.toBytes(request));
            output.flush();

            ApplicationController.showStatusMessage("\nRequest Sent\n");
            // Receive the HTTP Response Header
            input = socketConn.openInputStream();

            ApplicationController.showStatusMessage("Waiting for results...\n");

            // Read the header response
            int length = -1;

            // the status line: an error code fails the request as on the direct path
            final String status = HttpUtil.readLine(input);
            // A status line such as "HTTP/1.1 404 Not Found" has the code at characters 9 to 11. A
            // shorter line or non-digit code throws a runtime exception, printed below before
            // returning null.
            if (Integer.parseInt(status.substring(9, 12)) >= 400) {
                throw new IOException(status + " while hitting the url " + strUrl);
            }

            // Header in response
            while (true) {
                final String line = HttpUtil.readLine(input);
                final String tmp = line.toLowerCase().trim();

                // Check for length parameter in http reply
                if (tmp.startsWith("content-length")) {
                    // E.g. "content-length: 1234" gives 1234; a zero length rejects the reply.
                    length = Integer.parseInt(tmp.substring(tmp.indexOf(":") + 1).trim());
                    if (length == 0) {
                        throw new IOException("Bad Proxy Request");
                    }
                } else if (tmp.trim().equals("")) {
                    break;
                }
            }

            // the socket stays open (closing its output stream would close it): the caller reads this stream
            return input;
        } catch (Exception ex) {
            if (timerTask.cancelled) {
                throw new DownloadException();
            } else {
                try {
                    throw ex;
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    ex.printStackTrace();
                }
            }
            // Null only after a non-IO exception was printed.
            return null;
        }
    }

    /**
     * Send an http connection.
     * @param url String destination of the send.
     * @param content String of the content to send.
     * @return http result
     * @throws IOException thrown on error.
     */
    public final String postJson(final String url, final String content) throws IOException {

        final DownloadTimer timerTask = new DownloadTimer(input, output, connection);
        timer = new Timer();
        timer.schedule(timerTask, timeoutSeconds * 1000);

        final StringBuffer buf = new StringBuffer();

        try {
            connection = null;
            input = null;

            if (content != null) {
                connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
                // the timer closes this connection on time-out
                timerTask.connection = connection;

                connection.setRequestMethod(HttpConnection.POST);

                connection.setRequestProperty("Content-Type",
                        "application/json-rpc");

                connection.setRequestProperty("Content-Length", content.length() + "");

                requestBody = connection.openDataOutputStream();

                final byte[] chars = content.getBytes();

                for (int i = 0; i < chars.length; i++) {
                    requestBody.writeByte(chars[i]);
                }

            }

            if (verbose) {
                ApplicationController.showStatusMessage("\nRequest Sent\nWaiting for results...");
            }

            if (timerTask.cancelled) {
                throw new DownloadException("Request Timed Out");
            }

            // Both checks come before the input stream is opened, as the comment below requires.
            if (connection.getResponseCode() >= 400 && connection.getResponseCode() != 401) {
                timerTask.abort();
                throw new IOException(
                        "Response Code "
                                + connection.getResponseCode()
                                + " while hitting the url "
                                + url);
            }

            if (connection.getResponseCode() == 401) {
                timerTask.abort();
                throw new IOException(
                        "Responses Code "
                                + connection.getResponseCode()
                                + " while hitting the url "
                                + url);
            }
            // read after the code: MicroEmulator's openInputStream throws for codes >= 400
            input = connection.openInputStream();

            if (verbose) {
                ApplicationController.showStatusMessage("\nDownloading...");
            }

            int ch;

            while ((ch = input.read()) != -1) {
                if (ch != 0x0A && ch != 0x0D && ch != 0x09) {
                    buf.append((char) ch);
                }
            }

        } catch (Exception ex) {
            if (timerTask.cancelled) {
                throw new DownloadException();
            } else {
                try {
                    throw ex;
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    ex.printStackTrace();
                }
            }

        } finally {
            timerTask.abort();
            HttpUtil.closeQuietly(connection, input, requestBody);
        }

        return buf.toString();
    }

    /**
     * Produce proxy credentials.
     * @param username String username.
     * @param password String password.
     * @return String credentials.
     */
    public static String proxyCredentials(final String username, final String password) {

        // Credentials are sent if either part is non-empty; e.g. user "u" with an empty password
        // encodes "u:" as "dTo=".
        if (username.length() != 0 || password.length() != 0) {
            return base64Encode(username + ':' + password);
        }
        return null;
    }

    /**
     * Base64-encode the given string.
     * @param text String to encode.
     * @return String encoded value.
     */
    private static String base64Encode(final String text) {

        // Breaking up the input into 3-byte chunks with padding

        final char[] buf = text.toCharArray();
        // Each char is taken as one byte; a char of 256 or above indexes past the alphabet and
        // throws.
        final int length = buf.length;

        int i = 0;
        final char[] block = new char[3];
        final char[] output = new char[4];
        final StringBuffer encoded = new StringBuffer();
        // Stops while 1 to 3 chars remain, so the final group, even a full one, goes through the
        // padded block; e.g. 6 chars run this loop once.
        while (i < length - 3) {
            System.arraycopy(buf, i, block, 0, 3);
            encodeBlock(block, output, 3);
            encoded.append(output);
            i += 3;
        }

        // Last block padding
        final char[] lastBlock = new char[3];
        System.arraycopy(buf, i, lastBlock, 0, length - i);
        // blockSize is the count of real chars; the zero-filled tail adds zero bits, and 1 or 2
        // real chars give two or one '='.
        encodeBlock(lastBlock, output, length - i);
        encoded.append(output);
        return encoded.toString();
    }

    /**
     * Encode a block.
     * @param in char array to encode.
     * @param out char array encoded.
     * @param blockSize int block size.
     */
    private static void encodeBlock(final char[] in, final char[] out, final int blockSize) {

        // Splits the 24 bits into four 6-bit alphabet indexes; 0x3D is the padding character '='.
        out[0] = base64Chars[in[0] >> 2];
        out[1] = base64Chars[((in[0] & 0x03) << 4) | ((in[1] & 0xF0) >> 4)];
        out[2] = (blockSize <= 1) ? 0x3D : base64Chars[((in[1] & 0x0F) << 2) | ((in[2] & 0xC0) >> 6)];
        out[3] = (blockSize <= 2) ? 0x3D : base64Chars[in[2] & 0x3F];
    }

    /**
     * Standard Base64 alphabet, indexes 0 to 63.
     */
    private static final char[] base64Chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

}
