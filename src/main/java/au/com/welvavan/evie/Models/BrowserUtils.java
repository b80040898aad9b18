package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens addresses in the device's other apps.
 */
public class BrowserUtils {

    /**
     * Opens the address in the app that shows it (a browser, or the app that the address is for).
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
