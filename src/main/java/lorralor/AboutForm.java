package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * About form, shows license, version, credits and support details
 * 
 * 
 */
public final class AboutForm extends Form implements CommandListener {

	/** The license text */
	public StringItem licenseItem;

	/**
	 * Command object invoked on user's decision
	 */
	public Command okCommand = new Command("Ok", Command.OK, 1);

	public StringItem versionItem;

	public StringItem creditsItem;

	public StringItem supportItem;

	/**
	 * Screen to return to after Form is done
	 */
	public int returnScreen;

	/**
	 * Required contructor
	 * 
	 * @param redisplayScreen
	 *            Screen to show on return
	 */
	public AboutForm(int redisplayScreen) {
		// The title is fixed here, before any items are added.
		super("About Us");

		// save for use later
		this.returnScreen = redisplayScreen;

		// set the layout
		buildLayout();

	}

	/**
	 * Build the ui layout
	 * 
	 */
	private void buildLayout() {

		// This item is built even when userId is null, but it is only appended when userId is set.
		licenseItem = new StringItem("License Number \n", Activator.userId,
				StringItem.PLAIN);

		versionItem = new StringItem("GPSWatcher \n",
				"Version 3.5 \nCopyright \u00a9 2008 Acme Mapping Ltd. \nAll rights reserved.\n\n\n",
				StringItem.PLAIN);

		creditsItem = new StringItem(
				"MAP AND DIRECTION CREDITS\n",
				"Google\u2122, Yahoo! Inc\u00ae, Amazon\u00ae, Microsoft\u00ae and their data partners.\n\n\n",
				StringItem.PLAIN);

		supportItem = new StringItem(
				"Support\n",
				"For support Contact support@acme-mapping.example \nwww.acme-mapping.example \n\u00a92008 Acme Mapping Ltd",
				StringItem.PLAIN);
		
		// Empties the form first, so buildLayout never leaves earlier items in front of the new
		// ones.
		this.deleteAll();

		if (Activator.userId != null) {
			this.append(licenseItem);
		}

		this.append(versionItem);
		this.append(creditsItem);
		this.append(supportItem);
		
		// add the commands and listeners
		this.addCommand(okCommand);

		// Building the form also displays it, so constructing an AboutForm shows it. The listener
		// is attached after the form is shown.
		ApplicationController.showScreen(this);

		this.setCommandListener(this);

	}

	/**
	 * Return to the previous screen when the ok command is issued
	 * 
	 * @param cmd
	 *            command to process, hopefully okCommand
	 * 
	 * @param displayable
	 *            displayable to process, ignored
	 */
	public final void commandAction(Command cmd, Displayable displayable) {

		// Only okCommand is handled and any other command is ignored. Ok always returns to the
		// screen id given to the constructor.
		if (cmd == this.okCommand) {
			ApplicationController.showScreen(this.returnScreen);
		}
	}

}
