/*
 * Reuses the platform's two-line list row: the first line gets the user's name and handle, the
 * second the tweet's text.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;

/**
 * The rows of the tweet timeline: the author and the tweet's text.
 */
class TimelineAdapter extends ArrayAdapter<JSONObject> {

    TimelineAdapter(Context context, List<JSONObject> tweets) {
        // The text1 ID tells ArrayAdapter where to put each item's toString, which getView then
        // overwrites.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, tweets);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        JSONObject tweet = getItem(position);
        // A tweet without a "user" object shows an empty first line; missing fields show as empty
        // strings.
        JSONObject user = tweet.optJSONObject("user");
        ((TextView) row.findViewById(android.R.id.text1)).setText(user == null ? ""
                : user.optString("name") + " @" + user.optString("screen_name"));
        ((TextView) row.findViewById(android.R.id.text2)).setText(tweet.optString("text"));
        return row;
    }
}
