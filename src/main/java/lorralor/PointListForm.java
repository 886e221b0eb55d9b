/*
 * Two-step picker for saved points. show opens a category picker whose subcategory choice calls
 * showList, which lists matching waypoints and reports the chosen one to the subclass through
 * onPointChosen. Going back from the list reopens the picker at the same category.
 */
package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public abstract class PointListForm {
    private int returnScreenId;
    /**
     * Runs parallel to the List rows: element i is the point shown in row i, and it is rebuilt on
     * each showList.
     */
    private Vector points;
    private CategoryPicker picker;
    private PersistentData settings = PersistentData.getInstance();

    public PointListForm(int returnScreenId) {
        this.returnScreenId = returnScreenId;
        points = new Vector();
    }

    public abstract void onPointChosen(PointOfInterest poi);

    public final void show() {
        picker = new CategoryPicker(CategoryDataHandler.MODE_POINT, returnScreenId) {
                public final void selectSubCategory(String categoryName,
                    String subCategoryName) {
                    showList(categoryName, subCategoryName);
                }
            };
        picker.showCategories();
    }

    public final void showList(final String category, String subCategory) {
        points.removeAllElements();
        List pointList = new List(category + "/" + subCategory,
                Choice.IMPLICIT);
        for (Enumeration e = settings.waypoints.elements();
                e.hasMoreElements();) {
            PointOfInterest poi = (PointOfInterest) e.nextElement();

            // Only rank-0 points are listed, which excludes, for instance, the rank-3 start
            // markers Navigator creates. Category and subcategory match ignoring case.
            if (poi.rank == 0
                    &&(poi.category.equalsIgnoreCase(category)
                        && poi.subcategory.equalsIgnoreCase(
                            subCategory))) {
                // Row text is the name, a space, then the description.
                String descStr = poi.name;
                descStr = descStr + " ";
                descStr = descStr + poi.getDescription();
                pointList.append(descStr, null);
                points.addElement(poi);
            }
        }

        pointList.addCommand(Commands.selectCommand);
        pointList.addCommand(Commands.menuBackCommand);
        pointList.setCommandListener(new CommandListener() {
                public void commandAction(Command command,
                    Displayable displayable) {
                    // The select command or any SCREEN-type command counts as a choice; every
                    // other command, such as menu back, returns to the category.
                    if ((command == Commands.selectCommand)
                            ||(command.getCommandType() == Command.SCREEN)) {
                        List list = ((List) displayable);
                        // An index of -1 means no row is selected, as with an empty list, and is
                        // ignored.
                        if (list.getSelectedIndex() != -1) {
                            PointOfInterest poi = (PointOfInterest) points
                                .elementAt(list.getSelectedIndex());

                            onPointChosen(poi);
                        }
                    } else {
                        picker.openCategory(category);
                    }
                }
            });
        ApplicationController.showScreen(pointList);
    }
}
