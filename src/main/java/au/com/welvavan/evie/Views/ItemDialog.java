/*
 * Reads the item's fields from the app database once, in the constructor; show only displays them.
 */
package au.com.welvavan.evie.Views;

import android.app.AlertDialog;
import android.content.Context;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.ItemKey;

/**
 * A dialog item of the content: its title (field 1), body (field 4) and button (field 5).
 */
public class ItemDialog {

    private final AlertDialog.Builder builder;

    public ItemDialog(Context context, TemplateActivity host, ItemKey item) {
        AppDatabase db = AppDatabase.getInstance(context);
        String button = db.getItemValue(item, 5);
        builder = new AlertDialog.Builder(context).setTitle(db.getItemValue(item, 1))
                .setMessage(db.getItemValue(item, 4))
                .setPositiveButton(button.isEmpty() ? context.getString(android.R.string.ok) : button, null);
    }

    public void show() {
        builder.show();
    }
}
