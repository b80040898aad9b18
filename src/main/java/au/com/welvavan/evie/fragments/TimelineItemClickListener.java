/*
 * The tapped row's tweet is stored on the fragment first, since openTweetUrl takes no argument and
 * is called right after. Items must be the adapter's JSONObjects.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * Opens the tapped tweet.
 */
class TimelineItemClickListener implements AdapterView.OnItemClickListener {

    final SocialMediaFragment fragment;

    TimelineItemClickListener(SocialMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.tweetJson = (JSONObject) parent.getItemAtPosition(position);
        fragment.openTweetUrl();
    }
}
