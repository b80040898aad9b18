package au.com.welvavan.evie.Models.content;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user has done with an item: visited its page, scanned it at the venue, and the time of
 * the newest comment seen on it.
 */
public class VisitRecord {

    final String key;
    public boolean visited;
    public boolean scanned;
    public String lastCommentTime;

    VisitRecord(String key) {
        this.key = key;
    }

    /**
     * Writes all three fields under the key "template/module" in the "visits" preferences,
     * replacing the earlier record; apply() writes in the background. A null lastCommentTime
     * leaves that name out of the JSON.
     */
    public void save(Context context) {
        try {
            String json = new JSONObject().put("visited", visited).put("scanned", scanned)
                    .put("lastCommentTime", lastCommentTime).toString();
            context.getSharedPreferences(VisitRecords.PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, json).apply();
        } catch (JSONException ignored) {
        }
    }
}
