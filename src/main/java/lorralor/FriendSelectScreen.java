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
        if (Navigator2.friendPlacemarks != null) {
            friends = new PlaceMark[Navigator2.friendPlacemarks.length];
            selectedFlags = new boolean[Navigator2.friendPlacemarks.length];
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
            Navigator2.friendPlacemarks = friends;
            // the map fits its view to the chosen friends on its next paint
            PersistentData.getInstance().wasLogged = true;
            Navigator2.showScreen(4);
        }
        else if (command == Commands.menuBackCommand) {
            Navigator2.showScreen(4);
        }
    }

    /**
     * Fill the list with copies of the friends and their names.
     */
    private void populateList() {
        if (Navigator2.friendPlacemarks == null) {
            return;
        }
        for (int i = 0; i < Navigator2.friendPlacemarks.length; i++) {
            friends[i] = new PlaceMark();
            friends[i].setName(Navigator2.friendPlacemarks[i].getName());
            friends[i].setDescription(Navigator2.friendPlacemarks[i].getDescription());
            friends[i].latitude = Navigator2.friendPlacemarks[i].latitude;
            friends[i].longitude = Navigator2.friendPlacemarks[i].longitude;
            friends[i].order = Navigator2.friendPlacemarks[i].order;
            friends[i].selected = Navigator2.friendPlacemarks[i].selected;

            selectedFlags[i] = friends[i].selected;
            append(friends[i].getName(), null);
        }
        setSelectedFlags(selectedFlags);
    }
}
