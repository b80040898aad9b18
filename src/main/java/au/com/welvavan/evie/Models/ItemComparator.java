/*
 * Sorts item keys by comparing their field 102 text as strings. For "yyyy-MM-dd HH:mm" text,
 * string order matches time order.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.content.ItemKey;

import java.util.Comparator;

/**
 * Orders schedule items by their start (field 102); items without one go last, in module order.
 */
public class ItemComparator implements Comparator<ItemKey> {

    private final AppDatabase db;

    public ItemComparator(Context context) {
        db = AppDatabase.getInstance(context);
    }

    @Override
    public int compare(ItemKey a, ItemKey b) {
        String startA = db.getItemValue(a, 102);
        String startB = db.getItemValue(b, 102);
        // If exactly one start is empty, the empty one sorts after. For example, an empty startA
        // returns 1, so a goes after b.
        if (startA.isEmpty() != startB.isEmpty()) return startA.isEmpty() ? 1 : -1;
        int byStart = startA.compareTo(startB);
        // Equal starts, including two empty ones, fall back to module id, so no two distinct
        // modules tie.
        return byStart != 0 ? byStart : Integer.compare(a.getModuleId(), b.getModuleId());
    }
}
