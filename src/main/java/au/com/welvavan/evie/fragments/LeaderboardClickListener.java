/*
 * Unlike the achievements button, this switch has no condition: each tap moves the points page to
 * its leaderboard tab.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * Switches the points page to its leaderboard.
 */
class LeaderboardClickListener implements View.OnClickListener {

    final PointsFragment fragment;

    LeaderboardClickListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.switchTab(PointsTab.LEADERBOARD);
    }
}
