/*
 * The image to flash is fixed when the listener is made; the tapped view is not passed on, so any
 * view can carry this listener.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.ImageView;

/**
 * Flashes the gallery's empty-state image when it is tapped.
 */
class NoDataClickListener implements View.OnClickListener {

    final GalleryFragment fragment;
    final ImageView image;

    NoDataClickListener(GalleryFragment fragment, ImageView image) {
        this.fragment = fragment;
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        fragment.showImageFallback(image);
    }
}
