/*
 * Compile-time stand-in for MMAPI (JSR-135) javax.microedition.media.control.VideoControl, which MicroEmulator
 * 2.0.4 does not ship (on the compile, test and run classpath only, never in the MIDlet jar). Only the members
 * CameraControl uses; MicroEmulator has no camera, so nothing implements it here.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Unlike MMAPI's, this extends Control, not GUIControl.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    byte[] getSnapshot(String imageType) throws MediaException;

    void setVisible(boolean visible);
}
