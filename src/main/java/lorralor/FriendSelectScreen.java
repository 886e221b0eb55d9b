package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class provides select and save functionality for saved friends.
 */
public final class FriendSelectScreen extends List implements CommandListener {

    /**
     * List of friends to display.
     */
    private PlaceMark[] friends;

    /**
     * List of checkbox flags.
     */
    private boolean[] selectedFlags;

    /**
     * Command for confirming the selection.
     */
    private Command doneCommand =
            new Command("Done", Command.OK, 1);

    /**
     * Constructor for the screen.
     */
    public FriendSelectScreen() {
        super("Select Friends", List.MULTIPLE);
        if (Logger.friends != null) {
            friends = new PlaceMark[Logger.friends.length];
            selectedFlags = new boolean[Logger.friends.length];
            populateList();
            addCommand(doneCommand);
        }
        addCommand(Commands.menuBackCommand);
        setCommandListener(this);
    }
    
    /**
     * Handle command actions.
     */
    public void commandAction(Command command, Displayable disp) {
        if (command == doneCommand) {
            getSelectedFlags(selectedFlags);
            for (int i = 0; i < friends.length; i++) {
                friends[i].selected = selectedFlags[i];
            }
            Logger.friends = friends;
            Logger.showScreen(4);
        }
        else if (command == Commands.menuBackCommand) {
            Logger.showScreen(4);
        }
    }

    /**
     * Fill the list with copies of the friends and their names.
     */
    private void populateList() {
        if (Logger.friends == null) {
            return;
        }
        for (int i = 0; i < Logger.friends.length; i++) {
            friends[i] = new PlaceMark();
            friends[i].setName(Logger.friends[i].getName());
            friends[i].setDescription(Logger.friends[i].getDescription());
            friends[i].latitude = Logger.friends[i].latitude;
            friends[i].longitude = Logger.friends[i].longitude;
            friends[i].order = Logger.friends[i].order;
            friends[i].selected = Logger.friends[i].selected;

            selectedFlags[i] = friends[i].selected;
            append(friends[i].getName(), null);
        }
        setSelectedFlags(selectedFlags);
    }
}
