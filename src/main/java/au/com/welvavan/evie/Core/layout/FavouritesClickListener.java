/*
 * Toggles the page's bookmark through updateBookmark, giving it the first child of
 * favouritesContainer as the bookmark icon.
 */
package au.com.welvavan.evie.Core.layout;

import android.view.View;
import android.widget.ImageView;

/**
 * Toggles the page's item as a favourite.
 */
class FavouritesClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    FavouritesClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The cast needs that first child to be an ImageView.
        fragment.updateBookmark((ImageView) fragment.favouritesContainer.getChildAt(0), fragment);
    }
}
