package au.com.welvavan.evie.Core.layout;

import android.view.View;

import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Models.AppDatabase;

/**
 * Opens the voting page of the item's interactive session (the session's module is field 201).
 */
class InteractiveSessionClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    InteractiveSessionClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The session's module is field 201 of the page's item; the voting page then reads its
        // fields from that module.
        int session = AppDatabase.getInstance(fragment.getActivity()).getItemInt(fragment, 201);
        fragment.navigate(LayoutBuilder.TEMPLATE_VOTING, session, null);
    }
}
