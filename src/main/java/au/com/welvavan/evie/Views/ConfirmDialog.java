/*
 * Wraps an AlertDialog builder: the setters configure it, show builds and shows a dialog, and
 * dismiss closes the last one shown.
 */
package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a yes and a no button.
 */
public class ConfirmDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessageText(String text) {
        builder.setMessage(text);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    /**
     * Setters called after show only affect a later show; each show makes a new dialog, and only
     * the newest is kept.
     */
    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        // Before any show there is nothing to close, so this does nothing.
        if (dialog != null) dialog.dismiss();
    }
}
