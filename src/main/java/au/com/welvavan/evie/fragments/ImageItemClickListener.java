/*
 * Takes the entry from the adapter at the tapped position, builds a file URI from its stored path
 * and asks the host activity, cast to ContentHost, to view it.
 */
package au.com.welvavan.evie.fragments;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import au.com.welvavan.evie.Core.layout.ContentHost;

import java.io.File;

/**
 * Shows the tapped entry's image over the whole screen.
 */
class ImageItemClickListener implements AdapterView.OnItemClickListener {

    final ImageLogFragment fragment;

    ImageItemClickListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the list's adapter holding ImageLogEntry items.
        ImageLogEntry entry = (ImageLogEntry) parent.getItemAtPosition(position);
        ((ContentHost) fragment.getActivity()).viewImage(Uri.fromFile(new File(entry.getAddress())).toString());
    }
}
