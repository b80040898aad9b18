/*
 * ViewSwitcher calls makeView for each child it holds, so every message gets the same centred 18
 * sp text in the app database's colour at index 11. The fragment must be attached, as its activity
 * is the context.
 */
package au.com.welvavan.evie.fragments;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import au.com.welvavan.evie.Models.AppDatabase;

/**
 * Makes the text views of the voting page's message switcher.
 */
class MessageViewFactory implements ViewSwitcher.ViewFactory {

    final VotingFragment fragment;

    MessageViewFactory(VotingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View makeView() {
        TextView view = new TextView(fragment.getActivity());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(AppDatabase.getInstance(fragment.getActivity()).getColor(11));
        return view;
    }
}
