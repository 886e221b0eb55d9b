package lorralor;

import javax.microedition.rms.RecordStore;

/**
 * Licence activation. userId is the licence number kept in the record store "GPSWLicence" (null when none).
 * activate() asks the licence server: a first reply line not starting with '-' is the licence number (stored,
 * then screen 86), anything else is the error code shown on screen 96. It changes neither the trial
 * (DayValidator) nor the update lock.
 */
public final class Activator {

    public static String userId;

    public Activator() {
        loadLicence();
    }

    // Reads the stored licence number into userId
    public final void loadLicence() {
        // Cleared first so that a missing store or record leaves userId null rather than holding
        // an earlier value.
        userId = null;
        try {
            // false means the store is not created here; when it is absent the exception path
            // leaves userId null. Record 1 is the first record id RecordStore hands out.
            RecordStore store = RecordStore.openRecordStore("GPSWLicence", false);
            userId = new String(store.getRecord(1));
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("ERROR:Activator:loadLicence():Exception: " + e);
        }
    }

    public final void activate() {
        // The request carries the current userId, or an empty licence parameter when there is
        // none.
        new AsyncHttpRequest() {
            public final void onSuccess(String reply) {
                // An empty reply is also a failure, and the reply text itself becomes the error
                // code shown.
                if (reply.length() == 0 || reply.charAt(0) == '-') {
                    onFailure(reply);
                    return;
                }
                try {
                    RecordStore store = RecordStore.openRecordStore("GPSWLicence", true);
                    byte[] data = reply.getBytes();
                    // The first activation adds record 1 and later ones overwrite it, so the store
                    // holds the one record loadLicence reads.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(1, data, 0, data.length);
                    }
                    store.closeRecordStore();
                } catch (Exception e) {
                    onFailure(e.toString());
                    return;
                }
                // userId changes only after the record was written.
                userId = reply;
                ApplicationController.showScreen(86);
            }

            public final void onFailure(String cause) {
                PersistentData.getInstance().label = cause;
                ApplicationController.showScreen(96);
            }
        }.fetchAsync(ServerConfig.getLicenceUrl() + "?license=" + (userId == null ? "" : userId) + "&version=" + DeviceProfile.lastMessage);
    }
}
