package au.com.welvavan.evie.Models.web;

import org.json.JSONObject;

/**
 * A page that shows web content and takes the calls that its links make to the app (see
 * WebLinkHandler).
 */
public interface WebActionListener {

    void reload();

    /**
     * The data is never null from WebLinkHandler: a missing or unreadable data parameter arrives
     * as an empty object.
     */
    void onCodeReceived(JSONObject data);

    void startBeaconScan();

    void stopBeaconScan();

    void onLoginResult(JSONObject data);

    void onLogoutResult(JSONObject data);

    void onShare(String name, String value);

    void onCustomData(JSONObject data);

    void onPageFinished();

    void onBack();

    void onShowLoading();

    void onHideLoading();

    void onClose();

    /**
     * The id is 0 when the link has no id or has one that is not a number.
     */
    void onItemAction(String action, int id, String value);

    void onOpenPage(String name, String value);

    void onItemRemove(String action, int id, String value);

    void onItemUpdate(String action, int id, String value);

    void onOpenExternal(String name, String value);

    void onStoreValue(String name, String value);

    void onPaymentResult(JSONObject data);

    void onShowMessage(String name, String value);

    void onTrackEvent(String name, String value);

    void onFormData(JSONObject data);

    void onProfileData(JSONObject data);
}
