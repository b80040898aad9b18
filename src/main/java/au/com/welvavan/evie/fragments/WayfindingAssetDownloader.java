package au.com.welvavan.evie.fragments;

import android.content.Context;

import au.com.welvavan.evie.Models.download.AssetDownloader;

/**
 * Downloads the wayfinding page's missing map images, and ends its progress when done.
 */
class WayfindingAssetDownloader extends AssetDownloader {

    final WayfindingFragment fragment;

    WayfindingAssetDownloader(WayfindingFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onDownloadsComplete() {
        // The page may have left its activity by the time the downloads end; then nothing is
        // hidden.
        if (fragment.getActivity() != null) fragment.hideLoading();
    }
}
