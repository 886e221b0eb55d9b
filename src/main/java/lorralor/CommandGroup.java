/*
 * Pairs one LCDUI Command with a list of items kept in the order they were added.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class CommandGroup {
	public Command command;
	public Vector items;
	
	public CommandGroup(final Command cmd) {
		items = null;
		command = cmd;
	}
	
	public final void addItem(final Object item) {
		// Items stays null until the first add, so code that reads it must check for null.
		if(items==null)
			items = new Vector();
		
		items.addElement(item);
	}
}
