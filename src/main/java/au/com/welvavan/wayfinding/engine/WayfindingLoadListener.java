package au.com.welvavan.wayfinding.engine;

/**
 * Told when the wayfinding data has loaded (true) or could not be loaded (false).
 */
public interface WayfindingLoadListener {

    /**
     * Called on the main thread after each load; true when the new data became current.
     */
    void onFocusChanged(boolean hasFocus);
}
