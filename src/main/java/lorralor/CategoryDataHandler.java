/*
 * Builds the category list from text lines and then updates stored waypoints to use the icons of
 * their categories. Each line holds six '|'-separated fields: category name, item name, mode, hex
 * sequence, icon file and definition. Consecutive lines with the same name become items of one
 * Category, and a line that fails is printed and skipped. After loading, updateItems() looks up
 * each waypoint's category and subcategory through findItem() and copies the icon file of the
 * matching item.
 */
package lorralor;

import java.util.Enumeration;
import java.util.Vector;

public abstract class CategoryDataHandler {
    public Vector categories = new Vector();
    public static int MODE_POINT = 1;
    public static int MODE_TRACE = 2;

    public CategoryDataHandler() {
    }

    public final void loadCategories(String lines[]) {
        categories.removeAllElements();
        String previousName = "";
        Category category = null;
        int i = 0;
        // The mode carries over between lines. A mode field other than point or trace (in any
        // case) keeps the previous line's mode, starting from MODE_POINT.
        int mode = MODE_POINT;
        for(i = 0; i < lines.length; i++) {
            try {
                String parts[] = Formatter.split(lines[i], '|', 6);
                String name          = parts[0].trim();
                String subcategory   = parts[1].trim();
                String modeString    = parts[2].trim();
                // The sequence is hexadecimal, so "1A" gives 26. A value that does not parse
                // throws, and the line is skipped before any category changes.
                int    sequence      = Integer.parseInt(parts[3].trim(), 16);
                String iconFileName  = parts[4].trim();
                String definition    = parts[5].trim();
                if(modeString.equalsIgnoreCase("point")) {
                    mode = MODE_POINT;
                } else if(modeString.equalsIgnoreCase("trace")) {
                    mode = MODE_TRACE;
                }
                // Names are compared case-sensitively here. A name that reappears after a
                // different one therefore starts a second Category with the same name, and
                // findItem() returns the first match.
                if(!previousName.equals(name)) {
                    if(category != null) {
                       categories.addElement(category);
                    }
                    category = new Category();
                    category.name = name;
                    previousName = name;
                }
                category.items.addElement(new CategoryItem(subcategory, sequence, iconFileName, definition, mode));
            } catch(Exception e) {
                e.printStackTrace();
                System.out.println("ERROR:com.lorralor.gpsplus.categories.AbstractCategoryDataHandler:addCategoryData():Exception: " + e);
                System.out.println("ERROR:com.lorralor.gpsplus.categories.AbstractCategoryDataHandler:addCategoryData():Exception: Unexpected error encountered while processing " + lines[i]);
            }
        }
        // The last category is added after the loop, because inside the loop a category is added
        // only when the next name begins.
        if(category != null) {
            categories.addElement(category);
        }
        updateItems();
    }

    public final void updateItems() {
        // Update all items with their new icon files
        PersistentData data = PersistentData.getInstance();
        for(Enumeration e = data.waypoints.elements(); e.hasMoreElements();) {
            PointOfInterest waypoint = (PointOfInterest)e.nextElement();
            CategoryItem item;
            // Waypoints with no matching item keep their current icon file.
            if((item = findItem(waypoint.category, waypoint.subcategory)) != null) {
                waypoint.iconFile = item.iconFile;
            }
        }
    }
    
    /**
     * Both names match case-insensitively; the result is null when no category or item matches.
     */
    public final CategoryItem findItem(String categoryName, String itemName) {
        for(Enumeration c = categories.elements(); c.hasMoreElements();) {
            Category category = (Category)c.nextElement();
            if(category.name.equalsIgnoreCase(categoryName)) {
                for(Enumeration iEnum = category.items.elements(); iEnum.hasMoreElements();) {
                	CategoryItem item = (CategoryItem)iEnum.nextElement();
                    if(item.name.equalsIgnoreCase(itemName)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public final Category getCategory(int index) {
        return (Category)categories.elementAt(index);
    }

    public final int getCategoryCount() {
        return categories.size();
    }

    public abstract void onLoaded();
}
