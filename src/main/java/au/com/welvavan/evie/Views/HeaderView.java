package au.com.welvavan.evie.Views;

import android.view.View;

/**
 * The header of a content page.
 */
public interface HeaderView {

    View getView();
}
