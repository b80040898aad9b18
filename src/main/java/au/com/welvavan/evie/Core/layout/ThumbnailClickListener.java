package au.com.welvavan.evie.Core.layout;

import android.view.View;

import au.com.welvavan.evie.Core.Page.DetailPageFragment;
import au.com.welvavan.evie.Core.RowConfig;

/**
 * Opens the page of a thumbnail row's item: of the template that the page's thumbnail row links.
 */
class ThumbnailClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    ThumbnailClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the template's first thumbnail row counts. With no thumbnail row, the click does
        // nothing.
        for (RowConfig row : fragment.template.rows) {
            if (row.type == DetailPageFragment.ROW_THUMBNAIL) {
                // The clicked view's tag must hold an Integer; a tag of any other type fails this
                // cast.
                fragment.navigate(row.value, (Integer) v.getTag(), null);
                return;
            }
        }
    }
}
