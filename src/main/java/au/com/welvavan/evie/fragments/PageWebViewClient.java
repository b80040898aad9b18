package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Holds the points page busy while one of its pages loads, and hands its root view back to the
 * host when the page has finished.
 */
class PageWebViewClient extends WebViewClient {

    final PointsFragment fragment;

    PageWebViewClient(PointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Attached at every start and detached at every finish, so a reload holds the page busy
        // again.
        fragment.attachView(fragment.rootView2);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.detachView(fragment.rootView2);
    }
}
