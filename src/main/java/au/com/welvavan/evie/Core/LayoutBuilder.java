package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.Page.DetailPageFragment;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemSource;
import au.com.welvavan.evie.fragments.BadgeFragment;
import au.com.welvavan.evie.fragments.GalleryFragment;
import au.com.welvavan.evie.fragments.ImageLogFragment;
import au.com.welvavan.evie.fragments.LeaderboardFragment;
import au.com.welvavan.evie.fragments.LicenceFragment;
import au.com.welvavan.evie.fragments.MapFragment;
import au.com.welvavan.evie.fragments.PointsFragment;
import au.com.welvavan.evie.fragments.SocialMediaFragment;
import au.com.welvavan.evie.fragments.VotingFragment;
import au.com.welvavan.evie.fragments.WayfindingFragment;
import au.com.welvavan.evie.fragments.WebMessageFragment;

/**
 * Opens the page of a content item: the template picks the page class.
 */
public class LayoutBuilder {

    public static final int TEMPLATE_BADGE = 261;
    public static final int TEMPLATE_LICENCE = 262;
    public static final int TEMPLATE_GALLERY = 221;
    public static final int TEMPLATE_LEADERBOARD = 263;
    /**
     * A messaging page; its item gives the action (field 11) and the topic (field 12).
     */
    public static final int TEMPLATE_MESSAGING = 264;
    /**
     * An interactive (voting) session: its item gives the name (field 1), the session id (field 11)
     * and the link of a session held elsewhere (field 12).
     */
    public static final int TEMPLATE_VOTING = 201;
    /**
     * The social media page; the module is the language of its values.
     */
    public static final int TEMPLATE_SOCIAL_MEDIA = 135;
    /**
     * The map: of the location item handed to navigate (or the target of its arguments), else the
     * page at the map item's URL (field 11) with its title (field 1).
     */
    public static final int TEMPLATE_MAP = 96;
    public static final int TEMPLATE_POINTS = 266;
    /**
     * Wayfinding; a text handed to navigate is the code of the start space.
     */
    public static final int TEMPLATE_WAYFINDING = 160;
    public static final int TEMPLATE_IMAGE_LOG = 267;

    /**
     * The template of the content pages that show a single item.
     */
    public static final int TEMPLATE_DEFAULT = 0;

    /**
     * Kept as the application context so that no activity is held. Set by getTemplate and
     * navigate, and read by defaultTemplate.
     */
    private static Context context;

