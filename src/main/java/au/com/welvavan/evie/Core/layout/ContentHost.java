package au.com.welvavan.evie.Core.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.media.ImagePickerCallback;
import au.com.welvavan.evie.Models.media.LoadingDialog;
import au.com.welvavan.evie.Views.QrResultListener;

/**
 * The activity that shows the app's pages. Pages reach it by casting their activity.
 */
public interface ContentHost {

    /**
     * Puts a busy hold on a page view while its content is being built.
     */
    void attachContentView(ViewGroup view);

    /**
     * Ends the busy hold that attachContentView put on the view.
     */
    void detachContentView(ViewGroup view);

    /**
     * Shows that the page view is loading, until hideLoading.
     */
    void showLoading(ViewGroup view);

    /**
     * Ends showLoading(view) for that same view.
     */
    void hideLoading(ViewGroup view);

    /**
     * Shows one image over the whole screen; a tap closes it.
     */
    void viewImage(String url);

    /**
     * Opens the profile page of a profile at depth + 1.
     */
    void openProfile(Context context, String profileId, int depth);

    /**
     * Shows the page at depth + 1; the pages deeper than that are closed.
     */
    void pushFragment(Fragment fragment, int depth, boolean animate);

    /**
     * Shows a loading message over the screen until hideLoading().
     */
    void showLoading(String message, boolean cancelable);

    /**
     * Ends showLoading(message, cancelable) and also showProgress(message).
     */
    void hideLoading();

    /**
     * Shows the progress of a longer task until hideLoading().
     */
    void showProgress(String message);

    /**
     * Starts the device's QR code scanner; the listener gets the text of the scanned code.
     */
    void startQrScan(QrResultListener listener);

    /**
     * Makes the image picker that hands the chosen image to the callback.
     */
    LoadingDialog createImagePicker(ImagePickerCallback callback);
}
