/*
 * Opens, in the browser, the link of the interactive session that the page's item points to.
 */
package au.com.welvavan.evie.Core.layout;

import android.view.View;

import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.BrowserUtils;

/**
 * Opens the link of the item's interactive session, for a session held elsewhere.
 */
class InteractiveSessionLinkListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    InteractiveSessionLinkListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppDatabase db = AppDatabase.getInstance(fragment.getActivity());
        // Field 201 of the page's item is the voting item's module; field 12 of that voting item
        // is the link, e.g. field 201 = 7 reads getValue(201, 7, 12).
        BrowserUtils.openWebsite(fragment.getActivity(), db.getValue(LayoutBuilder.TEMPLATE_VOTING, db.getItemInt(fragment, 201), 12));
    }
}
