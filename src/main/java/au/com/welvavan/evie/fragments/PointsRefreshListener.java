/*
 * Any tab other than the leaderboard counts as achievements, so only the web view the user is
 * looking at reloads; the other stays as it was.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.refresh.RefreshSettings;

/**
 * Reloads the points page's visible tab.
 */
class PointsRefreshListener implements RefreshSettings {

    final PointsFragment fragment;

    PointsRefreshListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.currentTab == PointsTab.LEADERBOARD) {
            fragment.leaderboardWebView.reload();
        } else {
            fragment.achievementWebView.reload();
        }
    }
}
