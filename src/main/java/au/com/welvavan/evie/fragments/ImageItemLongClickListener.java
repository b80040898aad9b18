package au.com.welvavan.evie.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Edits the long-pressed entry in place: the picker's next image and caption replace it.
 */
class ImageItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ImageLogFragment fragment;

    ImageItemLongClickListener(ImageLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position marks the entry that the picker's answer will replace.
        fragment.pendingEditIndex = position;
        fragment.showDialog(new PickerRequest(fragment));
        // true consumes the press, so no click follows it.
        return true;
    }
}
