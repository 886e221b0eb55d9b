/*
 * Sets each listed PersistentData field by reflection to a value unique to its place in the list,
 * stores, overwrites every field with a different value, loads, and checks each field got its own
 * value back. A setting that is not stored, or that loads into a neighbour's field, fails with
 * that field's name.
 */
package lorralor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** The rule the settings' survival rests on (J3, J30, J31): each stored setting loads back into its own field. */
public class SettingsStoreTest {

    @Test
    public void eachStoredSettingLoadsBackIntoItsOwnField() throws Exception {
        Emulator.start();
        String[] stored = {"debugMode", "defaultDatumName", "lastLongitude", "lastLatitude", "zoomLevel",
            "voiceInstructions", "mapType", "metricUnits", "refreshSeconds", "forcedGpsAddress", "googleMapUrl",
            "googleSatelliteUrl", "yahooMapUrl", "bluetoothGpsUrl", "gpsAutoconnect", "odometer1", "odometer2", "odometer3",
            "pollIntervalSeconds", "trackutUser", "trackutPassword", "trackutEnabled", "broadcastLocation", "fetchFriendLocations",
            "gpsTimeout", "selectedIndex", "showRoute", "backlight", "mapProvider", "mapFolder", "indexMapFiles", "tracePrecision",
            "poisVisible", "mapTilesVisible", "traceVisible", "scrollPosition", "internetUsage", "accountVerified",
            "teleAtlasUser", "teleAtlasPassword", "gpsMode", "saveFolder", "weight", "targetCalories", "followsPosition",
            "compassDampened", "maxWaypoints", "photoCapture", "popupMenu", "wikimapiaVisible", "firstRun", "askAutoconnect",
            "proxyServer", "proxyPort", "proxyUserName", "proxyPassword"};
        PersistentData settings = PersistentData.getInstance();
        for (int i = 0; i < stored.length; i++) {
            // For an int field at index 4 this stores 104; a double at index 2 stores 102.5.
            field(stored[i]).set(settings, value(field(stored[i]).getType(), i, true));
        }
        settings.storePersistentData2();
        for (int i = 0; i < stored.length; i++) {
            // Overwriting first makes a load that leaves a field untouched fail the check.
            field(stored[i]).set(settings, value(field(stored[i]).getType(), i, false));
        }
        settings.loadPersistentData2();
        for (int i = 0; i < stored.length; i++) {
            assertEquals(stored[i], value(field(stored[i]).getType(), i, true), field(stored[i]).get(settings));
        }
    }

    private static Field field(String name) throws Exception {
        // setAccessible lets the test reach fields that are not public.
        Field f = PersistentData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A value of the type, its own for each i when stored (else another). */
    private static Object value(Class type, int i, boolean stored) {
        // Stored ints become 100 + i and overwritten ones 0; booleans alternate by index, so
        // neighbouring boolean fields hold opposite values; any other type gets a string such as
        // "s102" stored or "s0" overwritten.
        int n = stored ? 100 + i : 0;
        if (type == boolean.class) {
            return Boolean.valueOf(stored == (i % 2 == 0));
        } else if (type == int.class) {
            return Integer.valueOf(n);
        } else if (type == double.class) {
            return Double.valueOf(n + 0.5);
        } else if (type == float.class) {
            return Float.valueOf(n + 0.5f);
        }
        return "s" + n;
    }
}
