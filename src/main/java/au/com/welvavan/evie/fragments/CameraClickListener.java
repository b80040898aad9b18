package au.com.welvavan.evie.fragments;

import android.view.View;

/**
 * Opens the image picker for a new entry of the image log.
 */
class CameraClickListener implements View.OnClickListener {

    final ImageLogFragment fragment;

    CameraClickListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a new entry rather than an edit of a long-pressed one.
        fragment.pendingEditIndex = -1;
        fragment.showDialog(new PickerRequest(fragment));
    }
}
