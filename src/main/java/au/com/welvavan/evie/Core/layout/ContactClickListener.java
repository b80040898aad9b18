package au.com.welvavan.evie.Core.layout;

import android.content.Context;
import android.view.View;

/**
 * Hands the tapped contact row's value (its tag) to the app that takes it.
 */
abstract class ContactClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    ContactClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Every row using this listener must carry a String tag, or the cast throws.
        open(fragment.getActivity(), (String) v.getTag());
    }

    abstract void open(Context context, String value);
}
