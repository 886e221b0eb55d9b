/*
 * Runs one HTTP request on a new background thread per call and reports the outcome through the
 * two abstract callbacks a subclass supplies. Callbacks run on that worker thread, and any
 * exception becomes onFailure with its message.
 */
package lorralor;

import java.io.InputStream;

public abstract class AsyncHttpRequest extends HttpClient {

    public AsyncHttpRequest() {
        super(60, true);
    }

    /**
     * Reads only the first line of the response. The stream is closed in finally even when
     * onSuccess throws, and an exception from onSuccess itself also ends up in onFailure.
     */
    public void fetchAsync(final String address) {
        new Thread() {
            public final void run() {
                InputStream in = null;
                try {
                    in = openStream(address);
                    String result = HttpUtil.readLine(in);
                    onSuccess(result);
                } catch (Exception e) {
                    onFailure(e.getMessage());
                } finally {
                    HttpUtil.closeQuietly(null, in, null);
                }
            }
        }.start();
    }

    public final void postAsync(final String address, final String body) {
        new Thread() {
            public final void run() {
                String result = null;
                try {
                    // Whatever string postJson returns is passed on unchanged.
                    result = postJson(address, body);
                    System.out.println("POST RPC Result:" + result);
                    onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e.getMessage());
                }
            }
        }.start();
    }

    public abstract void onSuccess(String data);

    public abstract void onFailure(String cause);
}
