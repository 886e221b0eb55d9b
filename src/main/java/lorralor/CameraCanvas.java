/*
 * Canvas that drives a photo capture through CameraControl with a small state machine. It is idle
 * with a Capture command, generating while a background thread grabs and scales the picture, then
 * done with Retake, Store and Skip. Store hands the raw bytes and the full-size image to the
 * subclass's onImageCaptured, then closes the camera and returns to the screen id given at
 * construction. Skip and the back commands close and return without that callback, and Retake goes
 * back to idle and restarts the camera.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class CameraCanvas extends Canvas implements CommandListener {
	public CameraControl cameraControl;
	public Command captureCommand;
	public Command retakeCommand;
	public Command storeCommand;
	public Command skipCommand;
	public Image previewImage;
	public Image capturedImage;
	public byte[] imageBytes;
	/**
	 * Holds one of STATE_IDLE, STATE_DONE or STATE_GENERATING. It is written by the capture thread
	 * as well as the UI thread, and paint reads it to choose what to draw.
	 */
	public int state;
	private static int STATE_GENERATING = 2;
	private static int STATE_DONE = 1;
	private static int STATE_IDLE = 0;
	/**
	 * Screen id passed to ApplicationController.showScreen whenever the canvas is left.
	 */
	public int returnScreen;

	public CameraCanvas(int nextScreen) {
		state = STATE_IDLE;
		setFullScreenMode(false);
		returnScreen = nextScreen;
		captureCommand = new Command("Capture", Command.SCREEN, 1);
		retakeCommand = new Command("Retake", Command.SCREEN, 2);
		storeCommand = new Command("Store", Command.OK, 1);
		skipCommand = new Command("Skip", Command.SCREEN, 1);
		// Also creates and starts the camera, so the camera runs as soon as the canvas is built.
		refreshCommands();
		setCommandListener(this);
		state = STATE_IDLE;
	}

	public abstract void onImageCaptured(byte aBytes[], Image aImg);

	public void commandAction(Command command, Displayable displayable) {
		// Either back command ends the session without calling onImageCaptured.
		if (command == Commands.menuBackCommand
				|| command == Commands.backCommand) {
			cameraControl.close();
			ApplicationController.showScreen(returnScreen);
		} else {
			if (command == captureCommand) {
				onCapture();
				return;
			}
			if (command == retakeCommand) {
				state = STATE_IDLE;
				refreshCommands();
				return;
			}
			if (command == storeCommand) {
				onImageCaptured(imageBytes, capturedImage);
				cameraControl.close();
				ApplicationController.showScreen(returnScreen);
				return;
			}
			if (command == skipCommand) {
				cameraControl.close();
				ApplicationController.showScreen(returnScreen);
			}
		}
	}

	public static int getDoneState() {
		return STATE_DONE;
	}

	/**
	 * Restores the idle command set. The camera object is created only on the first call but
	 * started on every call, which is how Retake resumes the camera.
	 */
	public final void refreshCommands() {
		removeCommand(skipCommand);
		removeCommand(retakeCommand);
		removeCommand(storeCommand);
		updateBackCommand();
		addCommand(captureCommand);
		if (cameraControl == null) {
			cameraControl = new CameraControl(this, getWidth(), getHeight());
		}
		cameraControl.start();
	}

	public final void updateBackCommand() {
		// Removes Commands.backCommand on device type 3 and Commands.menuBackCommand otherwise; it
		// adds neither.
		if (DeviceProfile.deviceType == 3) {
			removeCommand(Commands.backCommand);
		} else {
			removeCommand(Commands.menuBackCommand);
		}
	}

	/**
	 * Capture and back are removed before the thread starts, so no second capture can be triggered
	 * while one is running.
	 */
	public final void onCapture() {
		updateBackCommand();
		removeCommand(captureCommand);
		state = STATE_GENERATING;
		generatePreview();
	}

	public final void generatePreview() {
		// Capture and the pixel-by-pixel scaling run off the UI thread. The result commands are
		// added only after the preview exists, so Store becomes available only once imageBytes and
		// capturedImage are set.
		Thread thread = new Thread() {
			public final void run() {
				try {
					imageBytes = cameraControl.capture();
					capturedImage = Image.createImage(imageBytes, 0,
							imageBytes.length);
					previewImage = scaleImage(CameraCanvas.this, capturedImage);
					state = getDoneState();
					addCommand(retakeCommand);
					addCommand(storeCommand);
					addCommand(skipCommand);
					repaint();
				} catch (Exception ex) {
					// Any failure in capture, decoding or scaling moves to screen 4 instead of
					// showing the result commands.
					ApplicationController.showScreen(4);
					System.out
							.println("ERROR:com.lorralor.gpsplus.ui.forms.common.CameraCanvas:"
									+ "displayImage():run():Exception: " + ex);
				}
			}
		};
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	private static Image scaleTo160(Image img) {
		int newWidth = 160;
		int oldWidth = img.getWidth();
		int oldHeight = img.getHeight();
		// Keeps the aspect ratio, so a 640×480 capture becomes 160×120.
		int newHeight = newWidth * oldHeight / oldWidth;

		Image newImg = Image.createImage(newWidth, newHeight);
		Graphics g = newImg.getGraphics();
		int deltaX, deltaY;

		for (int y = 0; y < newHeight; y++) {
			for (int x = 0; x < newWidth; x++) {
				// Uses nearest-neighbour sampling. A 1×1 clip at (x, y) with the image drawn at (x
				// − deltaX, y − deltaY) puts source pixel (deltaX, deltaY) at (x, y); with a
				// 640-pixel source, x = 10 reads column 40 by drawing at −30. There is one
				// drawImage call per output pixel, which is why paint warns that this is slow.
				deltaX = x * oldWidth / newWidth;
				deltaY = y * oldHeight / newHeight;
				g.setClip(x, y, 1, 1);
				g.drawImage(img, x - deltaX, y - deltaY, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		// Converts the mutable drawing buffer into an immutable image.
		return Image.createImage(newImg);
	}

	public static Image scaleImage(CameraCanvas aCameraCanvas, Image img) {
		// The canvas argument is not used.
		return scaleTo160(img);
	}

	public void paint(Graphics g) {
		// Nothing is drawn here in the idle state.
		if (state == STATE_GENERATING) {
			g.setColor(0x004876ff);
			g.drawString("Generating preview,this", getWidth() / 2,
					45 * getHeight() / 100, Graphics.TOP
							| Graphics.HCENTER);
			g.drawString("might take a minute...", getWidth() / 2,
					55 * getHeight() / 100, Graphics.TOP
							| Graphics.HCENTER);
		} else if (state == STATE_DONE) {
			try {
				g.setColor(0x004876ff);
				g.drawImage(previewImage, getWidth() / 2, getHeight() / 2,
						Graphics.VCENTER | Graphics.HCENTER);
				// The size uses integer division, so 45,000 bytes shows as 43 KB.
				g.drawString("Image Size " + (imageBytes.length / 1024) + " KB",
						getWidth() / 2, getHeight() - 30, Graphics.TOP
								| Graphics.HCENTER);
			} catch (Exception e) {
				System.out
						.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
								+ "CameraCanvas:paint():Exception: " + e);
			}
		}
	}
}
