/*
 * Sends a click record for one item to the server without blocking the caller. The request JSON is
 * built on the calling thread, and the post runs on the shared AsyncTask thread pool.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a click on an item (a sponsor banner) on the server, in the background.
 */
public class ClickTracker {

    public static void trackClick(Context context, int templateId, int moduleId) {
        try {
            final JSONObject request = AppDatabase.createRequestJson(context).put("templateId", templateId)
                    .put("moduleId", moduleId);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The server's answer is dropped, and nothing reports back to the caller.
                    AppUtils.fetchJson(ServerUrls.getClickUrl(), request);
                }
            });
        } catch (JSONException e) {
            // A failure to build the request is only logged, and nothing is sent.
            AppConstants.logError(e.getMessage());
        }
    }
}
