package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps a social page's links in the web view, and shows the progress bar while a page loads.
 */
class SocialWebViewClient extends WebViewClient {

    final SocialMediaFragment fragment;

    SocialWebViewClient(SocialMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the web view follow every link itself, so links stay inside the page and no
        // browser opens.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shown at each start, so following a link shows the bar again.
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.progressBar.setVisibility(View.GONE);
    }
}
