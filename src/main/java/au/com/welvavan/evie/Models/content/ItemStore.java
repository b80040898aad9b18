package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppDatabase;

import java.util.ArrayList;

/**
 * Queries of the content items and how they hang together: every item has a parent item (none
 * for the top ones).
 */
public class ItemStore {

    /**
     * The items of a template, by module id.
     */
    public static ArrayList<ItemKey> getItems(Context context, int templateId) {
        // Ordered by module id. The layer queries below keep stored (rowid) order instead.
        return query(context, "SELECT module, template FROM items WHERE template = ? ORDER BY module",
                String.valueOf(templateId));
    }

    /**
     * The items directly under an item, of every template.
     */
    public static ArrayList<ItemKey> getLayerItems(Context context, int templateId, int moduleId) {
        return query(context, "SELECT module, template FROM items WHERE parent_template = ? AND parent_module = ?"
                + " ORDER BY rowid", String.valueOf(templateId), String.valueOf(moduleId));
    }

    /**
     * The items of the child template directly under an item.
     */
    public static ArrayList<ItemKey> getChildItems(Context context, int templateId, int moduleId, int childTemplateId) {
        return query(context, "SELECT module, template FROM items WHERE parent_template = ? AND parent_module = ?"
                + " AND template = ? ORDER BY rowid", String.valueOf(templateId), String.valueOf(moduleId),
                String.valueOf(childTemplateId));
    }

    /**
     * The children of the child template under an item that match any of the filter options.
     */
    public static ArrayList<ItemKey> getFilteredItems(Context context, int childTemplateId, int templateId, int moduleId,
                                                      ArrayList<FilterOption> options) {
        AppDatabase db = AppDatabase.getInstance(context);
        ArrayList<ItemKey> matching = new ArrayList<>();
        // The break adds an item once, however many options it matches. No options gives an empty
        // list.
        for (ItemKey child : getChildItems(context, templateId, moduleId, childTemplateId)) {
            for (FilterOption option : options) {
                if (option.matches(db, child)) {
                    matching.add(child);
                    break;
                }
            }
        }
        return matching;
    }

    /**
     * The items that a field of an item names: the field holds module ids, separated by ",", of
     * items of the template with the field's number.
     */
    public static ArrayList<ItemKey> getSubItems(Context context, int templateId, int moduleId, int field) {
        ArrayList<ItemKey> items = new ArrayList<>();
        // "12, ,x,15" gives items 12 and 15: blanks and non-numbers are skipped.
        for (String id : AppDatabase.getInstance(context).getValue(templateId, moduleId, field).split(",")) {
            if (TextUtils.isEmpty(id.trim())) continue;
            try {
                // The field's number is used as the items' template id.
                ItemKey item = new ItemKey(Integer.parseInt(id.trim()), field);
                // Ids with no stored item are dropped.
                if (!getItemsAt(context, item).isEmpty()) items.add(item);
            } catch (NumberFormatException ignored) {
            }
        }
        return items;
    }

    /**
     * Every item of the template anywhere below an item.
     */
    public static ArrayList<ItemKey> getAllItems(Context context, int templateId, int moduleId, int itemTemplateId) {
        ArrayList<ItemKey> found = new ArrayList<>();
        // Depth-first: each child comes before its descendants. Parent links must not form a
        // cycle, or this recursion never ends.
        for (ItemKey child : getLayerItems(context, templateId, moduleId)) {
            if (child.getTemplateId() == itemTemplateId) found.add(child);
            found.addAll(getAllItems(context, child.getTemplateId(), child.getModuleId(), itemTemplateId));
        }
        return found;
    }

    /**
     * The item's parent, or null for a top item or an unknown one.
     */
    public static ItemKey getParent(Context context, int templateId, int moduleId) {
        // Rows with parent_template 0 or below count as top items. Columns are read as module,
        // then template, to fit query.
        ArrayList<ItemKey> parent = query(context, "SELECT parent_module, parent_template FROM items WHERE template = ?"
                + " AND module = ? AND parent_template > 0", String.valueOf(templateId), String.valueOf(moduleId));
        return parent.isEmpty() ? null : parent.get(0);
    }

    /**
     * The image of the module that the item belongs to: its top item's first image.
     */
    public static String getModuleImage(Context context, int templateId, int moduleId) {
        ItemKey top = new ItemKey(moduleId, templateId);
        // Climbs until getParent gives null. An unknown item stays itself.
        for (ItemKey up = top; up != null; up = getParent(context, up.getTemplateId(), up.getModuleId())) top = up;
        // Image number 1 of the top item.
        return AppDatabase.getInstance(context).getImagePath(top.getTemplateId(), top.getModuleId(), 1);
    }

    private static ArrayList<ItemKey> getItemsAt(Context context, ItemKey item) {
        return query(context, "SELECT module, template FROM items WHERE template = ? AND module = ?",
                String.valueOf(item.getTemplateId()), String.valueOf(item.getModuleId()));
    }

    /**
     * Every query must select module first and template second. Arguments are bound as text.
     */
    static ArrayList<ItemKey> query(Context context, String sql, String... args) {
        ArrayList<ItemKey> items = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                items.add(new ItemKey(cursor.getInt(0), cursor.getInt(1)));
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return items;
    }
}
