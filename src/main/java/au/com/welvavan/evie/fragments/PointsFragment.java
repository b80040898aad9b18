/*
 * Two-tab points screen with leaderboard and achievements pages, each in its own WebView. The
 * leaderboard URL loads when the view is created. The achievements URL loads only on the first
 * switch to that tab, in switchTab. moveIndicator slides the indicator bar after each switch. The
 * achievements button is disabled and dimmed when store 236 has no items. Page text and colours
 * come from database string and colour ids.
 */
package au.com.welvavan.evie.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crowdcomms.elements.R;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.content.ItemStore;
import au.com.welvavan.evie.Models.refresh.RefreshSettingsHelper;

public class PointsFragment extends MapFragment {

    RelativeLayout mainLayout;

    WebView leaderboardWebView;
    WebView achievementWebView;

    /**
     * Starts on the leaderboard, matching the achievements WebView being hidden in onCreateView.
     */
    PointsTab currentTab = PointsTab.LEADERBOARD;

    RelativeLayout leaderboardButtonHolder;
    RelativeLayout achievementButtonHolder;

    ImageView leaderboardButtonIcon;
    ImageView achievementButtonIcon;

    private View pageIndicator;
    /**
     * Kept so switchTab can attach the same root again after loading achievements.
     */
    View rootView2;

    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView2 = inflater.inflate(R.layout.points_fragment , null, false);
        attachView(rootView2);

        mainLayout = rootView2.findViewById(R.id.main_layout);
        leaderboardButtonHolder = rootView2.findViewById(R.id.leaderboard_button_holder);
        achievementButtonHolder = rootView2.findViewById(R.id.achievement_button_holder);

        leaderboardButtonIcon = rootView2.findViewById(R.id.feed_button_icon);
        achievementButtonIcon = rootView2.findViewById(R.id.notifications_button_icon);

        pageIndicator = rootView2.findViewById(R.id.page_indicator);

        AppDatabase db = AppDatabase.getInstance(getContext());

        TextView error = rootView2.findViewById(R.id.points_page_error);
        error.setText(db.getString(301));

        // This count decides whether the achievements button is usable, and it is also given to
        // its click listener.
        int achievementCount = ItemStore.getItems(getActivity(), 236).size();

        if (achievementCount == 0){
            achievementButtonHolder.setEnabled(false);
            achievementButtonHolder.setAlpha(0.3f);
        }

        leaderboardButtonHolder.setOnClickListener(new LeaderboardClickListener(this));
        achievementButtonHolder.setOnClickListener(new AchievementClickListener(this, achievementCount));

        int textColor = db.getColor(9);

        TextView pageName = rootView2.findViewById(R.id.page_name);
        pageName.setText(db.getString(203));
        pageName.setTextColor(textColor);

        TextView leaderboardButtonText = rootView2.findViewById(R.id.leaderboard_button_text);
        leaderboardButtonText.setText(db.getString(203));
        leaderboardButtonText.setTextColor(textColor);

        TextView achievementButtonText = rootView2.findViewById(R.id.achievements_button_text);
        achievementButtonText.setText(db.getString(201));
        achievementButtonText.setTextColor(textColor);

        leaderboardButtonIcon.setImageBitmap(BitmapUtils.tint(this.getActivity(), R.drawable.leaderboard_ranking_icon, textColor));
        achievementButtonIcon.setImageBitmap(BitmapUtils.tint(this.getActivity(), R.drawable.leaderboard_achievement_icon, textColor));

        pageIndicator.setBackgroundColor(textColor);

        RelativeLayout pageDetails = rootView2.findViewById(R.id.page_details);
        pageDetails.setBackgroundColor(db.getColor(8));

        if (AppUtils.hasTransparentStatusBar()){
            pageDetails.setPadding(0, AppUtils.dpToPx(10, getActivity()) +
                    AppUtils.getStatusBarHeight(getActivity()),
                    0,
                    0);
        }
        leaderboardWebView = rootView2.findViewById(R.id.leaderboard_webview);
        achievementWebView = rootView2.findViewById(R.id.achievement_webview);

        View refreshSettings = rootView2.findViewById(R.id.web_fragment_refresh_external_settings);
        // The helper is not stored; PointsRefreshListener receives its refresh events.
        new RefreshSettingsHelper(getContext(), null, refreshSettings, new PointsRefreshListener(this));

        configureWebView(leaderboardWebView);
        configureWebView(achievementWebView);

        configureWebView(leaderboardWebView);
        configureWebView(achievementWebView);

        achievementWebView.setVisibility(View.GONE);

        // The button widths that moveIndicator uses are only known after layout.
        final ViewTreeObserver observer = achievementButtonHolder.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new IndicatorLayoutListener(this));

        String leaderboardUrl = ServerUrls.getLeaderboardUrl();
        // Parameters from getUrlParameters are appended as the query string.
        leaderboardWebView.loadUrl(leaderboardUrl + "?" + AppDatabase.getUrlParameters(getContext()));

        return rootView2;
    }

    /**
     * Turns on JavaScript, zoom, a wide viewport, DOM storage and databases, sets the user agent,
     * and routes pages through PageWebViewClient. Any exception is printed and ignored, so the
     * WebView may be left with only the settings applied before the failure.
     */
    private void configureWebView(WebView webView){

        try {
            webView.setInitialScale(50);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUserAgentString(AppUtils.getUserAgent(webView));
            webView.setWebViewClient(new PageWebViewClient(this));

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);

            /* Below API 19 the database path has to be set explicitly */
            if (Build.VERSION.SDK_INT < 19) {
                webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each animation starts from the indicator's laid-out position, and fillAfter keeps it at the
     * end point. For the leaderboard it shifts left by the achievement button's width. For
     * achievements it shifts by that width minus the indicator's screen x; for example, a width of
     * 540 and an x of 0 moves it 540 right.
     */
    final void moveIndicator(){

        pageIndicator.setVisibility(View.VISIBLE);

        int[] indicatorLocation = new int[2];
        pageIndicator.getLocationOnScreen(indicatorLocation);

        if (currentTab == PointsTab.LEADERBOARD) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f - achievementButtonHolder.getWidth(), 0.0f, 0.0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            pageIndicator.startAnimation(animation);
        }
        else if (currentTab == PointsTab.ACHIEVEMENTS) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, achievementButtonHolder.getWidth() - indicatorLocation[0], 0.0f, 0.0f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            pageIndicator.startAnimation(animation);
        }
    }

    /**
     * Choosing the tab already shown does nothing. The achievements page loads only while its
     * WebView has no URL, so later switches keep the loaded page.
     */
    void switchTab(PointsTab tab) {

        if (currentTab == tab) return;
        currentTab = tab;

        if (currentTab == PointsTab.LEADERBOARD) {
            leaderboardWebView.setVisibility(View.VISIBLE);
            achievementWebView.setVisibility(View.GONE);
        }
        else {

            /* The achievements page is only loaded the first time it is shown */
            if (TextUtils.isEmpty(achievementWebView.getUrl())) {
                String url = ServerUrls.getAchievementsUrl();
                achievementWebView.loadUrl(url + "?" + AppDatabase.getUrlParameters(getContext()));
                this.attachView(rootView2);
            }
            leaderboardWebView.setVisibility(View.GONE);
            achievementWebView.setVisibility(View.VISIBLE);
        }

        moveIndicator();
    }

    @Override
    public void setVenueId(int venueId){
        pageIndex = venueId;
    }
}
