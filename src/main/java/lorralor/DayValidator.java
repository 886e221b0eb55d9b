package lorralor;

import com.lorralor.gps.GPS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Checks and stores the locally cached activation and its start time.
 */
public final class DayValidator {

    /**
     * Indicates whether local storage has been cleared.
     */
    public static boolean needsAddRecord = false;

    /**
     * Indicates whether the trial period has expired.
     */
    public static boolean expired = false;

    /**
     * Read locally cached activation data and return true or false depending on
     * which is stored. Activation expires three days after it was stored.
     * @param locator GPS instance (not used).
     * @return true if user is activated, false otherwise.
     */
    public static boolean isActivated(final GPS locator) {
        boolean authenticated = false;
        long installationTime = 0L;
        try {
            final RecordStore recordStore = RecordStore.openRecordStore("GPSWSec-Data", false);
            final byte[] record = recordStore.getRecord(1);
            final ByteArrayInputStream is = new ByteArrayInputStream(record);
            final DataInputStream inputStream = new DataInputStream(is);
            authenticated = inputStream.readBoolean();
            installationTime = inputStream.readLong();
            inputStream.close();
            is.close();
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            needsAddRecord = true;
            System.out.println("ERROR:com.lorralor.gps.DayValidator:checkActivation():Exception: " + e);
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.gps.DayValidator:checkActivation():Exception: " + e);
        }
        if (authenticated) {
            final long elapsedTime = currentTime() - installationTime;
            // three days in milliseconds
            final long trialPeriod = 3L * 24 * 60 * 60 * 1000;
            if (elapsedTime > trialPeriod) {
                expired = true;
                return false;
            }
            return authenticated;
        } else {
            return storeAuthentication2();
        }
    }

    /**
     * Write expiration information to the device.
     * @return true if successful, false otherwise.
     */
    private static boolean storeAuthentication2() {
        try {
            try {
                RecordStore.deleteRecordStore("GPSWSec-Data");
            } catch (Exception e) {
                System.out.println("ERROR:com.lorralor.gps.DayValidator:storeAuthentication():Exception: " + e);
            }
            final RecordStore recordStore = RecordStore.openRecordStore("GPSWSec-Data", needsAddRecord);
            final ByteArrayOutputStream byteStream;
            final DataOutputStream outputStream = new DataOutputStream(byteStream = new ByteArrayOutputStream());
            outputStream.writeBoolean(true);
            outputStream.writeLong(currentTime());
            final byte[] data = byteStream.toByteArray();
            if (needsAddRecord) {
                if (recordStore.addRecord(data, 0, data.length) != 1) {
                    return false;
                }
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            outputStream.close();
            byteStream.close();
            recordStore.closeRecordStore();
            needsAddRecord = false;
            return true;
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.gps.DayValidator:storeAuthentication():Exception: " + e);
            return false;
        }
    }

    private static long currentTime() {
        final Date date = new Date();
        return date.getTime();
    }
}
