package au.com.welvavan.evie.Core;

import java.util.HashMap;

/**
 * Arguments handed to a page when it is opened: named values, and where the page should go.
 */
public class LayoutArguments {

    public final HashMap<String, String> values = new HashMap<>();
    /**
     * Always present, so callers only need to test navigation.target for null.
     */
    public final Navigation navigation = new Navigation();

    public static class Navigation {
        /**
         * The item that the page should show, or null.
         */
        public ItemRef target;
    }
}
