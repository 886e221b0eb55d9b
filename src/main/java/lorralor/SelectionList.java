package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Reusable two-way selection list.
 * Reports the choice and shows the given screen on selection.
 */
public abstract class SelectionList extends List {

    public abstract void onSelect(boolean firstItemSelected);

    /**
     * @param title     list title
     * @param choices   ordered option labels
     * @param firstSelected    selects the first choice initially when true, else the second
     * @param returnScreen     screen shown on select
     */
    public SelectionList(String title, String[] choices, boolean firstSelected, final int returnScreen) {
        // IMPLICIT makes selecting an item fire the select command straight away.
        super(title, List.IMPLICIT);

        for (int i = 0; i < choices.length; i++) {
            this.append(choices[i], null);
        }
        setSelectCommand(Commands.selectCommand);
        // When firstSelected is false, the second item is selected, so the list needs at least two
        // choices.
        setSelectedIndex(firstSelected ? 0 : 1, true);

        setCommandListener(new CommandListener() {
            public final void commandAction(Command cmd, Displayable d) {
                // The handler reacts to the select command, to any SCREEN-type command, or to a
                // command labelled "Select". onSelect runs before the return screen is shown.
                if (cmd == List.SELECT_COMMAND || cmd.getCommandType() == Command.SCREEN || cmd.getLabel().equals("Select")) {
                    onSelect(getSelectedIndex() == 0);
                    ApplicationController.showScreen(returnScreen);
                }
            }
        });
    }
}
