package au.com.welvavan.evie.Models.refresh;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * The refresh control over a web view: a tap on the refresh button reloads the web view's page
 * (when there is one) and tells the listener (when there is one).
 */
public class RefreshSettingsHelper implements View.OnClickListener {

    private final WebView webView;
    private final RefreshSettings listener;

    /**
     * Replaces any click listener already set on refreshButton.
     */
    public RefreshSettingsHelper(Context context, WebView webView, View refreshButton, RefreshSettings listener) {
        this.webView = webView;
        this.listener = listener;
        refreshButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The page reload is started before the listener is told.
        if (webView != null) webView.reload();
        if (listener != null) listener.onRefresh();
    }
}
