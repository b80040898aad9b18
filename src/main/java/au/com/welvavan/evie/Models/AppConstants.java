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

    // labels of the social media page
    public static final int LABEL_SOCIAL_DEFAULT = 44;
    public static final int LABEL_TIMELINE = 45;
    public static final int LABEL_INSTAGRAM = 49;
    public static final int LABEL_GOOGLE_PLUS = 50;
    public static final int LABEL_BACK = 71;
    public static final int LABEL_FORWARD = 72;
    public static final int LABEL_REFRESH = 73;
    public static final int LABEL_COMPOSE_TWEET = 74;
    public static final int MSG_TWITTER_NOT_INSTALLED = 75;

    // labels of the location permission prompt
    public static final int TEXT_PERMISSION_TITLE = 80;
    public static final int TEXT_LOCATION_PERMISSION_MESSAGE = 81;
    public static final int TEXT_OK = 34;
    public static final int TEXT_CANCEL = 35;

    // labels of the wayfinding page
    public static final int TEXT_SEARCH = 60;
    public static final int TEXT_SCAN_QR = 61;
    public static final int TEXT_EVENT_DESTINATION = 62;
    public static final int TEXT_SELECT_DESTINATION = 63;
    public static final int TEXT_START_HEADER = 65;
    public static final int TEXT_DESTINATION_HEADER = 66;
    public static final int TEXT_DOWNLOADING_MAPS = 67;
    public static final int TEXT_NOT_AT_EVENT = 68;
    public static final int TEXT_EVENT_LOCATION_NOT_FOUND = 69;
    public static final int TEXT_INVALID_QR = 70;

    // labels of the image log page
    public static final int NO_IMAGES_TEXT = 95;
    public static final int IMAGE_PICKER_TITLE = 96;
    public static final int IMAGE_CAPTION_TITLE = 97;
    public static final int IMAGE_CAPTION_HINT = 98;

    /**
     * Both log methods write under this tag, so the app's log lines can be filtered by it.
     */
    private static final String TAG = "Evie";

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null on to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Makes sure that the folder of the given file path exists.
     */
    public static void checkPath(String path) {
        // A bare file name has no parent, so nothing is created. An existing folder is left as it
        // is, and mkdirs also makes any missing folders above it.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
