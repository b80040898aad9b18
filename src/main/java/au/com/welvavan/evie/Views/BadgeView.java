/*
 * Shows centred text on a rounded background, with both colours set by setColors.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small round count badge.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setColors(int background, int text) {
        GradientDrawable shape = new GradientDrawable();
        // A 100 px radius fully rounds the ends of any badge up to 200 px tall, giving a circle or
        // a pill.
        shape.setCornerRadius(100);
        shape.setColor(background);
        setBackground(shape);
        setTextColor(text);
    }
}
