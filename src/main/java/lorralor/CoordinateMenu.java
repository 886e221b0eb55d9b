/*
 * Offers five coordinate display formats as commands on the input handler and records the chosen
 * one in the shared settings as selectedIndex, 0 to 4 in the order the commands are added, then
 * repaints so the drawing code can use it.
 */
package lorralor;

import javax.microedition.lcdui.Command;

public abstract class CoordinateMenu extends AbstractCanvasForm {
    public Command decimalDegreesCommand = new Command("DD.ddddd", Command.ITEM, 111);
    public Command degreesMinutesCommand = new Command("DD'MM.mmm", Command.ITEM, 111);
    public Command degreesMinutesSecondsCommand = new Command("DD'MM'SS", Command.ITEM, 111);
    public Command osgb36Command = new Command("OSGB36", Command.ITEM, 111);
    public Command utmCommand = new Command("UTM", Command.ITEM, 111);

    public CoordinateMenu() {
        // Each command is added with the same arguments, so their menu order follows the order of
        // these calls.
        this.inputHandler.addCommandAfter(this.decimalDegreesCommand, null, 11);
        this.inputHandler.addCommandAfter(this.degreesMinutesCommand, null, 11);
        this.inputHandler.addCommandAfter(this.degreesMinutesSecondsCommand, null, 11);
        this.inputHandler.addCommandAfter(this.osgb36Command, null, 11);
        this.inputHandler.addCommandAfter(this.utmCommand, null, 11);
    }

    public final void onCommand(Command cmd) {
        // Commands are matched by identity, so any other command leaves selectedIndex unchanged
        // but still triggers the repaint.
        if (cmd == this.decimalDegreesCommand) this.settings.selectedIndex = 0;
        else if (cmd == this.degreesMinutesCommand) this.settings.selectedIndex = 1;
        else if (cmd == this.degreesMinutesSecondsCommand) this.settings.selectedIndex = 2;
        else if (cmd == this.osgb36Command) this.settings.selectedIndex = 3;
        else if (cmd == this.utmCommand) this.settings.selectedIndex = 4;
        this.repaint();
    }
}
