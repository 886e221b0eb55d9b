/*
 * Sends the update request on its own thread, reads one line of reply, and appends a message to
 * the owning form chosen by that reply. Replies "0" and "-5" set debugMode, wait six seconds and
 * then shut the application down. The other listed codes only show a message, and a reply not
 * listed shows nothing.
 */
package lorralor;

import java.io.InputStream;

public final class UpdateResponseHandler extends AsyncHttpRequest {

    private final UpdateForm owner;

    public UpdateResponseHandler(final UpdateForm owner) {
        this.owner = owner;
    }

    /**
     * Receives the exception message from fetchAsync, which may be null.
     */
    public final void onFailure(final String error) {
        System.out.println("Error: "+error);
        owner.append("Updation process cannot proceed! Please try again later!");
    }

    /**
     * Runs on the request thread. Replies must match exactly; if s were null, equals would throw,
     * and run's catch would pass that to onFailure.
     */
    public final void onSuccess(final String s) {
        System.out.println("Response: "+s);
        if (s.equals("0")) {
            PersistentData.getInstance().debugMode = true;
            owner.append("Response Received!!");
            owner.append("You will receive a mail with the updated application within 1 working day");
            owner.append("Application will not be usable till the update");
            try {
                // Blocks only the request thread, not the one that handles commands.
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ApplicationController.shutdown();
        } else if (s.equals("1")) {
            owner.append("There is no update available!");
        } else if (s.equals("-1")) {
            owner.append("Your application cannot be updated! Contact support@helpdesk.example");
        } else if (s.equals("-2")) {
            owner.append("Your application cannot be updated! Contact support@helpdesk.example");
        } else if (s.equals("-3")) {
            owner.append("Your application cannot be updated! Contact support@helpdesk.example");
        } else if (s.equals("-4")) {
            owner.append("Updation process cannot proceed! Please try again later!");
        } else if (s.equals("-5")) {
            owner.append("You have already requested for updation! You cant update again!");
            PersistentData.getInstance().debugMode = true;
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ApplicationController.shutdown();
        }

    }

    public final void fetchAsync(final String url) {
        // The anonymous thread's final fields are set in the instance initializer below, which
        // runs at construction, before start.
        Thread thread = new Thread() {

            final UpdateResponseHandler handler;
            final String requestUrl;

            public final void run() {
                try {
                    // openStream comes from AsyncHttpRequest; only the first line of the reply is
                    // read, and any exception goes to onFailure.
                    final InputStream is = handler.openStream(requestUrl);
                    String s = HttpUtil.readLine(is);
                    handler.onSuccess(s);
                } catch (Exception e) {
                    handler.onFailure(e.getMessage());
                }
            }

            {
                handler = UpdateResponseHandler.this;
                requestUrl = url;
            }
        };
        thread.start();
    }

}
