/*
 * An image view that can act as a page header. It crops its image to fill the view, and when
 * aspectRatio is above zero it sets its height from its measured width.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.widget.ImageView;

import au.com.welvavan.evie.Views.HeaderView;

/**
 * An image view whose height follows its width: height = width x aspectRatio (when above 0).
 */
public class ScalableImageView extends ImageView implements HeaderView {

    public float aspectRatio;

    public ScalableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            // For example, width 1080 and aspectRatio 0.5 give height 540. The height from
            // super.onMeasure is replaced.
            setMeasuredDimension(width, Math.round(width * aspectRatio));
        }
    }

    @Override
    public android.view.View getView() {
        return this;
    }
}
