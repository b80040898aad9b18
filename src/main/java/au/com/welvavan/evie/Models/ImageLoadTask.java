package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image of the server (its thumbnail, "t_" + path, when asked) in the background and
 * shows it in the view; the view keeps what it has when the image can't be loaded.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ImageView target;

    public ImageLoadTask(Context context, String baseUrl, String path, ImageView target, boolean thumbnail) {
        // With base "img/" and path "a.png", a thumbnail is "img/t_a.png", and the full image is
        // "img/a.png".
        this.url = baseUrl + (thumbnail ? "t_" : "") + path;
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(Void... none) {
        try (InputStream in = new URL(url).openStream()) {
            // Gives null for data that is not an image, which leaves the view unchanged.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            AppConstants.logError(url + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread. A null bitmap keeps the view's current image.
        if (bitmap != null) target.setImageBitmap(bitmap);
    }
}
