package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;

/**
 * Ends the badge page's busy hold once its QR code has been drawn.
 */
public class QrCodeCallback {

    final BadgeLayoutListener listener;

    QrCodeCallback(BadgeLayoutListener listener) {
        this.listener = listener;
    }

    public void onQrCodeLoaded(Bitmap bitmap) {
        // The bitmap is unused; only the end of loading matters here.
        listener.fragment.removeFromHost();
    }
}
