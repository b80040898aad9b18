package au.com.welvavan.evie.Core.layout;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppUtils;

import org.json.JSONObject;

/**
 * Posts the status request of a content page and hands the answer to the page.
 */
class InteractiveStatusTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final BaseLayoutFragment fragment;
    private final String url;

    InteractiveStatusTask(BaseLayoutFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... request) {
        return AppUtils.fetchJson(url, request[0]);
    }

    @Override
    protected void onPostExecute(JSONObject status) {
        if (status != null && fragment.getActivity() != null) fragment.handleStatus(status);
    }
}
