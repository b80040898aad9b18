/*
 * Builds one request from the stored favourites on the calling thread, then sends it from the
 * shared AsyncTask thread pool; the server's answer is not read.
 */
package au.com.welvavan.evie.Models.sync;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.personal.Favourites;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's favourites to the server in the background.
 */
public class SyncManager {

    public static void requestSync(Context context) {
        try {
            JSONArray favourites = new JSONArray();
            for (String item : Favourites.getAll(context)) {
                // Each "template/module" entry is split into numbers, so "3/42" becomes
                // {"templateId":3,"moduleId":42}.
                String[] key = item.split("/");
                favourites.put(new JSONObject().put("templateId", Integer.parseInt(key[0]))
                        .put("moduleId", Integer.parseInt(key[1])));
            }
            // The favourites are added to the common request body built by AppDatabase.
            final JSONObject request = AppDatabase.createRequestJson(context).put("favourites", favourites);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    AppUtils.fetchJson(ServerUrls.getFavouritesUrl(), request);
                }
            });
        } catch (JSONException e) {
            // On a JSON error the request is only logged and nothing is sent.
            AppConstants.logError(e.getMessage());
        }
    }
}
