package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The messaging page's messages reach the app as links that carry their JSON; they are handed to
 * the page, and every other link loads as usual. The loading bar goes when a page has finished.
 */
class WebMessageClient extends WebViewClient {

    static final String MESSAGE_PREFIX = "app://message?json=";

    final WebMessageFragment fragment;

    WebMessageClient(WebMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other link returns false, so the web view loads it itself.
        if (!url.startsWith(MESSAGE_PREFIX)) return false;
        // A message with a malformed escape is dropped, but the link is still reported as handled,
        // so it is never loaded.
        try {
            fragment.handleJsMessage(URLDecoder.decode(url.substring(MESSAGE_PREFIX.length()), "UTF-8"));
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.loadingBar.setVisibility(View.GONE);
    }
}
