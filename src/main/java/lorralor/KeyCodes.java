package lorralor;

public final class KeyCodes {
    public static int keyLeft, keyDown, keyRight, keyBack;
    public static int keyMenuOne;
    public static int scrollSpeed = 100;
    public static int keyCancel = 1024;
    public static int keyMenu = 1025;
    public static int mode = 0;
    public static int keyHash = 35;
    public static int keyStar = 42;

    public KeyCodes() {
    }

    public static void setDefaultKeys() {
        keyLeft = 6;
        keyDown = 2;
        keyRight = 5;
        keyBack = -8;
        keyMenuOne = 1;
        scrollSpeed = 100;
    }

    public static void setAltKeys() {
        keyMenuOne = 1;
        keyLeft = 6;
        keyDown = 2;
        keyRight = 5;
        keyBack = -26;
        mode = 6;
    }

    public static void setNegativeKeys() {
        keyLeft = -2;
        keyDown = -3;
        keyRight = -4;
        keyBack = -5;
        keyMenuOne = -1;
        scrollSpeed = 100;
    }

    public static void setNegativeKeysWide() {
        keyLeft = -2;
        keyDown = -3;
        keyRight = -4;
        keyBack = -5;
        mode = 6;
        keyMenuOne = -1;
        scrollSpeed = 250;
    }

    public static void setSoftKeysA() {
        keyLeft = -6;
        keyDown = -2;
        keyRight = -5;
        keyBack = -20;
 
        keyMenuOne = -1;
        scrollSpeed = 500;
    }

    public static void setSoftKeysB() {
        keyLeft = -11;
        keyMenuOne = -10;
        keyRight = -12;
        keyDown = -13;
        keyBack = -23;
        scrollSpeed = 500;
    }

    public static void setMinimalKeys() {
        keyLeft = -2;
        keyDown = -3;
        keyRight = -4;
        keyBack = -5; 
        keyMenuOne = -1;
    }

    public static int mapKeyCode(int keyCode) {
        // maps a raw key code to one of the configured key codes, or -1000 if none matches
        if((keyCode == keyRight) || (keyCode == 54) || (keyCode == 103) || (keyCode == 39)) {
            return keyRight;
        } else if((keyCode == keyDown) || (keyCode == 52) || (keyCode == 100) || (keyCode == 37)) {
            return keyDown;
        } else if((keyCode == keyMenuOne) || (keyCode == 50) || (keyCode == 114) || (keyCode == 38)) {
            return keyMenuOne;
        } else if((keyCode == keyLeft) || (keyCode == 56) || (keyCode == 99) || (keyCode == 40)) {
            return keyLeft;
        } else if((keyCode == keyBack) || (keyCode == 53) || (keyCode == 102) || (keyCode == 10)) {
            return keyBack;
        } else if((DeviceProfile.deviceType == 11) && (keyCode == -20)) {
            return keyCancel;
        } else if((DeviceProfile.deviceType != 11) && ((keyCode == -6) || (keyCode == -21) || (keyCode == 21) || (keyCode == 65) ||
                (keyCode == 66) || (keyCode == 105) || (keyCode == -202) || (keyCode == 113) || (keyCode == 57345))) {
            return keyCancel;
        } else if (keyCode == 42) {
        	return KeyCodes.keyStar;
        } else if (keyCode == 35) {
        	return KeyCodes.keyHash;
        } else if (keyCode == -7) {
        	return KeyCodes.keyMenu;
        }
        return -1000;
    }
}
