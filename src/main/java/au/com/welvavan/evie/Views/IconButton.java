/*
 * Lays out a 24 dp square icon and a text side by side in a row, centred vertically.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of an icon with a text beside it.
 */
public class IconButton extends LinearLayout {

    private final ImageView icon;
    private final TextView text;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 24 dp converted to pixels and rounded, for example 48 px at density 2.0.
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(size, size));
        text = new TextView(context);
        // The text sits a third of the icon size away from the icon, for example 16 px at density
        // 2.0.
        text.setPadding(size / 3, 0, 0, 0);
        addView(text);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
