package au.com.welvavan.evie.Models.media;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Gets the image that the user chose in the image picker.
 */
public interface ImagePickerCallback {

    /**
     * The chosen image, as a file in the app's storage.
     */
    void onImageSelected(Uri imageUri);

    /**
     * Given the camera's photo, before onImageSelected gets the saved file.
     */
    void onBitmapReceived(Bitmap bitmap);

    void onCancel();
}
