/*
 * Each press, whichever button it comes from, dismisses the stored prompt dialog; nothing on the
 * wayfinding page is changed by the press.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Closes the wayfinding page's not-at-the-event prompt.
 */
class EventPromptButtonListener implements DialogInterface.OnClickListener {

    final WayfindingFragment fragment;
    final MessageDialog dialog;

    EventPromptButtonListener(WayfindingFragment fragment, MessageDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
