package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemStore;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the sponsor banner of a page. Banners are items of template 6; field 133 lists the
 * templates whose pages show it (separated by ","), or is empty for every page. The pages of a
 * template share out its banners by module id.
 */
public class BannerPicker {

    /**
     * The banner's module id, or 0 when no banner goes on the page.
     */
    public static int pickBanner(Context context, int templateId, int moduleId) {
        AppDatabase db = AppDatabase.getInstance(context);
        ArrayList<ItemKey> candidates = new ArrayList<>();
        for (ItemKey banner : ItemStore.getItems(context, 6)) {
            // Spaces are removed, so a list written as "3, 7" still matches template 7.
            String pages = db.getItemValue(banner, 133).replace(" ", "");
            if (pages.isEmpty() || Arrays.asList(pages.split(",")).contains(String.valueOf(templateId))) {
                candidates.add(banner);
            }
        }
        // Math.abs keeps the index non-negative for negative module ids. With 3 candidates, module
        // 7 gets index 1, so every page of the template keeps the same banner.
        return candidates.isEmpty() ? 0 : candidates.get(Math.abs(moduleId) % candidates.size()).getModuleId();
    }
}
