package au.com.welvavan.evie.Core.layout;

import android.view.View;

import au.com.welvavan.evie.Views.BadgeView;

/**
 * Shows the comment badge once its count is set, unless the count is 0.
 */
class BadgeUpdateRunnable implements Runnable {

    final BaseLayoutFragment fragment;
    final BadgeView badge;

    BadgeUpdateRunnable(BaseLayoutFragment fragment, BadgeView badge) {
        this.fragment = fragment;
        this.badge = badge;
    }

    @Override
    public void run() {
        // Only the exact text "0" hides the badge; empty text leaves it visible.
        badge.setVisibility("0".contentEquals(badge.getText()) ? View.GONE : View.VISIBLE);
    }
}
