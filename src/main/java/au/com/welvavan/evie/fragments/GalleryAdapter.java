/*
 * Supplies the gallery grid with one square thumbnail cell per entry in the owning fragment's
 * media array. The adapter holds no data of its own: the count and each image URL are read from
 * the fragment's url and media fields each time they are needed. Each cell is a 110dp ImageView
 * that is cropped to fill and reused when the grid passes back a recycled view. Picasso fills the
 * cell asynchronously, starting from a blank thumbnail.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.AppUtils;

import com.crowdcomms.elements.R;

class GalleryAdapter extends BaseAdapter {

    final GalleryFragment fragment;

    GalleryAdapter(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // While no successful response has set media it is null, so the grid shows zero cells.
        return fragment.media == null ? 0 : fragment.media.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView returnedImage;
        // A new view is built only when the grid has nothing to recycle, so the size, crop and
        // grey background are set once per view.
        if (convertView == null) {
            int imageSize = AppUtils.dpToPx(110, fragment.getActivity());
            ImageView imageView = new ImageView(fragment.getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(0xffeeeeee);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
            returnedImage = imageView;
        } else {
            returnedImage = (ImageView) convertView;
        }

        // Resetting first stops a recycled cell from showing the previous position's image while
        // the new one loads.
        returnedImage.setImageResource(R.drawable.blank_thumbnail);

        try {

            // The thumbnail URL is the fragment's url, then "t_", then the entry's location. A
            // missing location or bad index throws, and the cell keeps the blank thumbnail.
            com.squareup.picasso.Picasso.get().load(fragment.url + "t_" + fragment.media.getJSONObject(position).getString("location"))
                    .placeholder(R.drawable.blank_thumbnail)
                    .into(returnedImage);

        } catch (Exception e) {

        }

        return returnedImage;
    }
}
