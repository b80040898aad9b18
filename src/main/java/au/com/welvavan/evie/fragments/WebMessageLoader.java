package au.com.welvavan.evie.fragments;

/**
 * Loads the messaging page into the web view.
 */
class WebMessageLoader implements Runnable {

    final WebMessageFragment fragment;

    WebMessageLoader(WebMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing once the page has left its activity, as it may have when this runs later.
        if (fragment.getActivity() == null) return;
        fragment.webView.loadUrl(fragment.buildUrl());
    }
}
