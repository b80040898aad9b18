package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppUtils;

import org.json.JSONObject;

/**
 * Posts the credentials to the leaderboard URL and hands the answer, or null when the fetch fails,
 * to the leaderboard page.
 */
class LeaderboardTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final LeaderboardFragment fragment;
    private final String url;

    LeaderboardTask(LeaderboardFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... credentials) {
        return AppUtils.fetchJson(url, credentials[0]);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        fragment.handleLeaderboardResponse(response);
    }
}
