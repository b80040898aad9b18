package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * The image resource drawn in one colour: each pixel keeps its alpha and takes the colour.
     */
    public static Bitmap tint(Context context, int resId, int color) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        // The tint is drawn into a new ARGB_8888 bitmap, so it has an alpha channel and the source
        // bitmap is left as it is.
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha and swaps its colour, so transparent areas stay
        // transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return tinted;
    }

    /**
     * Whether the file is in the app's storage.
     */
    public static boolean fileExists(String fileName, Context context) {
        return new java.io.File(AppUtils.getStorageDir(context), fileName).exists();
    }

    /**
     * Sizes the image view to the given share of a width and height, for example half of both.
     */
    public static void fitImage(android.widget.ImageView imageView, float share, int[] size) {
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // size[0] is the width and size[1] the height, each rounded: share 0.5 of {300, 201} gives
        // 150 by 101.
        params.width = Math.round(size[0] * share);
        params.height = Math.round(size[1] * share);
        imageView.setLayoutParams(params);
    }

    /**
     * Loads the server's image (its thumbnail, "t_" + path, when asked) into the view.
     */
    public static void loadImage(Context context, android.widget.ImageView view, String path, boolean thumbnail) {
        // A thumbnail of "a.jpg" is fetched as imageUrl + "t_a.jpg".
        com.squareup.picasso.Picasso.get().load(ServerUrls.imageUrl + (thumbnail ? "t_" : "") + path).into(view);
    }
}
