package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import au.com.welvavan.evie.fragments.QrCodeCallback;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws the QR code of the user's badge reference in the background, saves it as the badge's image
 * file and shows it in the image view. The reference is the "badgeReference" value, or "sb~" and
 * the "internalReference" value when there is none; the file is named from its hash.
 */
public class QrCodeLoader extends AsyncTask<View, Void, Bitmap> {

    private final Context context;
    /**
     * Shows the bitmap. The callback hears of the result either way.
     */
    private final ImageView imageView;
    private final int size;
    private final QrCodeCallback callback;

    public QrCodeLoader(Context context, ImageView imageView, int size, QrCodeCallback callback) {
        this.context = context;
        this.imageView = imageView;
        this.size = size;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(View... views) {
        AppDatabase db = AppDatabase.getInstance(context);
        String reference = db.getValue("badgeReference");
        // Without a badge reference, the internal reference is used behind the "sb~" prefix.
        if (TextUtils.isEmpty(reference)) {
            reference = "sb~" + db.getValue("internalReference");
        }
        try {
            // Throws IllegalArgumentException for an empty reference or a bad size. That is caught
            // below and gives null.
            BitMatrix matrix = new QRCodeWriter().encode(reference, BarcodeFormat.QR_CODE, size, size);
            // Row-major, one colour per module: at size 300 this is 90,000 pixels, with (x, y) at
            // y * 300 + x.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            // hashCode can be negative, so the name may start with "-".
            String path = AppUtils.getStorageDir(context).getPath() + reference.hashCode();
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return bitmap;
        } catch (WriterException | IllegalArgumentException | IOException e) {
            // Any failure, including saving the file, gives null, and no image is shown.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // Called with null as well, so the caller always learns that loading has ended.
        callback.onQrCodeLoaded(bitmap);
    }
}
