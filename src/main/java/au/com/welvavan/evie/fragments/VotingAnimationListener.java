package au.com.welvavan.evie.fragments;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Shows both sides of the voting panel while they slide, and gives the panel its final state when
 * the toggle ends.
 */
class VotingAnimationListener extends AnimatorListenerAdapter {

    final VotingFragment fragment;

    VotingAnimationListener(VotingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // All three are shown at the start, whatever their earlier state, so both sides are
        // visible while they slide.
        fragment.scrollView.setVisibility(View.VISIBLE);
        fragment.skipButton.setVisibility(View.VISIBLE);
        fragment.messageHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The final state follows expanded as it stands when the toggle ends.
        fragment.setPanelVisible(fragment.expanded);
    }
}
