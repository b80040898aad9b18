package au.com.welvavan.evie.Models;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts a JSON request to a server address in the background; the answer, or null when the post
 * fails, goes to onPostExecute.
 */
public abstract class JsonPostTask extends AsyncTask<JSONObject, Void, JSONObject> {

    private final String url;

    protected JsonPostTask(String url) {
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... request) {
        // Only the first request is posted, so execute must be given at least one.
        return AppUtils.fetchJson(url, request[0]);
    }
}
