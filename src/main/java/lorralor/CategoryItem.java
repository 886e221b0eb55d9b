package lorralor;

/**
 * A subcategory of a category: its icon, its form definition ("label|type|...") and whether it holds points or traces.
 */
public final class CategoryItem {
    public String name;
    public int sequence;
    public String iconFile;
    public String definition;
    public int mode;
    public int rank;

    public CategoryItem(String name, int sequence, String iconFile, String definition, int mode) {
        this.name = name;
        this.sequence = sequence;
        this.iconFile = iconFile;
        this.definition = definition;
        this.mode = mode;
    }
}
