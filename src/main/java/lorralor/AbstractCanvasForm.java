/*
 * Base canvas for the GPS screens. The constructor sizes the content area, picks a drawn popup
 * menu or a softkey menu from the saved settings, wires menu commands to the root menu and loads
 * the signal icons. Key, pointer and command events go to that menu handler first and reach Canvas
 * or the subclass's onCommand only when the handler declines them. paint clears to white, lets the
 * subclass draw, overlays the GPS signal icon and paints the menu last so it sits on top.
 */
package lorralor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <code>AbstractCanvasForm</code> provides the basic features required for
 * implementing various screens. Certain hooks and some basic painting are
 * performed here.
 */
public abstract class AbstractCanvasForm extends Canvas implements
		CommandListener {
	/**
	 * Screen size minus the DeviceProfile reductions, recomputed only by updateLayout.
	 */
	public int contentWidth;
	public int contentHeight;
	/**
	 * Header and body heights are 20% and 50% of contentHeight, set by updateLayout.
	 */
	public int headerHeight;
	public int bodyHeight;
	/**
	 * Gets first refusal on every key, pointer and command event; a false return passes the event
	 * on.
	 */
	public MenuScreen inputHandler;
	public Image noBarsImage;
	public Image goodSignalImage;
	public Image betterSignalImage;
	public Image bestSignalImage;
	public Image noSignalImage;
	public PersistentData settings;
	public TracePointStore routeStore;

	/**
	 * Creates a <code>AbstractCanvasForm</code>, computes the content area and
	 * loads the signal images. More refined rendering is expected to happen in
	 * the "paintContent" method, that is implemented by the concrete views.
	 */
	public AbstractCanvasForm() {
		setTitle("GPSWatch");
		// Runs before any subclass field is set, so it depends only on getWidth, getHeight and
		// DeviceProfile.
		updateLayout();
		setCommandListener(this);
		settings = PersistentData.getInstance();
		routeStore = TracePointStore.getInstance();
		if (settings.popupMenu) {
			inputHandler = new DrawnMenu(this);
		} else {
			inputHandler = new SoftkeyCommandMenu(this);
		}
		// Menu selections go to the root menu, while commands the menu treats as secondary come
		// back to this canvas.
		inputHandler.setCommandListener(ApplicationController.rootMenu);
		inputHandler.setMenuCommands(ApplicationController.rootMenu.menu.getMenuCommands());
		inputHandler.setSecondaryCommandListener(this);

		// All icons load in one try block, so a failure leaves that image and every later one
		// null, and the error is only logged.
		try {
			noBarsImage = Image.createImage("/gps/no_barsig.png");
			goodSignalImage = Image.createImage("/gps/good_barsig.png");
			betterSignalImage = Image.createImage("/gps/better_barsig.png");
			bestSignalImage = Image.createImage("/gps/best_barsig.png");
			noSignalImage = Image.createImage("/gps/nosig4.png");
		} catch (Exception ex) {
			System.out
					.println("ERROR:com.lorralor.gpsplus.ui.forms."
							+ "AbstractCanvasForm:AbstractCanvasForm():Exception:"
							+ ex);
		}
	}

	public abstract void paintContent(Graphics g);

	public abstract void onCommand(Command command);

	public void showNotify() {
		super.showNotify();
	}

	public void hideNotify() {
		super.hideNotify();
	}

	public void keyRepeated(int keyCode) {
		// Held keys repeat through keyPressed, so the menu handler sees each repeat as a fresh
		// press.
		keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	public void pointerPressed(int x, int y) {
		if (!inputHandler.handlePointerPressed(x, y)) {
			super.pointerPressed(x, y);
		}
	}

	public void keyPressed(int keyCode) {
		if (!inputHandler.handleKey(keyCode)) {
			super.keyPressed(keyCode);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		paintContent(g);
		g.setColor(0xff0000);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		// Both icons share an x position of 15% of the width. The integer division happens first,
		// so a 240-pixel width gives 240 / 100 * 15 = 30, not 36.
		if (!settings.receivingData) {
			g.drawImage(noBarsImage, getWidth() / 100 * 15, getHeight() / 100
					* 5, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(noSignalImage, getWidth() / 100 * 15,
					getHeight() / 100 * 4, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			Image iconToPaint = null;
			// Level 0 maps to the strongest icon and level 2 to the weakest bar icon; any other
			// level shows no bars.
			switch (getSignalInfo().getLevel()) {

			case 0:
				iconToPaint = bestSignalImage;
				break;
			case 1:
				iconToPaint = betterSignalImage;
				break;
			case 2:
				iconToPaint = goodSignalImage;
				break;
			default:
				iconToPaint = noBarsImage;
			}
			g.drawImage(iconToPaint, getWidth() / 100 * 15, getHeight() / 100
					* 5, Graphics.VCENTER | Graphics.HCENTER);

		}

		// Painted last so the menu overlays the content and the icon; the red colour and small
		// font set above are still active here.
		inputHandler.paintContent(g);
	}

	public void commandAction(Command aCommand, Displayable displayable) {
		// The subclass sees only the commands the menu handler did not consume.
		if (!inputHandler.handleCommand(aCommand)) {
			onCommand(aCommand);
		}
	}

	public static GpsStatus getSignalInfo() {
		return StaticLocation.gpsStatus;
	}

	public static TripTracker getTrackData() {
		return StaticLocation.trip;
	}

	public static TracePoint getGpsData() {
		return StaticLocation.currentFix;
	}

	public final void updateLayout() {
		contentWidth = getWidth() - DeviceProfile.widthReduction;
		contentHeight = getHeight() - DeviceProfile.heightReduction;
		// For example, a contentHeight of 300 gives a 60-pixel header and a 150-pixel body; both
		// values are truncated toward zero.
		headerHeight = (int) (contentHeight / 100.0 * 20.0);
		bodyHeight = (int) (contentHeight / 100.0 * 50.0);
	}

	public final void drawPanels(Graphics g) {
		int h = contentHeight;
		int w = contentWidth;
		g.setColor(DeviceProfile.darkColor);
		// Draws a dark panel inset 7% horizontally and 9% vertically, then a wider light band at
		// 12% height over its upper part. With w = 240 the dark panel starts at x = 16 and is 206
		// wide after truncation.
		g.fillRect((int) (w / 100.0 * 7.0),
				(int) (h / 100.0 * 9.0),
				(int) (w / 100.0 * 86.0),
				(int) (h / 100.0 * 84.0));
		g.setColor(DeviceProfile.lightColor);
		g.fillRect((int) (w / 100.0 * 3.0),
				(int) (h / 100.0 * 12.0),
				(int) (w / 100.0 * 94.0),
				(int) (h / 100.0 * 32.0));
	}
}
