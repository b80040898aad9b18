package au.com.welvavan.evie.fragments;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the map page's loading progress in the progress bar.
 */
class MapChromeClient extends WebChromeClient {

    final MapFragment fragment;

    MapChromeClient(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebChromeClient reports progress from 0 to 100.
        fragment.progressBar.setProgress(newProgress);
    }
}
