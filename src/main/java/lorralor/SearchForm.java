/*
 * Collects a category, keyword and proximity, then runs a local search around the map center
 * through SearchService. createItems must run before rebuild, because rebuild appends the items
 * that createItems creates. The chosen indices are saved on each search and restored by the next
 * rebuild.
 */
package lorralor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements CommandListener {
    public int selectedCategory = 0;
    public int selectedProximity = 0;
    public SearchForm() {
        super("Yahoo");
    }
    public final void rebuild() {
        deleteAll();
        append(categoryGroup);
        append(keyWordField);
        append(proximityGroup);
        addCommand(searchCommand);
        addCommand(Commands.menuBackCommand);
        ApplicationController.showScreen(this);
        setCommandListener(this);
        // Restores the choices saved at the last search, after the items are back on the form.
        proximityGroup.setSelectedIndex(selectedProximity, true);
        categoryGroup.setSelectedIndex(selectedCategory, true);
    }

    // Components
    public Command searchCommand = new Command("Search", Command.ITEM, 11);
    public ChoiceGroup proximityGroup;
    public ChoiceGroup categoryGroup;
    public TextField keyWordField;
	public SearchService searcher;

    // A method to initialize components
    public final void createItems() {
				searcher=new SearchService();
				
        categoryGroup = new ChoiceGroup(
                "Categories", ChoiceGroup.POPUP,
                new String[]{"ATM", "Hospitals", "PetrolBunks", "Restaurants","Other"}, null);

        proximityGroup = new ChoiceGroup(
                "Proximity", ChoiceGroup.POPUP,
                new String[]{"Very Close", "Close", "In & Around", "City"}, null);

        keyWordField = new TextField("KeyWord","",30,TextField.ANY);
    }

    // Actions for components
    public final void commandAction(Command command, Displayable displayable) {
        if (command == searchCommand) {
			int code=0;
			PersistentData.getInstance().removeWaypointsMatching(2, 1);
			selectedCategory = categoryGroup.getSelectedIndex();
            selectedProximity = proximityGroup.getSelectedIndex();
			// The proximity code is the selected index plus one: 'Very Close' gives 1 and 'City'
			// gives 4.
			if(selectedProximity == 0)
				code=1;
			else if(selectedProximity == 1)
				code=2;
			else if(selectedProximity == 2)
				code=3;
			else if(selectedProximity == 3)
				code=4;
			
			String category=categoryGroup.getString(selectedCategory);
			// 'Other' sends an empty category and leaves the keyword to narrow the search.
			if(category.equals("Other"))
				category = "";
			
			String keyWord= keyWordField.getString();
			// mapCenter holds longitude in x and latitude in y.
			double longi=PersistentData.getInstance().mapCenter.x;
			double lat=PersistentData.getInstance().mapCenter.y;
			
            searcher.localSearch(lat,longi,category,keyWord,code);
			
        } else if (command == Commands.menuBackCommand) {
            MapCanvas.setMode(-1);
            ApplicationController.showScreen(4);
        }
    }
}
