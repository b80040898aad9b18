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
        // NEW_TASK lets a context that is not an activity start the intent. With no app for the
        // address, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPhone(Context context, String number) {
        // Spaces are dropped, so "12 34 56" dials tel:123456.
        openUrl(context, "tel:" + number.replace(" ", ""));
    }

    public static void openSms(Context context, String number) {
        openUrl(context, "sms:" + number.replace(" ", ""));
    }

    public static void openEmail(Context context, String address) {
        openUrl(context, "mailto:" + address);
    }

    /**
     * Opens the website; an address without a scheme gets "http://".
     */
    public static void openWebsite(Context context, String address) {
        openUrl(context, address.contains("://") ? address : "http://" + address);
    }

    public static void openTwitter(Context context, String handle) {
        // Every @ is removed, so "@name" and "name" open the same profile.
        openUrl(context, "https://twitter.com/" + handle.replace("@", ""));
    }

    public static void openFacebook(Context context, String page) {
        openUrl(context, "https://www.facebook.com/" + page);
    }

    public static void openLinkedIn(Context context, String profile) {
        openUrl(context, "https://www.linkedin.com/in/" + profile);
    }
}
