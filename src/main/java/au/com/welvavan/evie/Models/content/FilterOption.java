package au.com.welvavan.evie.Models.content;

import au.com.welvavan.evie.Models.AppDatabase;

/**
 * A choice of the content filter: the items whose field holds the value, alone or in a list
 * separated by ",".
 */
public class FilterOption {

    public final int field;
    public final String value;

    public FilterOption(int field, String value) {
        this.field = field;
        this.value = value;
    }

    /**
     * Exact, case-sensitive match per entry after trimming: value "b" matches "a, b" but not "ab".
     */
    boolean matches(AppDatabase db, ItemSource item) {
        for (String entry : db.getItemValue(item, field).split(",")) {
            if (entry.trim().equals(value)) return true;
        }
        return false;
    }
}
