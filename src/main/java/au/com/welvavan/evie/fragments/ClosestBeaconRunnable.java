package au.com.welvavan.evie.fragments;

import org.json.JSONObject;

/**
 * Tells the map page the space of the closest beacon by calling the page's own script function
 * showClosest(space).
 */
class ClosestBeaconRunnable implements Runnable {

    final MapFragment fragment;
    private String space;

    ClosestBeaconRunnable(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns this, so the space can be set in the same expression that posts it.
     */
    ClosestBeaconRunnable forSpace(String space) {
        this.space = space;
        return this;
    }

    @Override
    public void run() {
        // The view may be gone after the page closes, and then the call is dropped.
        if (fragment.webView == null) return;
        // quote turns the space into a script string, and the guard skips pages without the
        // function.
        fragment.webView.loadUrl("javascript:if(window.showClosest){showClosest(" + JSONObject.quote(space) + ");}");
    }
}
