package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * Switches the points page to its achievements, when the content has achievements.
 */
class AchievementClickListener implements View.OnClickListener {

    final PointsFragment fragment;
    final int achievementCount;

    AchievementClickListener(PointsFragment fragment, int achievementCount) {
        this.fragment = fragment;
        this.achievementCount = achievementCount;
    }

    @Override
    public void onClick(View v) {
        // With no achievements the tap does nothing, and the page stays on its current tab.
        if (achievementCount > 0) fragment.switchTab(PointsTab.ACHIEVEMENTS);
    }
}
