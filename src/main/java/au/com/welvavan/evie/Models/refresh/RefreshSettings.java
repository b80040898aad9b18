package au.com.welvavan.evie.Models.refresh;

/**
 * Told when the user has asked for a refresh.
 */
public interface RefreshSettings {

    /**
     * Called after the web view, when there is one, has started reloading.
     */
    void onRefresh();
}
