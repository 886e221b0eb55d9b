/*
 * Base screen for picking a point of interest: it adds Select POI and Reset Avg Speed commands to
 * the shared input handler and routes them, opening a CategoryPicker in point mode whose
 * sub-category choice is passed on to the subclass's onPoiChosen.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public abstract class PoiScreen extends AbstractCanvasForm
{
    public TracePoint tracePoint;

    public Command selectPoiCommand;

    public Command resetAvgCommand;

    public Vector pois;

    public CategoryPicker poiPicker;

    public PoiScreen() {
        this.tracePoint = null;
        this.selectPoiCommand = new Command("Select POI", Command.ITEM, 111);
        this.resetAvgCommand = new Command("Reset Avg Speed", Command.ITEM, 111);
        this.pois = new Vector();
        inputHandler.addCommandAfter(this.selectPoiCommand, null, 11);
        inputHandler.addCommandAfter(this.resetAvgCommand, null, 11);
    }

    @Override
    public final void onCommand(final Command cmd) {
        // Either back command returns to screen 0.
        if (cmd == Commands.menuBackCommand || cmd== Commands.backCommand) {
            ApplicationController.showScreen(0);
        }
        else if (cmd == this.resetAvgCommand) {
            StaticLocation.trip.restartSegment();
        }
        else if (cmd == this.selectPoiCommand) {
            (this.poiPicker = new CategoryPicker(CategoryDataHandler.MODE_POINT, 16) {
                @Override
                public final void selectSubCategory(final String category, final String subcategory) {
                    PoiScreen.this.onPoiChosen(category, subcategory);
                }
            }).showCategories();
        }
    }

    /**
     * Receives the category and sub-category the user selects in the picker.
     */
    public abstract void onPoiChosen(final String category, final String subcategory);
}
