package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONObject;

/**
 * Posts the credentials to the leaderboard URL and hands the answer, or null when the fetch fails,
 * to the leaderboard page.
 */
class LeaderboardTask extends JsonPostTask {

    final LeaderboardFragment fragment;

    LeaderboardTask(LeaderboardFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A failed fetch passes null on, so the handler must accept null.
        fragment.handleLeaderboardResponse(response);
    }
}
