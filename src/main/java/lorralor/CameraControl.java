package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Controls the camera subsystem and lets the user snap a picture.
 * 
 * 
 */
public final class CameraControl {

	/**
	 * The video control instance.
	 * 
	 */
	public VideoControl videoControl;

	/**
	 * The camera interface.
	 * 
	 */
	private Player player;

	/**
	 * Constructor. Creates the player, and sets up the video controller.
	 * 
	 * @param screen
	 *            The screen component to display on.
	 * @param displayWidth
	 *            The camera display width.
	 * @param displayHeight
	 *            The camera display height.
	 */
	public CameraControl(Canvas screen, int displayWidth, int displayHeight) {
		
		// Any failure here is only logged. videoControl and player may then stay null while the
		// object is still returned.
		try {

			// create the camera client.
			player = Manager.createPlayer("capture://video");

			// realize the media system if necessary.
			player.realize();

			// get the video controller.
			videoControl = (VideoControl) player
					.getControl("VideoControl");

			// initialize the display on the given canvas.
			videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, screen);
			
			// Kept in its own try so that a device refusing location, size or full screen still
			// keeps the created player and control.
			try {
				videoControl.setDisplayLocation(0, 0);
				videoControl.setDisplaySize(displayWidth, displayHeight);
				videoControl.setDisplayFullScreen(true);
			} catch (MediaException pe) {			
				System.out.println("ERROR:com.lorralor.sdk.media.CameraControl:CameraControl():Exception: " + pe);
			}

		} catch (Exception e) {
			// log and carry on
			System.out.println("ERROR:com.lorralor.sdk.media.CameraControl:CameraControl():Exception: " + e);
		}
	}

	/**
	 * Captures the image and returns it as an array of bytes.
	 * 
	 * @return a byte array representing the current image, or null on failure.
	 * @throws Exception
	 *             declared for the MMAPI implementation.
	 */
	public final byte[] capture() throws Exception {

		// Stays null when the snapshot fails, so callers must expect null rather than an
		// exception.
		byte[] imageBytes = null;
		try {
			imageBytes = videoControl.getSnapshot(DeviceProfile
					.getSnapshotParams());
			// The player is stopped only after a successful snapshot. start must be called again
			// before the next preview or capture.
			player.stop();
			
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.media.CameraControl:capture():Exception: " + e);
		}

		return imageBytes;
	}

	/**
	 * Initializes the camera, makes it visible and starts it.
	 */
	public final void start() {
		try {

			// make the helper visible.
			videoControl.setVisible(true);

			// start the player
			player.start();

		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.media.CameraControl:initialize():Exception: " + e);
		}
	}

	/**
	 * player is not checked for null here, unlike in start and capture where the call sits inside
	 * a catch.
	 */
	public final void close() {
		player.close();
	}
}
