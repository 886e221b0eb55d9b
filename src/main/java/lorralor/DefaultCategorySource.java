/*
 * Supplies a built-in set of categories: when loading completes, the inherited categories
 * collection is emptied, refilled from 42 fixed pipe-delimited records, and then updateItems runs.
 * No state is kept here beyond what CategoryDataHandler holds, so the result is the same on every
 * call.
 */
package lorralor;

/**
 * Only onLoaded is overridden; the parsing and storage of records are left to the parent class
 * through loadCategories and the categories field.
 */
public final class DefaultCategorySource extends CategoryDataHandler {

    public final void onLoaded() {
        // Emptying first means a repeated onLoaded replaces the list instead of appending a second
        // copy of all 42 records.
        categories.removeAllElements();
        // Each record has seven fields separated by "|": a group, a name within it, the kind
        // "point" or "trace", a hex-looking value shared by every entry of the group, an image
        // file name, and the constant pair "Comments" and "text". For example,
        // "Emergency|Police|point|8a6100|default.png|Comments|text" splits into seven parts with
        // group Emergency and name Police. Names such as "Others" repeat across groups, so only
        // group plus name is unique, and entries of one group are kept next to each other.
        loadCategories(new String[] {
                           "Favorites|Friends|point|6f05c1|default.png|Comments|text",
	                       "Favorites|Relatives|point|6f05c1|default.png|Comments|text",
	                       "Favorites|Others|trace|6f05c1|default.png|Comments|text",
	                       "Emergency|Hospitals|point|8a6100|default.png|Comments|text",
	                       "Emergency|Police|point|8a6100|default.png|Comments|text",
	                       "Emergency|Others|trace|8a6100|default.png|Comments|text",
	                       "Geocaching|Location1|point|587705|default.png|Comments|text",
	                       "Geocaching|Location2|point|587705|default.png|Comments|text",
	                       "Geocaching|Location3|point|587705|default.png|Comments|text",
	                       "Highway|Landmarks|point|a90f0f|default.png|Comments|text",
	                       "Highway|Others|trace|a90f0f|default.png|Comments|text",
	                       "Hotels|Motels|point|225585|default.png|Comments|text",
	                       "Hotels|Lodging|point|225585|default.png|Comments|text",
	                       "Hotels|Others|trace|225585|default.png|Comments|text",
	                       "Eateries|Restaurants|point|72987c|default.png|Comments|text",
	                       "Eateries|Others|trace|72987c|default.png|Comments|text",
	                       "Miscellaneous|Nav Aids|point|549a2a|default.png|Comments|text",
	                       "Miscellaneous|Others|trace|549a2a|default.png|Comments|text",
	                       "Public Buildings|Monuments|point|d9460|default.png|Comments|text",
	                       "Public Buildings|Churches|point|d9460|default.png|Comments|text",
	                       "Public Buildings|Temples|point|d9460|default.png|Comments|text",
	                       "Public Buildings|Shrines|point|d9460|default.png|Comments|text",
	                       "Public Buildings|Others|trace|d9460|default.png|Comments|text",
	                       "Recreation|Parks|point|1f8873|default.png|Comments|text",
	                       "Recreation|Scenic|point|1f8873|default.png|Comments|text",
	                       "Recreation|Paths|trace|1f8873|default.png|Comments|text",
	                       "Recreation|Others|trace|1f8873|default.png|Comments|text",
	                       "Shopping|Stores|point|8f71cb|default.png|Comments|text",
	                       "Shopping|Malls|point|8f71cb|default.png|Comments|text",
	                       "Shopping|Others|trace|8f71cb|default.png|Comments|text",
	                       "Traveling|Airports|point|654c74|default.png|Comments|text",
	                       "Traveling|Railway Station|point|654c74|default.png|Comments|text",
	                       "Traveling|Bus Station|point|654c74|default.png|Comments|text",
	                       "Water Places|Beaches|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Boat Launches|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Dive Sites|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Fishing Spots|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Harbors|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Marinas|point|5e7d8e|default.png|Comments|text",
	                       "Water Places|Others|trace|5e7d8e|default.png|Comments|text",
	                       "Weird Places|Others|trace|5e7d8e|default.png|Comments|text",
	                       "Weird Places|Bizarre|trace|5e7d8e|default.png|Comments|text"
                       });
        // This runs only after every record is loaded, so it sees the complete replacement list
        // rather than a partly filled one.
        updateItems();
    }
}
