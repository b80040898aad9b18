package au.com.welvavan.evie.Models.personal;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.welvavan.evie.Models.content.ItemSource;

/**
 * The user's notes, kept on the device by key and type.
 */
public class NoteStore {

    private final SharedPreferences notes;

    public NoteStore(Context context) {
        notes = context.getSharedPreferences("notes", Context.MODE_PRIVATE);
    }

    /**
     * The key of an item's note of the type.
     */
    public static String keyFor(ItemSource item, int type) {
        // For type 2, template 5 and module 9 the key is "2/5/9".
        return type + "/" + item.getTemplateId() + "/" + item.getModuleId();
    }

    /**
     * The note, or null when there is none.
     */
    public NoteItem getNote(String key, int type) {
        // Stored under "type:key", so the key "2/5/9" of type 2 is kept as "2:2/5/9".
        String text = notes.getString(type + ":" + key, null);
        return text == null ? null : new NoteItem(key, type, text);
    }

    /**
     * Saves the note; an empty text removes it.
     */
    public void saveNote(NoteItem note) {
        // A null or empty text removes the stored note, so getNote then answers null.
        if (note.text == null || note.text.isEmpty()) {
            notes.edit().remove(note.type + ":" + note.key).apply();
        } else {
            notes.edit().putString(note.type + ":" + note.key, note.text).apply();
        }
    }
}
