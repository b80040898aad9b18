package au.com.welvavan.evie.Core;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.ItemSource;
import au.com.welvavan.evie.fragments.BadgeFragment;
import au.com.welvavan.evie.fragments.LicenceFragment;

/**
 * Opens the page of a content item: the template picks the page class.
 */
public class LayoutBuilder {

    public static final int TEMPLATE_BADGE = 261;
    public static final int TEMPLATE_LICENCE = 262;

    /**
     * Shows the page of the item at navDepth + 1. Templates without a page of their own open
     * nothing yet.
     */
    public static void navigate(Activity activity, TemplateActivity host, int templateId, int moduleId,
                                Object arg, ItemSource parent, int navDepth, int viewIndex) {
        Fragment page;
        switch (templateId) {
            case TEMPLATE_BADGE:
                BadgeFragment badge = new BadgeFragment();
                badge.setItemIndex(moduleId);
                page = badge;
                break;
            case TEMPLATE_LICENCE:
                page = new LicenceFragment();
                break;
            default:
                return;
        }
        host.showPage(page, navDepth, true);
    }
}
