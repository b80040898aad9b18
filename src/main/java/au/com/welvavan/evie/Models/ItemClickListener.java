package au.com.welvavan.evie.Models;

import android.view.View;

import au.com.welvavan.evie.Core.layout.BaseLayoutFragment;

/**
 * Opens the page of the tapped item: the view's tag holds its module id, within the template.
 */
public class ItemClickListener implements View.OnClickListener {

    private final BaseLayoutFragment fragment;
    private final int templateId;

    public ItemClickListener(BaseLayoutFragment fragment, int templateId) {
        this.fragment = fragment;
        this.templateId = templateId;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer module id. Another type, or no tag, throws here.
        fragment.navigate(templateId, (Integer) v.getTag(), null);
    }
}
