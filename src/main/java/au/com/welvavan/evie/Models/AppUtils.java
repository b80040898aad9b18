package au.com.welvavan.evie.Models;

import android.content.Context;

import java.io.File;

/**
 * Screen and storage helpers used by the pages.
 */
public class AppUtils {

    /**
     * Whether pages are drawn under a transparent status bar. The app's theme keeps its pages below
     * the status bar and the action bar, so they need no room for it.
     */
    public static boolean hasTransparentStatusBar() {
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The folder where the app keeps the files it makes.
     */
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }
}
