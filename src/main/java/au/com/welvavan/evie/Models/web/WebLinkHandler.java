package au.com.welvavan.evie.Models.web;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.content.ItemKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Turns the app's own links in a web page into calls to the page's listener. An app link is
 * app://CALL?name=..&value=..&action=..&id=..&data=JSON, for example app://reload,
 * app://startbeaconscan or app://code?data={"code":"A1"}. Other links are left to the web view.
 */
public class WebLinkHandler {

    private final int venueId;
    private final WebActionListener listener;
    private final Fragment page;

    /**
     * @param page the page that shows the links; links that arrive once it is gone are dropped
     */
    public WebLinkHandler(Context context, int venueId, WebActionListener listener, ItemKey location, Fragment page) {
        this.venueId = venueId;
        this.listener = listener;
        this.page = page;
    }

    /**
     * Makes the call of an app link and answers true; answers false for any other link and for an
     * app link with an unknown call.
     */
    public boolean handleUrl(String url) {
        // The scheme check is case-sensitive; only the call name below ignores case.
        if (url == null || !url.startsWith("app://")) return false;
        Uri uri = Uri.parse(url);
        String call = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ENGLISH);
        // getQueryParameter decodes percent-escapes; a missing parameter gives null.
        String name = uri.getQueryParameter("name");
        String value = uri.getQueryParameter("value");
        String action = uri.getQueryParameter("action");
        int id = parseInt(uri.getQueryParameter("id"));
        JSONObject data = parseJson(uri.getQueryParameter("data"));
        // An app link after the page is gone answers true, so the web view does not try to load
        // it, but no call is made.
        if (!page.isAdded()) return true;
        switch (call) {
            case "reload": listener.reload(); break;
            case "code": listener.onCodeReceived(data); break;
            case "startbeaconscan": listener.startBeaconScan(); break;
            case "stopbeaconscan": listener.stopBeaconScan(); break;
            case "login": listener.onLoginResult(data); break;
            case "logout": listener.onLogoutResult(data); break;
            case "share": listener.onShare(name, value); break;
            case "customdata": listener.onCustomData(data); break;
            case "pagefinished": listener.onPageFinished(); break;
            case "back": listener.onBack(); break;
            case "showloading": listener.onShowLoading(); break;
            case "hideloading": listener.onHideLoading(); break;
            case "close": listener.onClose(); break;
            case "itemaction": listener.onItemAction(action, id, value); break;
            case "openpage": listener.onOpenPage(name, value); break;
            case "itemremove": listener.onItemRemove(action, id, value); break;
            case "itemupdate": listener.onItemUpdate(action, id, value); break;
            case "openexternal": listener.onOpenExternal(name, value); break;
            case "storevalue": listener.onStoreValue(name, value); break;
            case "payment": listener.onPaymentResult(data); break;
            case "showmessage": listener.onShowMessage(name, value); break;
            case "trackevent": listener.onTrackEvent(name, value); break;
            case "formdata": listener.onFormData(data); break;
            case "profiledata": listener.onProfileData(data); break;
            // Logged and answered false, which leaves the link to the web view.
            default:
                AppConstants.log("Unknown app link " + url + " at venue " + venueId);
                return false;
        }
        return true;
    }

    /**
     * Missing or non-numeric text gives 0; Integer.parseInt(null) throws NumberFormatException,
     * which is caught here.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Always returns an object: empty for a missing or unreadable parameter.
     */
    private static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text == null ? "{}" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
