/*
 * Shows a dialog for editing the note stored under the fragment's key, with the saved text already
 * filled in. On Save, the trimmed text is stored and the notes icon (the first child of
 * notesContainer) is redrawn. An empty text restores the plain icon. Any other text tints the icon
 * with colour 11. Cancel leaves both the note and the icon unchanged.
 */
package au.com.welvavan.evie.Core.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.personal.NoteItem;
import au.com.welvavan.evie.Models.personal.NoteStore;

import com.crowdcomms.elements.R;

/**
 * The note editor of the page's item: a saved note tints the notes icon, an empty one clears it.
 */
class NotesClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    NotesClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The store and key are made once per click, and the save handler reuses them, so the note
        // is written back under the same key it was read from.
        final NoteStore store = new NoteStore(fragment.getActivity());
        final String key = NoteStore.keyFor(fragment, 2);
        NoteItem note = store.getNote(key, 2);
        final EditText text = new EditText(fragment.getActivity());
        text.setId(R.id.note_text);
        // With no stored note the editor opens empty.
        text.setText(note == null ? "" : note.text);
        final AppDatabase db = AppDatabase.getInstance(fragment.getActivity());
        new AlertDialog.Builder(fragment.getActivity()).setTitle(db.getString(14)).setView(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String saved = text.getText().toString().trim();
                        // Text that is blank or only whitespace trims to "" and is still passed to
                        // saveNote; only the icon branch below treats it differently.
                        store.saveNote(new NoteItem(key, 2, saved));
                        // The container's first child must be the notes ImageView, or this cast
                        // throws.
                        ImageView icon = (ImageView) fragment.notesContainer.getChildAt(0);
                        // getColor returns black when colour 11 can't be parsed, so the icon is
                        // then tinted black.
                        if (saved.isEmpty()) icon.setImageResource(R.drawable.actionbar_notes);
                        else icon.setImageBitmap(BitmapUtils.tint(fragment.getActivity(), R.drawable.actionbar_notes, db.getColor(11)));
                    }
                }).show();
    }
}
