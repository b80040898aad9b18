/*
 * The tapped position indexes the fragment's media array; that entry's "location", joined to the
 * fragment's base URL, is shown by the host activity.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.layout.ContentHost;

import org.json.JSONException;

/**
 * Shows the full image of the tapped gallery item.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryFragment fragment;

    GalleryItemClickListener(GalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // An entry without "location", or a position past the array's end, throws
            // JSONException and the tap is ignored.
            String location = fragment.media.getJSONObject(position).getString("location");
            ((ContentHost) fragment.getActivity()).viewImage(fragment.url + location);
        } catch (JSONException ignored) {
        }
    }
}
