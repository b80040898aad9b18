/*
 * In the background the anchor list is joined, encoded and appended to the events URL; on the main
 * thread the wayfinding page leaves its loading state and gets the events, unless the fragment has
 * lost its activity.
 */
package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fetches the events held at the anchor spaces (one per line) and hands them, or null when the
 * fetch fails, to the wayfinding page.
 */
class EventLocationTask extends AsyncTask<Void, Void, JSONArray> {

    final WayfindingFragment fragment;
    private final String anchorList;

    EventLocationTask(WayfindingFragment fragment, String anchorList) {
        this.fragment = fragment;
        this.anchorList = anchorList;
    }

    @Override
    protected JSONArray doInBackground(Void... none) {
        try {
            // Trims the list, then folds each line break and the whitespace around it into one
            // comma, so " a \n b\r\n c " becomes "a,b,c" before encoding.
            String anchors = URLEncoder.encode(anchorList.trim().replaceAll("\\s*\\r?\\n\\s*", ","), "UTF-8");
            JSONObject answer = AppUtils.fetchJson(ServerUrls.getEventsUrl() + anchors, null);
            return answer == null ? null : answer.optJSONArray("events");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONArray events) {
        if (fragment.getActivity() == null) return;
        fragment.hideLoading();
        fragment.onEventsLoaded(events);
    }
}
