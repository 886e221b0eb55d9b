/*
 * Shows one POI's fields as text lines on a reusable form. reload fills the form and remembers
 * both the POI and the list it came from. Any command (only Back is added) asks that list to show
 * the POI's category and subcategory again.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the details of one POI; Back returns to the POI list it was chosen from.
 */
public final class ItemForm extends Form implements CommandListener {

    private PointListForm list;

    private PointOfInterest poi;

    public ItemForm() {
        super("POI Details");
        addCommand(Commands.backCommand);
        setCommandListener(this);
    }

    public final void reload(PointListForm list, PointOfInterest poi) {
        this.list = list;
        this.poi = poi;
        // The same form is refilled for each POI, so the previous POI's lines are cleared first.
        deleteAll();
        append("Name: " + poi.name + "\n");
        append("Category: " + poi.category + "/" + poi.subcategory + "\n");
        append("Latitude: " + Formatter.format(poi.getLatitude(), 5) + "\n");
        append("Longitude: " + Formatter.format(poi.getLongitude(), 5) + "\n");
        append("Altitude: " + Formatter.format(poi.getAltitude(), 1) + " m\n");
        append("Description: " + poi.getDescription() + "\n");
        append("Comment: " + poi.comment + "\n");
        append("Captured: " + Formatter.formatTime(poi.captureDate) + "\n");
        append("Expires: " + Formatter.formatTime(poi.expirationDate) + "\n");
    }

    public void commandAction(Command c, Displayable d) {
        // This relies on reload having run first; before that, list and poi are null.
        list.showList(poi.category, poi.subcategory);
    }
}
