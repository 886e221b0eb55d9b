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
        // MULTIPLE makes every entry a checkbox, which is what the selected flags map onto.
        super("Select Friends", List.MULTIPLE);
        // With no friends, friends and selectedFlags stay null and no Done command is added, so
        // only the back command can be chosen.
        if (ApplicationController.friendPlacemarks != null) {
            // The screen edits copies. The shared array is left untouched until Done is chosen.
            friends = new PlaceMark[ApplicationController.friendPlacemarks.length];
            selectedFlags = new boolean[ApplicationController.friendPlacemarks.length];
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
            // Flags come back in list order. That order is the append order in populateList, so
            // index i still refers to friends[i].
            getSelectedFlags(selectedFlags);
            for (int i = 0; i < friends.length; i++) {
                friends[i].selected = selectedFlags[i];
            }
            // Done replaces the shared array with the edited copies.
            ApplicationController.friendPlacemarks = friends;
            // the map fits its view to the chosen friends on its next paint
            PersistentData.getInstance().showFriends = true;
            ApplicationController.showScreen(4);
        }
        else if (command == Commands.menuBackCommand) {
            // Back leaves the shared array as it was, so any checkbox changes are dropped.
            ApplicationController.showScreen(4);
        }
    }

    /**
     * Fill the list with copies of the friends and their names.
     */
    private void populateList() {
        // Needed because the arrays are only allocated when friendPlacemarks is non-null.
        if (ApplicationController.friendPlacemarks == null) {
            return;
        }
        for (int i = 0; i < ApplicationController.friendPlacemarks.length; i++) {
            friends[i] = new PlaceMark();
            friends[i].setName(ApplicationController.friendPlacemarks[i].getName());
            friends[i].setDescription(ApplicationController.friendPlacemarks[i].getDescription());
            friends[i].latitude = ApplicationController.friendPlacemarks[i].latitude;
            friends[i].longitude = ApplicationController.friendPlacemarks[i].longitude;
            friends[i].order = ApplicationController.friendPlacemarks[i].order;
            friends[i].selected = ApplicationController.friendPlacemarks[i].selected;

            selectedFlags[i] = friends[i].selected;
            append(friends[i].getName(), null);
        }
        // The flag array must be as long as the list, so this runs only after every entry has been
        // appended.
        setSelectedFlags(selectedFlags);
    }
}
