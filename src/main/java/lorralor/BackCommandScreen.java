package lorralor;

import javax.microedition.lcdui.Command;

/**
 * Extension of AbstractCanvasForm that adds dispatching for global Back command.
 */
public abstract class BackCommandScreen extends AbstractCanvasForm {

    /**
     * Show screen 0 when a back command is selected.
     * @param command the command that was selected
     */
    public final void onCommand(final Command command) {
        // Commands are matched by identity, so this matches whichever objects the Commands fields
        // hold when the command is selected.
        if(command==Commands.menuBackCommand || command==Commands.backCommand) {
             // Either back command leads to screen 0.
             ApplicationController.showScreen(0);
        }
    }
}
