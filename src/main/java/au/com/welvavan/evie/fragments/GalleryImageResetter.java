/*
 * Runnable that GalleryFragment.showImageFallback posts after a delay, to set the given image back
 * to the default no-data drawable.
 */
package au.com.welvavan.evie.fragments;

import android.widget.ImageView;

import com.crowdcomms.elements.R;

class GalleryImageResetter implements Runnable {

    final GalleryFragment owner;
    final ImageView image;

    GalleryImageResetter(GalleryFragment owner, ImageView image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void run() {
        image.setImageResource(R.drawable.no_data);
    }
}
