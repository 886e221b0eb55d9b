/*
 * Runs a two-step pick through List screens rather than through the Form itself. showCategories
 * lists the categories that fit the picker's mode, choosing one opens its sub-categories, and
 * choosing a sub-category passes both names to the subclass through selectSubCategory. Back from
 * the sub-categories rebuilds the category list, and back from the categories shows the screen id
 * given to the constructor. All data is read from StaticLocation.mapData.
 */
package lorralor;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public abstract class CategoryPicker extends Form {
	
	private int returnScreenId;
	
	private int categoryType;

	public abstract void selectSubCategory(String categoryName, String itemName);

	/**
	 * C'tor
	 */
	public CategoryPicker(int categoryType, int returnScreenId) {
		super("Waypoints");

		this.returnScreenId = returnScreenId;
		this.categoryType = categoryType;

	}

	/**
	 * Show the list of categories
	 * 
	 */
	public final void showCategories() {

		// With no categories at all, only a message is shown, and no list screen replaces the
		// current one.
		if (StaticLocation.mapData.getCategoryCount() == 0) {

			ApplicationController.showMessage("No Categories found, Please use Rcv Categories option in TeleAtlas menu to populate.");
			return;
		}

		// draw categories list

		List categoryList = new List("Categories", List.IMPLICIT);

		for (int i = 0; i < StaticLocation.mapData.getCategoryCount(); i++) {

			Category category = StaticLocation.mapData.getCategory(i);

			// A category is listed only if it supports the picker's mode; a mode other than point
			// or trace lists nothing.
			if ((this.categoryType == CategoryDataHandler.MODE_POINT) && category.supportsPoints()) {
				categoryList.append(category.name, null);
			} else if ((this.categoryType == CategoryDataHandler.MODE_TRACE)
					&& category.supportsTraces()) {
				categoryList.append(category.name, null);
			}
		}

		categoryList.addCommand(Commands.selectCommand);
		categoryList.addCommand(Commands.menuBackCommand);
		categoryList.setCommandListener(new CommandListener() {

			public void commandAction(Command cmd, Displayable d) {

				// Besides the select command, any SCREEN-type command also counts as a selection.
				if ((cmd == Commands.selectCommand) || (cmd.getCommandType() == Command.SCREEN)) {
					
					List list = (List) d;
					
					// An empty list reports index -1, so this guard skips the lookup when no entry
					// is chosen.
					if(list.getSelectedIndex() >= 0 ) {
					
						openCategory(list.getString(list.getSelectedIndex()));
					}
				} else if (cmd == Commands.menuBackCommand) {

					// Go back to page (active)
					ApplicationController.showScreen(returnScreenId);
				}
			}

		});

		ApplicationController.showScreen(categoryList);

	}

	/**
	 * Show the sub categories for the particular category
	 * 
	 * @param categoryName
	 */
	public final void openCategory(String categoryName) {
		try {
			for (int i = 0; i < StaticLocation.mapData.getCategoryCount(); i++) {
				
				Category currentCategory = StaticLocation.mapData.getCategory(i);
				
				// Names are compared ignoring case and the loop stops at the first match, so the
				// first of two same-named categories wins; a name with no match opens nothing.
				if( currentCategory.name.equalsIgnoreCase(categoryName)) {
					
					showSubCategories(currentCategory);
					
					break;
				}
			}
		} catch (Exception ex) {
			
			System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common.CategoryPicker:populateSubCategoryList():Exception: "
									+ ex);
		}

	}

	public final void showSubCategories(final Category category) {

		List subCategoryList = new List("Sub Categories", List.IMPLICIT);

			for (Enumeration e = category.items.elements(); e.hasMoreElements();) {

				CategoryItem item = (CategoryItem) e.nextElement();
				
				// Items are filtered by their own mode, so a category listed for points shows only
				// its point items.
				if ((this.categoryType == CategoryDataHandler.MODE_POINT) && (item.mode == CategoryDataHandler.MODE_POINT)) {

					subCategoryList.append(item.name, null);
				}
				else if ((this.categoryType == CategoryDataHandler.MODE_TRACE) && (item.mode == CategoryDataHandler.MODE_TRACE)) {

					subCategoryList.append(item.name, null);
				}
				
			}

		subCategoryList.addCommand(Commands.selectCommand);
		subCategoryList.addCommand(Commands.menuBackCommand);

		subCategoryList.setCommandListener(new CommandListener() {

			public void commandAction(Command cmd, Displayable d) {

				if ((cmd == Commands.selectCommand) || (cmd.getCommandType() == Command.SCREEN)) {
					List list = (List) d;
					// pass the category name and the selected sub category
					selectSubCategory(category.name, list.getString(list.getSelectedIndex()));
				} else if (cmd == Commands.menuBackCommand) {

					// Go back to page (active)
					showCategories();
				}
			}
		});

		ApplicationController.showScreen(subCategoryList);
	}


}
