package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Screen and storage helpers used by the pages.
 */
public class AppUtils {

    /**
     * loadString and saveJsonArray must share this file name to see each other's values.
     */
    private static final String PREFERENCES = "evie";

    /**
     * Whether pages are drawn under a transparent status bar. The app's theme keeps its pages below
     * the status bar and the action bar, so they need no room for it.
     */
    public static boolean hasTransparentStatusBar() {
        return false;
    }

    /**
     * Whether content pages animate their header in; they show it at once.
     */
    public static boolean animatesHeader() {
        return false;
    }

    /**
     * Whether content pages fade their header out as they scroll; they keep it.
     */
    public static boolean isHeaderFading() {
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's status bar dimension, looked up by name; 0 when the device doesn't define
        // it.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounded to the nearest pixel: at density 1.5, 10 dp is 15 px, and 3 dp is 4.5, which
        // rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The folder where the app keeps the files it makes.
     */
    public static File getStorageDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * The user's id on the server.
     */
    public static String getUserId(Context context) {
        return AppDatabase.getInstance(context).getValue("publicId");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A text saved under the key, or "" when there is none.
     */
    public static String loadString(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveJsonArray(Context context, String key, JSONArray array) {
        // apply writes in the background, while later reads through the same preferences already
        // see the new value.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, array.toString()).apply();
    }

    /**
     * The web views' user agent: the device's own, with the app named after it.
     */
    public static String getUserAgent(WebView webView) {
        return webView.getSettings().getUserAgentString() + " Evie";
    }

    /**
     * The English ordinal suffix of a position: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st...
     */
    public static String getOrdinalSuffix(int position) {
        // Checked first so that 11, 12, 13, 111 and 112 take "th" instead of "st", "nd" or "rd".
        if (position % 100 >= 11 && position % 100 <= 13) return "th";
        switch (position % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    /**
     * Posts the JSON request to the server, or GETs the URL when the request is null, and returns
     * its JSON answer, whatever its HTTP code, or null when the server can't be reached or doesn't
     * answer with JSON.
     */
    public static JSONObject fetchJson(String url, JSONObject request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 10 seconds, and the timeout, an IOException,
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (request != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // Sent as UTF-8 to match the charset named in the header.
                    out.write(request.toString().getBytes("UTF-8"));
                }
            }
            // From code 400 on, the body is in the error stream. That stream can be null; the body
            // then stays empty, the parse fails and null is returned.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            AppConstants.logError(url + ": " + e.getMessage());
            return null;
        }
    }
}
