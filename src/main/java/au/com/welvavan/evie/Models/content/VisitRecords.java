package au.com.welvavan.evie.Models.content;

import android.content.Context;

import au.com.welvavan.evie.Models.AppDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visit records of the items, kept on the device.
 */
public class VisitRecords {

    /**
     * Shared with VisitRecord.save, so both read and write the same preferences file.
     */
    static final String PREFERENCES = "visits";

    /**
     * The item's record; a new one when there is none yet.
     */
    public static VisitRecord load(Context context, ItemSource item) {
        // The key has the same "template/module" form as Favourites, but it lives in another
        // preferences file.
        VisitRecord record = new VisitRecord(item.getTemplateId() + "/" + item.getModuleId());
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(record.key, null);
        if (json != null) {
            // Unreadable JSON is ignored and gives a record with the defaults.
            try {
                JSONObject saved = new JSONObject(json);
                // A missing name reads as false, or as null for lastCommentTime, so older records
                // still load.
                record.visited = saved.optBoolean("visited");
                record.scanned = saved.optBoolean("scanned");
                record.lastCommentTime = saved.optString("lastCommentTime", null);
            } catch (JSONException ignored) {
            }
        }
        return record;
    }

    /**
     * Whether the items of the template are scanned at the venue, and their scans tracked.
     */
    public static boolean isTrackingEnabled(Context context, int templateId) {
        return AppDatabase.getInstance(context).isSwitchOn("tracking", templateId);
    }
}
