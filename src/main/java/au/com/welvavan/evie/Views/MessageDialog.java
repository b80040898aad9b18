package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a text and a confirm button.
 */
public class MessageDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private boolean singleButton;

    public MessageDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setBodyText(String text) {
        builder.setMessage(text);
    }

    /**
     * The confirm button is the only one; otherwise the dialog has a Cancel button too.
     */
    public void setSingleButton() {
        // Must be called before show, because the Cancel button is added at show.
        singleButton = true;
    }

    public void setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void show() {
        // Cancel has no listener, so it only closes the dialog.
        if (!singleButton) builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.show();
    }

    public void dismiss() {
        // Does nothing before show.
        if (dialog != null) dialog.dismiss();
    }
}
