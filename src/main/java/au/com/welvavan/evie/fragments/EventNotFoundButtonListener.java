/*
 * Dismisses the dialog held since construction, not the interface handed to onClick, so the same
 * call closes it whichever button was pressed.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;

import au.com.welvavan.evie.Views.MessageDialog;

/**
 * Closes the wayfinding page's event-not-found dialog.
 */
class EventNotFoundButtonListener implements DialogInterface.OnClickListener {

    final WayfindingFragment fragment;
    final MessageDialog dialog;

    EventNotFoundButtonListener(WayfindingFragment fragment, MessageDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
