/*
 * Holds the device key codes in static fields and turns raw key presses into them. Each set...Keys
 * method assigns the direction and select codes for one kind of handset, and some also change
 * flashDuration or textOffset. mapKeyCode() accepts, for each action, the configured code, a
 * numeric-keypad digit or one of several fixed codes, and returns the configured value, so callers
 * compare against these fields.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes {
    /**
     * Until one of the setters runs, these five fields are 0, so a raw code of 0 maps to keyRight.
     */
    public static int keyDown, keyLeft, keyRight, keySelect;
    public static int keyUp;
    public static int flashDuration = 100;
    public static int keyLeftSoftkey = 1024;
    public static int keyRightSoftkey = 1025;
    public static int textOffset = 0;
    /**
     * keyHash and keyStar start as the Canvas pound and star codes, and no setter changes them.
     */
    public static int keyHash = Canvas.KEY_POUND;
    public static int keyStar = Canvas.KEY_STAR;

    public KeyCodes() {
    }

    public static void setBlackberryKeys() {
        keyDown = Canvas.DOWN;
        keyLeft = Canvas.LEFT;
        keyRight = Canvas.RIGHT;
        keySelect = -8;
        keyUp = Canvas.UP;
        flashDuration = 100;
    }

    public static void setSiemensKeys() {
        keyUp = Canvas.UP;
        keyDown = Canvas.DOWN;
        keyLeft = Canvas.LEFT;
        keyRight = Canvas.RIGHT;
        keySelect = -26;
        textOffset = 6;
    }

    public static void setSonyEricssonKeys() {
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keySelect = -5;
        keyUp = -1;
        flashDuration = 100;
    }

    public static void setNokiaKeys() {
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keySelect = -5;
        textOffset = 6;
        keyUp = -1;
        flashDuration = 250;
    }

    public static void setMotorolaKeys() {
        keyDown = -6;
        keyLeft = -2;
        keyRight = -5;
        keySelect = -20;
 
        keyUp = -1;
        flashDuration = 500;
    }

    public static void setIdenKeys() {
        keyDown = -11;
        keyUp = -10;
        keyRight = -12;
        keyLeft = -13;
        keySelect = -23;
        flashDuration = 500;
    }

    public static void setGenericKeys() {
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keySelect = -5; 
        keyUp = -1;
    }

    /**
     * Digits 6, 4, 2, 8 and 5 stand in for right, left, up, down and select. Tests run in order
     * and the first match wins: a setter that sets keyDown to -6 makes -6 map to keyDown before
     * the left-softkey test, which also lists -6, is reached.
     */
    public static int mapKeyCode(int keyCode) {
        // maps a raw key code to one of the configured key codes, or -1000 if none matches
        if((keyCode == keyRight) || (keyCode == Canvas.KEY_NUM6) || (keyCode == 103) || (keyCode == 39)) {
            return keyRight;
        } else if((keyCode == keyLeft) || (keyCode == Canvas.KEY_NUM4) || (keyCode == 100) || (keyCode == 37)) {
            return keyLeft;
        } else if((keyCode == keyUp) || (keyCode == Canvas.KEY_NUM2) || (keyCode == 114) || (keyCode == 38)) {
            return keyUp;
        } else if((keyCode == keyDown) || (keyCode == Canvas.KEY_NUM8) || (keyCode == 99) || (keyCode == 40)) {
            return keyDown;
        } else if((keyCode == keySelect) || (keyCode == Canvas.KEY_NUM5) || (keyCode == 102) || (keyCode == 10)) {
            return keySelect;
        } else if((DeviceProfile.deviceType == 11) && (keyCode == -20)) {
            // Reached only when DeviceProfile.deviceType is 11; for any other type, the codes
            // listed in the next test are read as the left softkey.
            return keyLeftSoftkey;
        } else if((DeviceProfile.deviceType != 11) && ((keyCode == -6) || (keyCode == -21) || (keyCode == 21) || (keyCode == 65) ||
                (keyCode == 66) || (keyCode == 105) || (keyCode == -202) || (keyCode == 113) || (keyCode == 57345))) {
            return keyLeftSoftkey;
        } else if (keyCode == Canvas.KEY_STAR) {
        	return KeyCodes.keyStar;
        } else if (keyCode == Canvas.KEY_POUND) {
        	return KeyCodes.keyHash;
        } else if (keyCode == -7) {
        	return KeyCodes.keyRightSoftkey;
        }
        return -1000;
    }
}
