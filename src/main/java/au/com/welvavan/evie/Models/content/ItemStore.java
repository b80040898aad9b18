package au.com.welvavan.evie.Models.content;

import android.content.Context;
import android.database.Cursor;

import au.com.welvavan.evie.Models.AppDatabase;

import java.util.ArrayList;

/**
 * Queries of the content items.
 */
public class ItemStore {

    /**
     * The items of a template, by module id.
     */
    public static ArrayList<ItemKey> getItems(Context context, int templateId) {
        return query(context, "SELECT module, template FROM items WHERE template = ? ORDER BY module",
                String.valueOf(templateId));
    }

    static ArrayList<ItemKey> query(Context context, String sql, String... args) {
        ArrayList<ItemKey> items = new ArrayList<>();
        Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                items.add(new ItemKey(cursor.getInt(0), cursor.getInt(1)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
