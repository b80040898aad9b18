package au.com.welvavan.evie.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the image log's empty placeholder when its fade out ends.
 */
class FadeListener extends AnimatorListenerAdapter {

    final ImageLogFragment fragment;

    FadeListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than only faded, so the placeholder takes no space and gets no touches.
        fragment.noImagesView.setVisibility(View.GONE);
    }
}
