/*
 * Builds the dialog in code: a vertical layout with an image preview and a caption field, labelled
 * from the app database. Saving hands the fragment a new entry made from the image URI's path and
 * the typed caption; cancelling only closes the dialog.
 */
package au.com.welvavan.evie.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

/**
 * Asks for the caption of the chosen image; saving makes an entry and hands it to the image log.
 */
class ImageCaptionDialog extends AlertDialog {

    final ImageLogFragment fragment;

    ImageCaptionDialog(final ImageLogFragment fragment, Context context, int titleLabel, int hintLabel, final Uri imageUri) {
        super(context);
        this.fragment = fragment;
        AppDatabase db = AppDatabase.getInstance(context);
        setTitle(db.getString(titleLabel));
        // 16 dp of padding on the left, top and right, none at the bottom, converted to pixels for
        // this screen.
        int padding = AppUtils.dpToPx(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);
        ImageView preview = new ImageView(context);
        layout.addView(preview, new LinearLayout.LayoutParams(AppUtils.dpToPx(120, context), AppUtils.dpToPx(120, context)));
        // The preview is a 120 dp square; Picasso loads the image off the main thread, cropped to
        // a 300 by 300 pixel square.
        Picasso.get().load(imageUri).centerCrop().resize(300, 300).into(preview);
        final EditText caption = new EditText(context);
        caption.setId(R.id.caption_text);
        caption.setHint(db.getString(hintLabel));
        layout.addView(caption);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.save), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only getPath() of the URI is kept, so the entry holds a file path that the item
                // click listener later turns back into a file URI.
                fragment.addImageLog(new ImageLogEntry(fragment, imageUri.getPath(), caption.getText().toString()));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