    /**
     * The page configuration of a template in the content data, or null when there is none.
     */
    public static PageConfig getTemplate(Context context, int templateId) {
        // Stored so that a later defaultTemplate call can query without a context of its own.
        LayoutBuilder.context = context.getApplicationContext();
        Cursor cursor = AppDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT child_template,"
                + " header_type, show_banner, notes_mode, favourites_mode FROM templates WHERE id = ?",
                new String[]{String.valueOf(templateId)});
        // Built before the lookup, but only returned when the template row exists.
        PageConfig config = new PageConfig();
        try {
            // No template row means null, and its rows are never read.
            if (!cursor.moveToFirst()) return null;
            config.id = templateId;
            config.childTemplateId = cursor.getInt(0);
            config.headerType = cursor.getInt(1);
            // Any non-zero value turns the banner on.
            config.showBanner = cursor.getInt(2) != 0;
            config.notesMode = cursor.getInt(3);
            config.favouritesMode = cursor.getInt(4);
        } finally {
            cursor.close();
        }
        // Rows come in position order. Section "subheader" goes to subheaderRows and every other
        // section goes to rows.
        Cursor rows = AppDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT section, type, style,"
                + " value FROM rows WHERE template = ? ORDER BY position", new String[]{String.valueOf(templateId)});
        try {
            while (rows.moveToNext()) {
                RowConfig row = new RowConfig(rows.getInt(1), rows.getInt(2), rows.getInt(3));
                (rows.getString(0).equals("subheader") ? config.subheaderRows : config.rows).add(row);
            }
        } finally {
            rows.close();
        }
        return config;
    }

    /**
     * The configuration of a detail page for a single item: the content's template 0.
     */
    public static PageConfig defaultTemplate() {
        // Needs getTemplate or navigate to have run first, because only they set the stored
        // context.
        return getTemplate(context, TEMPLATE_DEFAULT);
    }

    /**
     * Shows the page of the item at navDepth + 1. Templates without a page of their own open a
     * content page of their template in the content data (none when it has no such template).
     */
    public static void navigate(Activity activity, TemplateActivity host, int templateId, int moduleId,
                                Object arg, ItemSource parent, int navDepth, int viewIndex) {
        // Reset on every call, so defaultTemplate then uses this activity's application context.
        context = activity.getApplicationContext();
        Fragment page;
        switch (templateId) {
            case TEMPLATE_BADGE:
                BadgeFragment badge = new BadgeFragment();
                // The badge page takes the module id as its item index.
                badge.setItemIndex(moduleId);
                page = badge;
                break;
            case TEMPLATE_LICENCE:
                page = new LicenceFragment();
                break;
            case TEMPLATE_GALLERY:
                GalleryFragment gallery = new GalleryFragment();
                gallery.setPageId(moduleId);
                page = gallery;
                break;
            case TEMPLATE_LEADERBOARD:
                page = new LeaderboardFragment();
                break;
            case TEMPLATE_MESSAGING:
                AppDatabase db = AppDatabase.getInstance(activity);
                WebMessageFragment messaging = new WebMessageFragment();
                // The topic comes from field 12 and the action from field 11, in that argument
                // order.
                messaging.setTopicAndAction(db.getValue(templateId, moduleId, 12), db.getValue(templateId, moduleId, 11));
                messaging.setDepth(navDepth + 1);
                page = messaging;
                break;
            case TEMPLATE_VOTING:
                VotingFragment voting = new VotingFragment();
                AppDatabase values = AppDatabase.getInstance(activity);
                // The session id comes from field 11 and the name from field 1.
                voting.setSession(values.getValue(templateId, moduleId, 11), values.getValue(templateId, moduleId, 1));
                page = voting;
                break;
            case TEMPLATE_SOCIAL_MEDIA:
                SocialMediaFragment social = new SocialMediaFragment();
                social.setLanguageId(moduleId);
                page = social;
                break;
            case TEMPLATE_MAP:
                MapFragment map = new MapFragment();
                map.setVenueId(moduleId);
                // Precedence: an ItemKey argument, then the target of LayoutArguments, then the
                // map item's own title and URL.
                if (arg instanceof ItemKey) {
                    map.setMapLocation((ItemKey) arg);
                } else if (arg instanceof LayoutArguments && ((LayoutArguments) arg).navigation.target != null) {
                    ItemRef target = ((LayoutArguments) arg).navigation.target;
                    // ItemKey takes the module first, so the two ids are swapped here on purpose.
                    map.setMapLocation(new ItemKey(target.moduleId, target.templateId));
                } else {
                    AppDatabase mapItem = AppDatabase.getInstance(activity);
                    String title = mapItem.getValue(templateId, moduleId, 1);
                    String url = mapItem.getValue(templateId, moduleId, 11);
                    // Empty fields are passed as null. title.isEmpty() needs getValue to return
                    // non-null strings.
                    map.setMapSource(title.isEmpty() ? null : title, url.isEmpty() ? null : url);
                }
                page = map;
                break;
            case TEMPLATE_POINTS:
                page = new PointsFragment();
                break;
            case TEMPLATE_WAYFINDING:
                WayfindingFragment wayfinding = new WayfindingFragment();
                wayfinding.setModuleId(moduleId);
                // Only a String argument names the start space; any other argument is ignored.
                if (arg instanceof String) wayfinding.setStartName((String) arg);
                page = wayfinding;
                break;
            case TEMPLATE_IMAGE_LOG:
                ImageLogFragment imageLog = new ImageLogFragment();
                // The image log gets a config holding only the template id; nothing is read from
                // the templates table.
                PageConfig config = new PageConfig();
                config.id = templateId;
                imageLog.setPageConfig(config, moduleId);
                page = imageLog;
                break;
            default:
                PageConfig contentTemplate = getTemplate(activity, templateId);
                // A template with no row in the content data opens nothing, and the host is not
                // called.
                if (contentTemplate == null) return;
                DetailPageFragment content = new DetailPageFragment();
                content.configure(contentTemplate, moduleId, parent);
                content.setNavDepth(navDepth + 1);
                content.viewIndex = viewIndex;
                // Only LayoutArguments are applied; an ItemKey or String argument has no effect on
                // a content page.
                if (arg instanceof LayoutArguments) content.applyLayoutArguments(arg);
                page = content;
        }
        // Every case except the early return above reaches here with the page it built.
        host.showPage(page, navDepth, true);
    }
}
