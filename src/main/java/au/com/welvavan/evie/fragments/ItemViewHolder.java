package au.com.welvavan.evie.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of an image log cell.
 */
class ItemViewHolder {

    final ImageLogAdapter adapter;
    /**
     * Both views start null and are filled by the caller after construction.
     */
    ImageView imageView;
    TextView descriptionView;

    ItemViewHolder(ImageLogAdapter adapter) {
        this.adapter = adapter;
    }
}
