/*
 * Two halves are joined only through the host activity. show starts the camera or the picker with
 * REQUEST_CAMERA or REQUEST_GALLERY, and the host must pass the returned code, result and intent
 * back to onActivityResult. The options are plain fields, so a setter affects the next show, and
 * allowMultiple is read when the gallery button is tapped. A successful answer ends in
 * onImageSelected, and a failed one in onCancel.
 */
package au.com.welvavan.evie.Models.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppUtils;

import com.crowdcomms.elements.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image picker: a dialog with its title that offers the camera (when allowed) and the
 * gallery. It starts the device's camera or picker, copies the image it gets into the app's
 * storage and hands that file to the callback; a cancel, or an image that can't be read, goes to
 * onCancel. The host activity hands it the camera's or picker's answer (onActivityResult).
 */
public class LoadingDialog {

    /**
     * The host tells the two answers apart by these codes; onActivityResult treats any code other
     * than REQUEST_CAMERA as a gallery answer.
     */
    public static final int REQUEST_CAMERA = 7101;
    public static final int REQUEST_GALLERY = 7102;

    private final Activity activity;
    private final ImagePickerCallback callback;
    private String title;
    /**
     * By default the dialog can be cancelled with the back key, and the camera button stays hidden
     * until setAllowCamera(true).
     */
    private boolean cancelable = true;
    private boolean allowCamera;
    private boolean allowMultiple;

    public LoadingDialog(Activity activity, ImagePickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAllowCamera(boolean allowCamera) {
        this.allowCamera = allowCamera;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable)
                .setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_GET_CONTENT with an image type lets the device choose the picking
                        // app; its answer comes back under REQUEST_GALLERY.
                        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple), REQUEST_GALLERY);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                });
        if (allowCamera) {
            builder.setNeutralButton(R.string.camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without an output address, ACTION_IMAGE_CAPTURE returns a small bitmap in
                    // the result's "data" extra, which onActivityResult reads.
                    activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                }
            });
        }
        builder.show();
    }

    /**
     * The camera's or picker's answer: a photo comes as a bitmap, a picked image as an address.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name is image_ followed by the current time in milliseconds, so successive images
        // get separate files; it is made before the result is checked.
        File file = new File(AppUtils.getStorageDir(activity), "image_" + System.currentTimeMillis() + ".png");
        try {
            // A cancelled or empty answer becomes an exception, so it reaches onCancel through the
            // same catch.
            if (resultCode != Activity.RESULT_OK || data == null) throw new IOException("no image");
            if (requestCode == REQUEST_CAMERA) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                // The bitmap goes out before it is written, so a camera answer reaches
                // onBitmapReceived and then onImageSelected.
                callback.onBitmapReceived(photo);
                try (OutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality of 100 has no effect; this writes the photo
                    // into the new file.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                // The picked image's address is opened through the content resolver, and its bytes
                // are copied unchanged into the file.
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
            callback.onImageSelected(Uri.fromFile(file));
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a missing extra or address ends in onCancel
            // instead of a crash.
            AppConstants.log("No image: " + e.getMessage());
            callback.onCancel();
        }
    }
}
