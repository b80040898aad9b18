package au.com.welvavan.evie.Models;

import android.util.Log;

import java.io.File;

/**
 * Fixed values shared by the pages.
 */
public class AppConstants {

    /**
     * Text sizes in sp, by size index.
     */
    public static final float[] TEXT_SIZES = {16f, 20f, 26f};

    /**
     * The label of the points currency.
     */
    public static final int POINTS_STRING_ID = 205;

    private static final String TAG = "Evie";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Makes sure that the folder of the given file path exists.
     */
    public static void checkPath(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
