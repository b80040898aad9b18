package au.com.welvavan.evie.fragments;

import android.view.ViewTreeObserver;

/**
 * Places the points page's tab indicator once the tab buttons have a width.
 */
class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PointsFragment fragment;

    IndicatorLayoutListener(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Before layout the width is 0. Wait until it is set, then stop listening so the indicator
        // is placed once.
        if (fragment.achievementButtonHolder.getWidth() == 0) return;
        fragment.achievementButtonHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fragment.moveIndicator();
    }
}
