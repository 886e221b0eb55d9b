/*
 * A named category whose items are CategoryItem objects; supportsPoints and supportsTraces scan
 * the items in order and report whether any has the point or trace mode, giving false for an empty
 * list.
 */
package lorralor;

import java.util.Vector;

public final class Category {

    public String name;

    public Vector items = new Vector();

    public final boolean supportsPoints() {
        CategoryItem item;
        for (int i = 0; i < items.size(); i++) {

            item = (CategoryItem) items.elementAt(i);
            if (item.mode == CategoryDataHandler.MODE_POINT)
                return true;

        }
        return false;
    }

    public final boolean supportsTraces() {
        CategoryItem item;
        for (int i = 0; i < items.size(); i++) {

            item = (CategoryItem) items.elementAt(i);
            if (item.mode == CategoryDataHandler.MODE_TRACE)
                return true;

        }
        return false;
    }
}
