/*
 * Form with one address field, a search command and a back command, listening to its own commands:
 * search clears matching waypoints and passes the typed text to a SearchService, while back resets
 * the map mode and changes screen.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class AddressSearchForm
    extends Form
    implements CommandListener {
    private TextField addressField;

    private Command searchCommand;

    private SearchService addressSearcher = new SearchService();

    public AddressSearchForm() {
        super("Address Search");
        // The hint text is the field's real initial content, capped at 250 characters, so it is
        // sent as the query if the user does not replace it.
        addressField = new TextField("Address: ", "Street, Location, City", 250,
                                     TextField.ANY);
        searchCommand = new Command("Search Address", Command.OK, 11);
        append(addressField);
        addCommand(searchCommand);
        addCommand(Commands.menuBackCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == searchCommand) {
            PersistentData.getInstance().removeWaypointsMatching(2, 1);
            addressSearcher.addressSearch(addressField.getString());
        } else if (command == Commands.menuBackCommand) {
            MapCanvas.setMode(-1);
            ApplicationController.showScreen(4);
        }
    }

    public final void resetAddressField() {
        addressField.setString("Street, Location, City");
    }
}
