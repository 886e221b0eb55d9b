package lorralor;

import java.util.Vector;

public final class TrackGroup {

    public String name;

    public Vector items = new Vector();

    public final boolean hasPointItem() {
        Category item;
        for (int i = 0; i < items.size(); i++) {

            item = (Category) items.elementAt(i);
            if (item.mode == CategoryDataHandler.MODE_POINT)
                return true;

        }
        return false;
    }

    public final boolean hasTraceItem() {
        Category item;
        for (int i = 0; i < items.size(); i++) {

            item = (Category) items.elementAt(i);
            if (item.mode == CategoryDataHandler.MODE_TRACE)
                return true;

        }
        return false;
    }
}
