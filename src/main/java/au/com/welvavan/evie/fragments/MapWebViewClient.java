package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each link of the map page to the map, and hides the progress bar when a page has finished.
 */
class MapWebViewClient extends WebViewClient {

    final MapFragment fragment;

    MapWebViewClient(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The map decides: true stops the web view from loading the link itself.
        return fragment.handleLink(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bar is hidden on every finished page, including pages opened from links.
        fragment.progressBar.setVisibility(View.GONE);
    }
}
