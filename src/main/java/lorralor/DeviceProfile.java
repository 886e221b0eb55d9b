/*
 * Probes the running handset and keeps what it finds in static fields that the rest of the program
 * reads. loadDeviceProfile tests the lowercased microedition.platform property and the presence of
 * vendor classes to pick a numeric deviceType. It then applies the matching key layout and
 * rebuilds Commands, so it should run before commands are used. The media and location checks,
 * snapshot parameter building and backlight flashing afterwards read deviceType, system properties
 * or KeyCodes.
 */
package lorralor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class DeviceProfile {

    public static int blankLines = 0;
    public static int widthReduction = 0;

    public static int heightReduction = 0;

    public static int darkColor = 20640;

    public static int lightColor = 0xebebeb;

    public static boolean flashing = false;

    public static String lastMessage = "";

    /** This build's MIDlet-Version, as the manifest states it. */
    public static final String MESSAGE = "3.5.0";

    public static boolean signed;

    /**
     * Stays 0 until loadDeviceProfile runs. The numbers match the cases in applyProfile and
     * profileName, and methods in this class give 1, 3, 9 and 10 special handling.
     */
    public static int deviceType = 0;

    /**
     * Set only by two of the detection branches and otherwise left as it was; the type-3 branch
     * stores null when its property is unset.
     */
    public static String imei = "";

    /**
     * Only the most recently started timer is kept, so stopBacklightFlashing cancels only that
     * one.
     */
    private static Timer backlightTimer = null;

    /**
     * Types 9 and 10 report no media support without probing. Otherwise all four media classes
     * must load, so the answer depends on loadDeviceProfile having run first.
     */
    public static boolean hasMediaApi() {
        try {
            if (deviceType == 9 || deviceType == 10) {
                return false;
            }
            Class.forName("javax.microedition.media.MediaException");
            Class.forName("javax.microedition.media.Manager");
            Class.forName("javax.microedition.media.protocol.ContentDescriptor");
            Class.forName("javax.microedition.media.protocol.DataSource");
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
        return true;
    }

    /**
     * All seven classes must load; the first one that is missing ends the check and prints its
     * stack trace.
     */
    public static boolean hasBluetoothApi() {
        try {
            Class.forName("javax.bluetooth.BluetoothStateException");
            Class.forName("javax.bluetooth.DeviceClass");
            Class.forName("javax.bluetooth.DiscoveryAgent");
            Class.forName("javax.bluetooth.LocalDevice");
            Class.forName("javax.bluetooth.RemoteDevice");
            Class.forName("javax.bluetooth.ServiceRecord");
            Class.forName("javax.bluetooth.UUID");
            return true;
        } catch (ClassNotFoundException cnfe) { //No BT support
            cnfe.printStackTrace();
            return false;
        }
    }

    /**
     * Type 3 is refused outright; otherwise all three location classes must resolve.
     */
    public static boolean hasLocationApi() {
        if (deviceType == 3) {
            return false;
        }
        try {
            Class.forName("javax.microedition.location.Location");
            Class.forName("javax.microedition.location.LocationListener");
            Class.forName("javax.microedition.location.LocationProvider");
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
        return true;
    }

    /**
     * Branches are tried in order and the first match wins, so a platform string that satisfies
     * two tests takes the earlier branch. Two overrides follow the chain: a platform starting with
     * "windows ce" forces 9, and then any of the listed iDEN classes forces 11 over everything
     * before it.
     */
    public static String loadDeviceProfile() {
        String platform = getSystemProperty("microedition.platform");
        // After this every test compares against lowercase literals. A missing property becomes
        // the empty string, which matches none of the platform tests and leaves only the class
        // probes to decide.
        platform = (platform == null) ? "" : platform.toLowerCase();
        System.out.println("com.lorralor.sdk.utils.DeviceProfile:loadDeviceProfile():platform is " + platform);
        if (platform != null && platform.toLowerCase().indexOf("sagem") != -1) {
            deviceType = 5;
        } else if (platform.startsWith("vs")) {
            deviceType = 8;
        } else if (platform.startsWith("rim wireless")) {
            deviceType = 7;
        } else if (platform.indexOf("nokia") != -1) {
            deviceType = 10;
            // Three property names are read, and the first non-null one wins in the order checked
            // below.
            String nokiaImei = System.getProperty("com.nokia.imei");
            String phoneImei = System.getProperty("phone.imei");
            String nokiaImeiUpper = System.getProperty("com.nokia.IMEI");
            if (nokiaImei != null) {
                imei = nokiaImei;
            } else if (phoneImei != null) {
                imei = phoneImei;
            } else if (nokiaImeiUpper != null) {
                imei = nokiaImeiUpper;
            }
        } else if (platform.equals("siemens_sx1")) {
            deviceType = 2;
        } else if (platform.indexOf("palm") != -1) {
            deviceType = 6;
        } else if (classExists("com.siemens.mp.lcdui.Image")) {
            deviceType = 2;
        } else if (platform.indexOf("sonyericsson") != -1 || platform.equals("symbianos") || classExists("com.sonyericsson.IMEI") || classExists("com.sonyericsson.imei")) {
            deviceType = 3;
            imei = System.getProperty("com.sonyericsson.imei");
        } else if (classExists("com.motorola.phonebook.PhoneBookRecord") || classExists("com.motorola.Dialer") || classExists("com.motorola.phone.Dialer")
            || classExists("com.motorola.graphics.j3d.Light") || classExists("com.motorola.lwt.ComponentScreen") || classExists("com.motorola.game.GameScreen")
            || classExists("com.motorola.funlight.FunLight") || classExists("com.motorola.multimedia.Lighting") || classExists("com.motorola.io.ConnectorEvent")
            || classExists("com.motorola.extensions.ScalableJPGImage")) {
            deviceType = 1;
        } else if (classExists("batterylevel") || classExists("BatteryLevel")) {
            deviceType = 1;
        } else if (classExists("com.samsung.util.AudioClip") || classExists("com.samsung.util.LCDLight") || classExists("com.samsung.util.SM")
            || classExists("com.samsung.util.SMS") || classExists("com.samsung.util.Vibration") || platform.indexOf("samsung") != -1) {
            deviceType = 4;
        }
        // Applied after the chain, so it replaces any type chosen above.
        if (platform.startsWith("windows ce")) {
            deviceType = 9;
        }
        if (platform.startsWith("sonyericssonp910")) {
        }
        if (classExists("com.motorola.iden.crypto")
            || classExists("com.motorola.iden.lnf.ImageLoader")
            || classExists("com.motorola.iden.lnf.LookAndFeelEngine")
            || classExists("com.motorola.iden.lnf.FontUtility")
            || classExists("com.motorola.iden.lnf.ColorPalette")

            || classExists("com.motorola.iden.security.KeyPair")
            || classExists("com.motorola.iden.security.KeyPairGenerator")
            || classExists("com.motorola.iden.security.MessageDigest")
            || classExists("com.motorola.iden.security.KeyPairGeneratorSpi")
            || classExists("com.motorola.iden.security.MessageDigestSpi")
            || classExists("com.motorola.iden.security.Security")
            || classExists("com.motorola.iden.security.Signature")
            || classExists("com.motorola.iden.security.GeneralSecurityException")

            || classExists("com.motorola.iden.crypto.Cipher")
            || classExists("com.motorola.iden.crypto.KeyAgreement")
            || classExists("com.mot.iden.multimedia.Lighting")
            || classExists("com.mot.iden.t9.T9")
            || classExists("com.mot.iden.t9.T9Exception")
            || classExists("com.mot.iden.voicenote.VoiceNote")
            || classExists("com.mot.iden.voicenote.VoiceNoteException")
            ) {
            deviceType = 11;
        }
        // With no match deviceType keeps its earlier value, 0 on a first run, which applyProfile
        // sends to the generic key set.
        applyProfile(deviceType);

        return profileName(deviceType);
    }

    /**
     * Any failure to load, not only ClassNotFoundException, counts as the class being absent.
     */
    private static boolean classExists(final String className) {
        try {
            Class.forName(className);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Any exception thrown while reading yields null, the same result as an unset property.
     */
    private static String getSystemProperty(final String key) {
        String value = null;
        try {
            value = System.getProperty(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Types without their own case, such as 4, 5, 6, 8 and 9, fall to the generic keys.
     * Commands.initialize must come after the key change.
     */
    private static void applyProfile(final int profile) {
        System.out.println("com.lorralor.sdk.utils.DeviceProfile:loadDeviceProfile():Setting profile for " + profile);
        switch (profile) {
            case 1: // Motorola
                KeyCodes.setMotorolaKeys();
                break;
            case 2: // Siemens
                KeyCodes.setSiemensKeys();
                break;
            case 3: // Sony Ericsson
                KeyCodes.setSonyEricssonKeys();
                break;
            case 7: // Blackberry
                KeyCodes.setBlackberryKeys();
                break;
            case 10: // Nokia
                KeyCodes.setNokiaKeys();
                break;
            case 11: // Motorola iDEN
                KeyCodes.setIdenKeys();
                break;
            default:
                KeyCodes.setGenericKeys();
                break;
        }
        //update the commands given the new key values.
        Commands.initialize();
    }

    /**
     * Types 5, 7 and 8 have no name here and return "Generic " plus the number, for example
     * "Generic 7".
     */
    private static String profileName(final int profile) {
        switch (profile) {
            case 1:
                return "Motorola";
            case 2:
                return "Siemens";
            case 3:
                return "Sony Ericsson";
            case 4:
                return "Samsung";
            case 6:
                return "Palm";
            case 9:
                return "Windows";
            case 10:
                return "Nokia";
            case 11:
                return "Motorola Iden";
            default:
                return "Generic " + profile;
        }
    }

    /**
     * Joins only the non-empty parts with '&'. For example png at 640 by 480 gives
     * "encoding=png&width=640&height=480", and a width of 0 drops that part. Returns null for type
     * 1 or when no encodings are advertised.
     */
    public static String getSnapshotParams() {
        if (deviceType == 1) {
            return null;
        }
        final SnapshotEncoding encoding = pickSnapshotEncoding();
        if (encoding == null) {
            return null;
        }
        String params = "";
        if (!encoding.encoding.equals("")) {
            params += "encoding=" + encoding.encoding;
        }
        if (encoding.width != 0) {
            if (!params.equals("")) {
                params = params + "&";
            }
            params = params + "width=" + encoding.width;
        }
        if (encoding.height != 0) {
            if (!params.equals("")) {
                params = params + "&";
            }
            params = params + "height=" + encoding.height;
        }
        return params;
    }

    /**
     * Preference falls through four passes: png with width 480 to 640, png with width 100 to 640,
     * any png, then any entry with width 480 to 640. For example, entries jpeg 640 and png 160
     * yield png 160 from the second pass.
     */
    private static SnapshotEncoding pickSnapshotEncoding() {
        //video.snapshot.encodings
        final Vector encodings = parseSnapshotEncodings();
        if (encodings != null && encodings.size() != 0) {
            SnapshotEncoding enc;
            for (int i = 0; i < encodings.size(); ++i) {
                enc = (SnapshotEncoding) encodings.elementAt(i);
                if (enc.width >= 480 && enc.width <= 640 && enc.encoding.equals("png")) {
                    return enc;
                }
            }
            for (int j = 0; j < encodings.size(); ++j) {
                enc = (SnapshotEncoding) encodings.elementAt(j);
                if (enc.width >= 100 && enc.width <= 640 && enc.encoding.equals("png")) {
                    return enc;
                }
            }
            for (int k = 0; k < encodings.size(); ++k) {
                enc = (SnapshotEncoding) encodings.elementAt(k);
                if (enc.encoding.equals("png")) {
                    return enc;
                }
            }
            for (int l = 0; l < encodings.size(); ++l) {
                enc = (SnapshotEncoding) encodings.elementAt(l);
                if (enc.width >= 480 && enc.width <= 640) {
                    return enc;
                }
            }
            // Reached only when no entry fits any pass.
            return (SnapshotEncoding) encodings.elementAt(0);
        }
        return null;
    }

    /**
     * Entries are split on newlines if the property contains one, otherwise on spaces, so
     * "encoding=png&width=640 encoding=jpeg" gives two entries. Each entry is a set of '&'-joined
     * name=value pairs, with names compared ignoring case.
     */
    private static Vector parseSnapshotEncodings() {
        final String encodings = System.getProperty("video.snapshot.encodings");
        if (encodings == null || encodings.equals("")) {
            return null;
        }
        final Vector encodingsList = new Vector();
        String[] parts;
        if (encodings.indexOf("\n") != -1) {
            parts = Formatter.split(encodings, "\n");
        } else {
            parts = Formatter.split(encodings, " ");
        }
        for (int i = 0; i < parts.length; ++i) {
            final String[] subparts = Formatter.split(parts[i], "&");
            final SnapshotEncoding encoding = new SnapshotEncoding();
            for (int j = 0; j < subparts.length; ++j) {
                // Splits at the first '=', so "width=640" gives name "width" and value "640".
                final String name = subparts[j].substring(0, subparts[j].indexOf("="));
                final String value = subparts[j].substring(subparts[j].indexOf("=") + 1);
                if (name.equalsIgnoreCase("encoding")) {
                    encoding.encoding = value;
                } else if (name.equalsIgnoreCase("width")) {
                    encoding.width = parseInteger(value);
                } else {
                    if (!name.equalsIgnoreCase("height")) {
                        continue;
                    }
                    encoding.height = parseInteger(value);
                }
            }
            encodingsList.addElement(encoding);
        }
        return encodingsList;
    }

    /**
     * Unparseable text is logged and yields 0, which getSnapshotParams treats as no dimension.
     */
    private static int parseInteger(final String integer) {
        int result = 0;
        try {
            result = Integer.parseInt(integer);
        } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.utils.DeviceProfile:getInteger():Exception: " + e);
        }
        return result;
    }
    
    /**
     * Starts flashing at once and repeats with a period of 60000 divided by the flash duration, in
     * milliseconds; a duration of 500 repeats every 120 ms. A duration of 0 throws
     * ArithmeticException.
     */
    public static void startBacklightFlashing() {
        TimerTask backlightTask = new TimerTask() {
            public final void run() {
                ApplicationController.getDisplay().flashBacklight(KeyCodes.flashDuration);
            }
        };
        backlightTimer = new Timer();
        int interval = 60000 / KeyCodes.flashDuration;
        backlightTimer.scheduleAtFixedRate(backlightTask, 0, interval);
    }

    /**
     * Does nothing if flashing never started. A cancelled Timer cannot be reused, which is why
     * each start creates a new one.
     */
    public static void stopBacklightFlashing() {
        if (backlightTimer != null) {
            backlightTimer.cancel();
        }
    }
    
}
