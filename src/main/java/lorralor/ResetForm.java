/*
 * Adds four reset commands to a canvas form and acts on them in onCommand. Each odometer command
 * sets its counter in the shared settings to zero, while clearing the air distance is left to the
 * subclass.
 */
package lorralor;

import javax.microedition.lcdui.Command;

/**
 * Canvas form with the trip meter reset options: air distance and the three odometers.
 */
public abstract class ResetForm extends AbstractCanvasForm {

	public Command resetAirCommand = new Command("Reset Air Distance", Command.ITEM, 111);

	public Command resetOdo1Command = new Command("Reset ODO1", Command.ITEM, 111);

	public Command resetOdo2Command = new Command("Reset ODO2", Command.ITEM, 111);

	public Command resetOdo3Command = new Command("Reset ODO3", Command.ITEM, 111);

	public ResetForm() {
		inputHandler.addCommandAfter(this.resetAirCommand, null, 11);
		inputHandler.addCommandAfter(this.resetOdo1Command, null, 11);
		inputHandler.addCommandAfter(this.resetOdo2Command, null, 11);
		inputHandler.addCommandAfter(this.resetOdo3Command, null, 11);
	}

	public abstract void resetAirDistance();

	/**
	 * Commands other than the four resets and the two back commands do nothing here; both back
	 * commands return to screen 0.
	 */
	public final void onCommand(Command cmd) {
		if (cmd == this.resetAirCommand) {
			resetAirDistance();
		} else if (cmd == this.resetOdo1Command) {
			settings.odometer1 = 0;
		} else if (cmd == this.resetOdo2Command) {
			settings.odometer2 = 0;
		} else if (cmd == this.resetOdo3Command) {
			settings.odometer3 = 0;
		} else if ((cmd == Commands.menuBackCommand) || cmd == Commands.backCommand) {
			ApplicationController.showScreen(0);
		}
	}
}
