/*
 * Hosts a web messaging page in a WebView with JavaScript enabled, an app-specific user agent and
 * WebMessageClient. 300 ms after the view is created, the handler runs WebMessageLoader. buildUrl
 * combines the action, topic id and the app's URL key into the messaging address. handleJsMessage
 * reads JSON messages keyed by "type". It shows images, updates the header and topic, opens
 * profiles, or pushes a child WebMessageFragment or ConversationFragment one depth level deeper
 * through the ContentHost activity.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import com.crowdcomms.elements.R;

import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

public class WebMessageFragment extends Fragment {

    WebView webView;
    ProgressBar loadingBar;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Starts null. A "details" message can replace it with the page's topic, so later buildUrl
     * calls use the reported topic.
     */
    private String topicId = null;
    private String action;
    /**
     * Created with the fragment, so posted runnables run on the Looper of the thread that
     * constructed it.
     */
    final Handler handler = new Handler();
    /**
     * Level in the host's fragment stack. Children are pushed at this depth and are given depth +
     * 1.
     */
    private int depth = 0;
    boolean firstLoad = true;

    public void setTopicAndAction(String topicId, String action) {
        this.topicId = topicId;
        this.action = action;
    }

    public void setDepth(int theDepth) {
        depth = theDepth;
    }

    @Override
    public void onDestroyView() {
        try {
            // Loading a blank page stops the current page before the view goes away. The catch
            // covers a view that was never created.
            webView.loadUrl("about:blank");
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -- get a reference to the app settings
        AppDatabase appSettings = AppDatabase.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.messagingv2, null, false);
        rootView.setBackgroundColor(Color.WHITE);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.web_loading);
        titleView = (TextView) rootView.findViewById(R.id.web_title);
        subtitleView = (TextView) rootView.findViewById(R.id.web_subtitle);
        subtitleView.setVisibility(View.VISIBLE);

        View details = rootView.findViewById(R.id.web_details);
        details.setBackgroundColor(appSettings.getColor(8));
        if (AppUtils.hasTransparentStatusBar()) {
            int padding = AppUtils.dpToPx(10, getActivity());
            details.setPadding(padding, padding + AppUtils.getStatusBarHeight(getActivity()), padding, padding);
        }
        titleView.setTextColor(appSettings.getColor(9));
        subtitleView.setTextColor(appSettings.getColor(9));

        webView = (WebView) rootView.findViewById(R.id.web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent(webView));
        webView.setWebViewClient(new WebMessageClient(this));

        // The loader is posted once per view creation and runs 300 ms later on the handler's
        // thread.
        handler.postDelayed(new WebMessageLoader(this), 300);

        (rootView.findViewById(R.id.web_settings)).setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Fills the messaging format's placeholders in the order action, topic id, URL key. A topic or
     * action that was never set is formatted as "null".
     */
    final String buildUrl() {
        return String.format(Locale.ENGLISH, ServerUrls.getMessagingUrlFormat(), action, topicId,
                AppDatabase.getUrlKey(getActivity()));
    }

    /**
     * Any exception ends handling at that point, and steps already done are kept. Causes include
     * bad JSON, a missing key, a null activity or a host that is not a ContentHost.
     */
    void handleJsMessage(String object) {

        try {

            JSONObject json = new JSONObject(object);
            // Lower-casing with a fixed English locale makes "ViewImage" and "viewimage" match,
            // whatever the device locale.
            String type = json.getString("type").toLowerCase(Locale.ENGLISH);

            if (type.equals("viewimage")) {

                ((ContentHost) getActivity()).viewImage(json.getString("url"));

            } else if (type.equals("details")) {

                if (json.has("topicId")) {
                    topicId = json.getString("topicId");
                }

                // -- set the header text
                titleView.setText(json.getString("name"));
                // The subtitle arrives URL-encoded and is decoded as UTF-8, so "%20" or "+"
                // becomes a space.
                subtitleView.setText( URLDecoder.decode(json.getString("subtitle"), "UTF-8"));

            } else if (type.equals("actionpage")) {

                // -- the action page fragment to push
                WebMessageFragment newFragment = new WebMessageFragment();
                // This local variable shadows the field. The child gets "0" when no topic is sent,
                // and this fragment's own topic is unchanged.
                String topicId = json.has("topicId") ? json.getString("topicId") : "0";
                newFragment.setTopicAndAction(topicId, json.getString("action"));
                newFragment.setDepth(depth + 1);

                ((ContentHost) getActivity()).pushFragment(newFragment, depth, true);

            } else if (type.equals("profilegeneric")) {

                ((ContentHost) getActivity()).openProfile(getActivity(), json.getString("profileId"), depth);

            } else if (type.equals("conversation")) {

                // The conversation data is passed through as the raw string from the message.
                ConversationFragment imFrag = new ConversationFragment();
                imFrag.setConversationData(json.getString("data"));

                // -- set the depth and push the new fragment onto the view pager
                imFrag.setDepth(depth + 1);
                ((ContentHost) getActivity()).pushFragment(imFrag, depth, true);

            }
        } catch (Exception e) {

        }
    }
}
