package au.com.welvavan.evie.Models.personal;

/**
 * The user's note on an item.
 */
public class NoteItem {

    /**
     * The key and type together name the note in NoteStore.
     */
    public final String key;
    public final int type;
    public String text;

    public NoteItem(String key, int type, String text) {
        this.key = key;
        this.type = type;
        this.text = text;
    }
}
