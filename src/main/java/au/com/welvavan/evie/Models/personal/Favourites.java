/*
 * Stores favourites as one string set under "items" in the "favourites" preferences. Each entry is
 * "templateId/moduleId"; for example, template 3, module 42 is "3/42".
 */
package au.com.welvavan.evie.Models.personal;

import android.content.Context;

import au.com.welvavan.evie.Models.content.ItemSource;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's favourite items, kept on the device.
 */
public class Favourites {

    private static final String PREFERENCES = "favourites";

    public static boolean isFavourite(Context context, ItemSource item) {
        return getAll(context).contains(item.getTemplateId() + "/" + item.getModuleId());
    }

    public static void setFavourite(Context context, ItemSource item, boolean favourite) {
        // The stored set is copied before editing, because a set returned by SharedPreferences
        // must not be changed in place. Adding an entry already there, or removing one that is
        // absent, leaves the set unchanged.
        Set<String> all = new HashSet<>(getAll(context));
        if (favourite) all.add(item.getTemplateId() + "/" + item.getModuleId());
        else all.remove(item.getTemplateId() + "/" + item.getModuleId());
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putStringSet("items", all).apply();
    }

    /**
     * Every favourite, as "template/module".
     */
    public static Set<String> getAll(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet("items", new HashSet<String>());
    }
}
