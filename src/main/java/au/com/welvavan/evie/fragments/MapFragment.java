/*
 * Shows a map screen in a WebView and can range nearby Bluetooth beacons while it is visible. When
 * a map location is set, onCreateView builds an HTML page from database values for that location;
 * otherwise it shows the title and loads the map URL. The setters must run before the first
 * onCreateView, because that call reads them once and the inflated view is then cached and reused.
 * Beacon ranging starts with startBeaconScan, which binds the application-wide BeaconManager;
 * ranging only begins in onBeaconServiceConnect. Results come back through showClosest, which
 * posts work to the WebView's UI thread. onDestroy unbinds the manager.
 */
package au.com.welvavan.evie.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.refresh.RefreshSettingsHelper;
import au.com.welvavan.evie.Models.web.WebActionListener;
import au.com.welvavan.evie.Models.web.WebLinkHandler;

import com.crowdcomms.elements.R;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements WebActionListener, BeaconConsumer
{
    /**
     * Given to the WebLinkHandler when handleLink first creates it.
     */
    private int venueId;
    WebView webView;
    String url;
    /**
     * When non-null, the page is generated from database values for this item, and url is ignored
     * at view creation.
     */
    private ItemKey mapLocation;
    private String title;
    /**
     * Kept across view re-creation, so a second onCreateView returns this view with its loaded
     * page rather than rebuilding it.
     */
    View rootView;
    ProgressBar progressBar;
    /**
     * Non-null only while bound. stopBeaconScan uses the null check to tell whether there is a
     * binding to undo.
     */
    BeaconManager beaconManager;
    /**
     * Created on service connect and removed in stopBeaconScan, so it belongs to the current
     * binding only.
     */
    BeaconRangeListener rangeListener;
    /**
     * Built on the first handleLink call and reused after that.
     */
    WebLinkHandler urlHandler;

    int pendingCount = 0;
    int maxRetries = 5;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the beacon service binding before the fragment goes away. Calling it when
        // nothing is bound does nothing.
        stopBeaconScan();
        super.onDestroy();
    }

    /**
     * Must be set before the first handleLink call, since the handler captures it once.
     */
    public void setVenueId(int iVenueId)
    {
        venueId = iVenueId;
    }

    /**
     * Used only when no map location is set. Either value may be null, and each is then skipped.
     */
    public void setMapSource(String mapTitle, String mapUrl)
    {
        title = mapTitle;
        url = mapUrl;
    }

    /**
     * Must be set before the first onCreateView to affect what is shown.
     */
    public void setMapLocation(ItemKey iMapLocation)
    {
        mapLocation = iMapLocation;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Later calls skip all setup, so setter changes made after the first creation are not
        // displayed.
        if (rootView != null) {
            return rootView;
        }
        AppDatabase db = AppDatabase.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.mapping, null, false);
        webView = (WebView) rootView.findViewById(R.id.map_holder);

        final View refreshButton = rootView.findViewById(R.id.web_fragment_refresh_external_settings);
        new RefreshSettingsHelper(getContext(), webView, refreshButton, null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.mapping_loading);

        // A failure while configuring the WebView is logged, and the remaining setup still runs
        // with whatever settings were applied before it.
        try {
            webView.setInitialScale(50);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setUserAgentString(AppUtils.getUserAgent(webView));

            webView.setWebChromeClient(new MapChromeClient(this));
            webView.setWebViewClient(new MapWebViewClient(this));

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // Only below API 19 is the database path set by hand, under the app's private data
            // directory.
            if (Build.VERSION.SDK_INT < 19) {
                final String dbPath = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
                webView.getSettings().setDatabasePath(dbPath);
            }

        } catch (Exception ex) {
            AppConstants.log("Map: " + ex.getMessage());
        }
        webView.setWebChromeClient(new WebChromeClient());

        View mapDetails = rootView.findViewById(R.id.mapping_details);
        // Adds the status bar height to the top padding so the details bar is not drawn under a
        // transparent status bar. For example, itemPadding 20 and statusOffset 48 give a top of 68
        // and 20 on the other sides.
        if (AppUtils.hasTransparentStatusBar()) {
            int itemPadding = AppUtils.dpToPx(10, getActivity());
            int statusOffset = AppUtils.getStatusBarHeight(getActivity());
            mapDetails.setPadding(itemPadding, itemPadding + statusOffset, itemPadding, itemPadding);
        }
        mapDetails.setBackgroundColor(db.getColor(8));

        if (mapLocation != null)
        {
            TextView tvName = (TextView) rootView.findViewById(R.id.mapping_name);

            tvName.setText(db.getValue(mapLocation.getTemplateId(), mapLocation.getModuleId(), 1));
            tvName.setTextColor(db.getColor(9));

            // Two page layouts exist. When this module setting is 3, field 43 is extra CSS
            // appended to the style block and field 44 is the body. Otherwise field 43 is the body
            // text.
            if (db.getInt(10, mapLocation.getModuleId(), 42) == 3) {
                String optimisation = db.getValue(mapLocation.getTemplateId(), mapLocation.getModuleId(), 43);
                String body = db.getValue(mapLocation.getTemplateId(), mapLocation.getModuleId(), 44);

                StringBuilder builder = new StringBuilder();
                builder.append("<html>");
                builder.append("<head>");
                builder.append("<meta http-equiv=Content-Type content='text/html; charset=utf-8'/>");
                builder.append("<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>");
                builder.append("<title></title>");
                builder.append("<style>");
                builder.append("body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}");
                builder.append(".main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}");
                // A missing optimisation value adds no CSS instead of the text "null".
                builder.append(optimisation == null ? "" : optimisation);
                builder.append("</style>");
                builder.append("</head>");
                builder.append("<body>");
                builder.append("<div class='main-wrapper'>");
                builder.append(body);
                builder.append("</div>");
                builder.append("</body>");
                builder.append("<script type='text/javascript'>");
                // Defined for callers in the page. It sets the body's top padding to the window
                // width times ratio; ratio 0.5 at innerWidth 400 gives 200px.
                builder.append("function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }");
                builder.append("</script>");

                builder.append("</html>");


                final String text = builder.toString();
                // A null base URL loads the page as about:blank, so relative links in the body
                // have no base to resolve against.
                webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

            } else {
                // Only CRLF pairs become line breaks; a lone \n stays as plain whitespace in the
                // HTML.
                String description = db.getValue(mapLocation.getTemplateId(), mapLocation.getModuleId(), 43).replace("\r\n", "<br />");

                StringBuilder builder = new StringBuilder();

                builder.append("<html>");
                builder.append("<head>");
                builder.append("<meta http-equiv=Content-Type content='text/html; charset=utf-8'/>");
                builder.append("<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>");
                builder.append("<title></title>");
                builder.append("<style>");
                builder.append("body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}");
                builder.append(".main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}");
                builder.append("</style>");
                builder.append("</head>");
                builder.append("<body>");
                builder.append("<div class='main-wrapper'>");
                builder.append(description);
                builder.append("</div>");
                builder.append("</body>");
                builder.append("<script type='text/javascript'>");
                builder.append("function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }");
                builder.append("</script>");
                builder.append("</html>");

                final String text = builder.toString();
                webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            }
        }
        else
        {
            if (title!=null) {
                TextView tvName = (TextView) rootView.findViewById(R.id.mapping_name);

                tvName.setText(title);
                tvName.setTextColor(db.getColor(9));
            }

            if (url!=null)
                webView.loadUrl(url);
        }
        return rootView;
    }
    /**
     * Returns whatever the handler decides. The handler keeps the venueId and mapLocation it was
     * built with, even if they change later.
     */
    protected boolean handleLink(String url)
    {
        boolean result = false;

        if (urlHandler==null)
            urlHandler = new WebLinkHandler(getActivity(), venueId, this, mapLocation, this);
        result = urlHandler.handleUrl(url);

        return result;
    }
    @Override
    public void reload()
    {
        // Loads url whenever it is non-empty, even if the view first showed a generated page.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }
    @Override
    public void onCodeReceived(JSONObject data)
    {
        String code = "";

        try {
            // A missing code key is logged, and code stays empty.
            code = data.getString("code");
        } catch (JSONException e) {
            AppConstants.logError(e.getMessage());
        }
        if (TextUtils.isEmpty(code)) return;
    }

    /**
     * Does nothing when detached or when the host is not a ContentHost. A null view means the
     * fragment's own root view.
     */
    protected void attachView(View view) {
        if (getActivity()==null) return;
        if (getActivity() instanceof ContentHost) {
            if (view==null) view = rootView;

            final ContentHost contentHost = (ContentHost) getActivity();
            contentHost.attachContentView((ViewGroup) view);
        }
    }
    /**
     * Mirrors attachView with the same null and host checks.
     */
    protected void detachView(View view) {
        if (getActivity()==null) return;
        if (getActivity() instanceof ContentHost) {
            if (view==null) view = rootView;

            final ContentHost contentHost = (ContentHost) getActivity();
            contentHost.detachContentView((ViewGroup) view);
        }

    }
    @Override
    public void startBeaconScan() {
        // Only asks for coarse location when it is missing; the binding below goes ahead without
        // waiting for the answer.
        checkLocationPermission();
        // Unbinds any earlier binding and its range listener first, so a repeated start leaves only
        // one connection and one listener.
        stopBeaconScan();
        beaconManager = BeaconManager.getInstanceForApplication(getActivity());
        // The manager is the application-wide instance, so the parser list it holds outlives this
        // fragment.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Binding is asynchronous; ranging is set up in onBeaconServiceConnect once the service
        // connects.
        beaconManager.bind(this);
    }
    @Override
    public void stopBeaconScan() {
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(rangeListener);
            beaconManager.unbind(this);
            beaconManager = null;
        }
    }
    private void checkLocationPermission() {
        // If permission is missing, the user gets an explanation dialog when the platform says a
        // rationale is due; otherwise the request goes out directly. Both paths use request code
        // 4, and the result goes to the activity.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_PERMISSION_TITLE))
                        .setMessage(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_LOCATION_PERMISSION_MESSAGE))
                        .setPositiveButton(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        4);
                            }
                        })
                        .setNegativeButton(AppDatabase.getInstance(getContext()).getString(AppConstants.TEXT_CANCEL), new DialogInterface.OnClickListener() {
                            // Cancel just closes the dialog without requesting permission.
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        4);
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        AppConstants.log("Connected to the beacon service");
        // Registered only once connected, so stopBeaconScan never removes a listener from a
        // manager that was not bound.
        rangeListener = new BeaconRangeListener(this);
        beaconManager.addRangeNotifier(rangeListener);
        try {
            // A region with all identifiers null matches every beacon the registered parsers
            // recognise.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {   }
    }
    /**
     * Returns quietly before the view exists. Otherwise it posts to the WebView, so the update
     * runs on the UI thread whatever thread ranging used.
     */
    void showClosest(String space) {
        AppConstants.log("Closest is " + space);
        if (webView == null) {
            return;
        }
        webView.post(new ClosestBeaconRunnable(this).forSpace(space));
    }
    @Override
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        getActivity().unbindService(serviceConnection);
    }
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int transport) {
        return getActivity().bindService(intent, serviceConnection, transport);
    }
    /**
     * The remaining WebActionListener callbacks are left empty, so the map view takes no action on
     * them.
     */
    @Override
    public void onLoginResult(JSONObject data) {}
    @Override
    public void onLogoutResult(JSONObject data) {}
    @Override
    public void onShare(String name, String value) {}
    @Override
    public void onCustomData(JSONObject data) {}
    @Override
    public void onPageFinished() {}
    @Override
    public void onBack() {}
    @Override
    public void onShowLoading() {}
    @Override
    public void onClose() {}
    @Override
    public void onItemAction(String action, int id, String value) {}
    @Override
    public void onOpenPage(String name, String value) {}
    @Override
    public void onItemRemove(String action, int id, String value) {}
    @Override
    public void onItemUpdate(String action, int id, String value) {}
    @Override
    public void onOpenExternal(String name, String value) {}
    @Override
    public void onStoreValue(String name, String value) {}
    @Override
    public void onPaymentResult(JSONObject data) {}
    @Override
    public void onShowMessage(String name, String value) {}
    @Override
    public void onTrackEvent(String name, String value) {}
    @Override
    public void onFormData(JSONObject data) {}
    @Override
    public void onProfileData(JSONObject data) {}
    @Override
    public void onHideLoading() {}
}
