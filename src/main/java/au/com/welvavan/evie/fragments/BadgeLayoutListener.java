/*
 * Waits for the badge root's layout, then passes the measured width of badge_relative_layout as
 * the size for a QrCodeLoader that fills the QR ImageView and reports through QrCodeCallback. It
 * then removes itself so the load starts once.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.crowdcomms.elements.R;

import au.com.welvavan.evie.Models.QrCodeLoader;

class BadgeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BadgeFragment fragment;

    BadgeLayoutListener(BadgeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {

        View qrCodeHolder = fragment.rootView.findViewById(R.id.badge_relative_layout);
        // This width is only valid after layout, which is why the work waits for this callback.
        int size = qrCodeHolder.getWidth();
        ImageView qrCodeView = fragment.rootView.findViewById(R.id.badge_qr_code);
        new QrCodeLoader(fragment.rootView.getContext(), qrCodeView, size, new QrCodeCallback(this))
                .execute(fragment.rootView);

        fragment.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
