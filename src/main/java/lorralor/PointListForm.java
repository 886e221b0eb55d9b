package lorralor;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public abstract class PointListForm {
    private int mode;
    private Vector routeEntries;
    private CategoryPicker searchForm;
    private PersistentData settings = PersistentData.getInstance();

    public PointListForm(int pMode) {
        this.mode = pMode;
        routeEntries = new Vector();
    }

    public abstract void onPointChosen(PointOfInterest aDirData);

    public final void show() {
        searchForm = new CategoryPicker(CategoryDataHandler.MODE_POINT, mode) {
                public final void selectSubCategory(String categoryName,
                    String subCategoryName) {
                    showList(categoryName, subCategoryName);
                }
            };
        searchForm.showCategories();
    }

    public final void showList(final String category, String subCategory) {
        routeEntries.removeAllElements();
        List routeEntriesView = new List(category + "/" + subCategory,
                Choice.IMPLICIT);
        Vector waypoints = settings.waypoints;
        for (Enumeration e = waypoints.elements();
                e.hasMoreElements();) {
            PointOfInterest routeData = (PointOfInterest) e.nextElement();

            if (routeData.rank == 0
                    &&(routeData.category.equalsIgnoreCase(category)
                        && routeData.subcategory.equalsIgnoreCase(
                            subCategory))) {
                String descStr = routeData.name;
                descStr = descStr + " ";
                descStr = descStr + routeData.getDescription();
                routeEntriesView.append(descStr, null);
                routeEntries.addElement(routeData);
            }
        }

        routeEntriesView.addCommand(Commands.selectCommand);
        routeEntriesView.addCommand(Commands.menuBackCommand);
        routeEntriesView.setCommandListener(new CommandListener() {
                public void commandAction(Command command,
                    Displayable displayable) {
                    if ((command == Commands.selectCommand)
                            ||(command.getCommandType() == Command.SCREEN)) {
                        List list = ((List) displayable);
                        if (list.getSelectedIndex() != -1) {
                            PointOfInterest routeData = (PointOfInterest) routeEntries
                                .elementAt(list.getSelectedIndex());

                            onPointChosen(routeData);
                        }
                    } else {
                        searchForm.openCategory(category);
                    }
                }
            });
        ApplicationController.showScreen(routeEntriesView);
    }
}
