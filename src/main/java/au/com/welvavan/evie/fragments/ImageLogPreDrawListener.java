/*
 * Before the image log's first draw, removes itself and fits the empty-state image at factor 0.5
 * of the root's width and height. Returning true lets that draw go ahead.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.crowdcomms.elements.R;

import au.com.welvavan.evie.Models.BitmapUtils;

class ImageLogPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ImageLogFragment fragment;
    final View view;

    ImageLogPreDrawListener(ImageLogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);

        BitmapUtils.fitImage((ImageView)fragment.noImagesView.findViewById(R.id.image_log_no_images_image),
                0.5f,
                new int[]{view.getWidth(), view.getHeight()});

        return true;
    }
}
