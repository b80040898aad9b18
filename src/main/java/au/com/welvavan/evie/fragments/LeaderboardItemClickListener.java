/*
 * The host activity is used twice: as TemplateActivity it reports how deep this fragment sits, and
 * as ContentHost it opens the profile ID that the adapter holds for the tapped position.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.TemplateActivity;

/**
 * Opens the profile page of the tapped leaderboard row, one level deeper than the leaderboard.
 */
class LeaderboardItemClickListener implements AdapterView.OnItemClickListener {

    final LeaderboardFragment fragment;

    LeaderboardItemClickListener(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TemplateActivity host = (TemplateActivity) fragment.getActivity();
        ((ContentHost) host).openProfile(host, fragment.adapter.getProfile(position).profileId,
                host.depthOf(fragment));
    }
}
