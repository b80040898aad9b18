package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppUtils;

import org.json.JSONObject;

/**
 * Posts the credentials to the gallery URL and hands the answer, or null when the fetch fails, to
 * the gallery page.
 */
class GalleryMediaTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final GalleryFragment fragment;
    private final String url;

    GalleryMediaTask(GalleryFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... credentials) {
        return AppUtils.fetchJson(url, credentials[0]);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        fragment.setLoadingState(false);
        fragment.handleMediaResponse(response);
    }
}
