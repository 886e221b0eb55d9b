/*
 * Adds five speed-reset commands to the inherited input handler and maps each issued command onto
 * the shared trip statistics in StaticLocation.trip. The back commands return to screen 0 instead.
 */
package lorralor;

import javax.microedition.lcdui.Command;

/**
 * Menu Form with speed reset options
 * 
 * 
 */
public abstract class ResetMenuForm extends AbstractCanvasForm {
	
	public Command resetAvgCommand = new Command("Reset Avg Speed", Command.ITEM, 111);

	public Command resetMaxCommand = new Command("Reset Max Speed", Command.ITEM, 111);

	public Command resetMinCommand = new Command("Reset Min Speed", Command.ITEM, 111);

	public Command resetMaxAccelCommand = new Command("Reset Max Accel", Command.ITEM, 111);

	public Command resetAllCommand = new Command("Reset All", Command.ITEM, 111);
	
	/**
	 * Creates a Menu Form as per given input
	 * 
	 */
	public ResetMenuForm() {
		
		inputHandler.addCommandAfter(this.resetAvgCommand, null, 11);
		inputHandler.addCommandAfter(this.resetMaxCommand, null, 11);
		inputHandler.addCommandAfter(this.resetMinCommand, null, 11);
		inputHandler.addCommandAfter(this.resetMaxAccelCommand, null, 11);
		inputHandler.addCommandAfter(this.resetAllCommand, null, 11);
	}
	
	/**
	 * Propagated when user has issued a command.
	 * 
	 * @param cmd
	 *            command issued by user
	 */
	public final void onCommand(Command cmd) {

		// Commands are matched by identity, so only these instances or the shared back commands
		// have an effect; any other command is ignored.
		if (cmd == this.resetAvgCommand) {
			
			// The average speed is reset by restarting the trip segment.
			StaticLocation.trip.restartSegment();

		} else if (cmd == this.resetMaxAccelCommand) {

			StaticLocation.trip.resetMaxAcceleration();

		} else if (cmd == this.resetMaxCommand) {
			
			StaticLocation.trip.resetMaxSpeed();
			
		} else if (cmd == this.resetMinCommand) {

			StaticLocation.trip.resetMinSpeed();
			
		} else if ((cmd == Commands.menuBackCommand) || cmd == Commands.backCommand) {
			
			ApplicationController.showScreen(0);
			
		}
		else if( cmd == this.resetAllCommand) {

			// Reset All runs the four single resets in one go, starting with the average.
			StaticLocation.trip.restartSegment();
			StaticLocation.trip.resetMaxAcceleration();
			StaticLocation.trip.resetMaxSpeed();
			StaticLocation.trip.resetMinSpeed();
		}
	}

}
