package au.com.welvavan.evie.Core.layout;

import android.view.ViewGroup;

/**
 * The activity that shows the app's pages. Pages reach it by casting their activity.
 */
public interface ContentHost {

    /**
     * Puts a busy hold on a page view while its content is being built.
     */
    void attachContentView(ViewGroup view);

    /**
     * Ends the busy hold that attachContentView put on the view.
     */
    void detachContentView(ViewGroup view);
}
