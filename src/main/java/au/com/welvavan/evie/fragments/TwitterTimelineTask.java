/*
 * In the background the encoded share text is appended to the search URL and each entry of the
 * answer's "statuses" array is collected; on the main thread the progress bar hides and the list
 * feeds a new adapter.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Reads the tweets holding the share text from the Twitter search and fills the timeline list
 * with them.
 */
class TwitterTimelineTask extends AsyncTask<Void, Void, ArrayList<JSONObject>> {

    final SocialMediaFragment fragment;
    private final Context context;
    private final String shareText;

    TwitterTimelineTask(SocialMediaFragment fragment, Context context, String shareText) {
        this.fragment = fragment;
        this.context = context;
        this.shareText = shareText;
    }

    @Override
    protected ArrayList<JSONObject> doInBackground(Void... none) {
        ArrayList<JSONObject> tweets = new ArrayList<>();
        try {
            JSONObject answer = AppUtils.fetchJson(ServerUrls.getTwitterSearchUrl()
                    + URLEncoder.encode(shareText, "UTF-8"), null);
            // No answer gives an empty array, and an answer without "statuses" gives null; the
            // loop's null check covers the second, so both end with no tweets.
            JSONArray statuses = answer == null ? new JSONArray() : answer.optJSONArray("statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                tweets.add(statuses.getJSONObject(i));
            }
        } catch (UnsupportedEncodingException | org.json.JSONException ignored) {
        }
        // Any failure returns the tweets read so far, possibly none, never null.
        return tweets;
    }

    @Override
    protected void onPostExecute(ArrayList<JSONObject> tweets) {
        fragment.progressBar.setVisibility(View.GONE);
        View list = fragment.contentHolder.getChildAt(0);
        // Only a ListView as the holder's first child gets the adapter; otherwise the tweets are
        // dropped.
        if (list instanceof ListView) {
            ((ListView) list).setAdapter(new TimelineAdapter(context, tweets));
        }
    }
}
