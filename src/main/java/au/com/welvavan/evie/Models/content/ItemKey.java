package au.com.welvavan.evie.Models.content;

import android.content.Context;

import au.com.welvavan.evie.Models.AppDatabase;

import java.util.ArrayList;

/**
 * The key of one content item: its module id within its template.
 */
public class ItemKey implements ItemSource {

    private final int moduleId;
    private final int templateId;
    /**
     * The item's children, when a page has loaded them.
     */
    public ArrayList<ItemKey> children;

    /**
     * Module id first, then template id.
     */
    public ItemKey(int moduleId, int templateId) {
        this.moduleId = moduleId;
        this.templateId = templateId;
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }

    /**
     * Whether the items of the source's template take comments.
     */
    public static boolean commentsEnabled(Context context, ItemSource source) {
        return AppDatabase.getInstance(context).isSwitchOn("comments", source.getTemplateId());
    }
}
