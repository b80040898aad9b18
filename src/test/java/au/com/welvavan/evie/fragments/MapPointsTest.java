package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.ItemKey;

import com.crowdcomms.elements.R;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPointsTest {

    static final String BEACON = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity start(String... replace) throws Exception {
        return AppRunner.start(AppRunner.content(stub.server.baseUrl(), replace), stub.server.baseUrl());
    }

    MapFragment openMap(TemplateActivity activity, int module, ItemKey location) throws Exception {
        LayoutBuilder.navigate(activity, activity, 96, module, location, null, 0, 0);
        AppRunner.settle(500);
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    @Test
    public void theMapShowsItsPageAndHandsItsAppLinksToTheHandler() throws Exception {
        TemplateActivity activity = start();
        AppRunner.perform(activity, "open 96 1");
        MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertEquals(stub.server.baseUrl() + "map", shadowOf(map.webView).getLastLoadedUrl());
        assertEquals(View.GONE, map.progressBar.getVisibility());
        assertTrue(shadowOf(map.webView).getWebViewClient().shouldOverrideUrlLoading(map.webView, "app://stopbeaconscan"));
        assertFalse(map.handleLink("https://example.org/venue"));
        assertFalse(map.handleLink("app://teleport"));
        map.webView.loadUrl("about:blank");
        assertTrue(map.handleLink("app://reload"));
        assertEquals(stub.server.baseUrl() + "map", shadowOf(map.webView).getLastLoadedUrl());
    }

    @Test
    public void aLocationBuildsItsPageFromHtmlOrPlainTextAndNoLocationLoadsNothing() throws Exception {
        TemplateActivity activity = start();
        String html = shadowOf(openMap(activity, 0, new ItemKey(1, 10)).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("h2{color:#1565C0}</style>") && html.contains("<h2>Main hall</h2>"));
        String text = shadowOf(openMap(activity, 0, new ItemKey(2, 10)).webView).getLastLoadDataWithBaseURL().data;
        assertTrue(text.contains("Level 2<br />Take the lift"));
        MapFragment none = openMap(activity, 7, null);
        assertNull(shadowOf(none.webView).getLastLoadedUrl());
        assertNull(shadowOf(none.webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void theClosestRangedBeaconsSpaceGoesToThePageAndAnUnknownOneChangesNothing() throws Exception {
        TemplateActivity activity = start();
        AppRunner.perform(activity, "ble");
        MapFragment map = openMap(activity, 0, new ItemKey(1, 10));
        int listeners = BeaconManager.getInstanceForApplication(activity).getRangingNotifiers().size();
        AppRunner.perform(activity, "link Find me");
        AppRunner.perform(activity, "link Find me");
        assertEquals(listeners + 1, BeaconManager.getInstanceForApplication(activity).getRangingNotifiers().size());
        AppRunner.perform(activity, "beacon " + BEACON + " 1 1 -85, " + BEACON + " 1 2 -62");
        assertTrue(shadowOf(map.webView).getLastLoadedUrl().contains("showClosest(\"Room 2\")"));
        map.webView.loadUrl("about:blank");
        AppRunner.perform(activity, "beacon " + BEACON + " 1 9 -40, " + BEACON + " 1 1 -70");
        assertEquals("about:blank", shadowOf(map.webView).getLastLoadedUrl());
        AppRunner.perform(activity, "link Stop");
        assertEquals(listeners, BeaconManager.getInstanceForApplication(activity).getRangingNotifiers().size());
    }

    @Test
    public void pointsSwitchTabsAndLoadTheAchievementsOnce() throws Exception {
        TemplateActivity activity = start();
        AppRunner.perform(activity, "open 266 1");
        PointsFragment points = (PointsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertEquals(stub.server.baseUrl() + "leaderboard?projectId=42&publicId=u1001&key=k-1001",
                shadowOf(points.leaderboardWebView).getLastLoadedUrl());
        assertNull(activity.findViewById(R.id.content_busy));
        AppRunner.perform(activity, "tapid achievement_button_holder");
        assertEquals(View.VISIBLE, points.achievementWebView.getVisibility());
        assertEquals(stub.server.baseUrl() + "achievements?projectId=42&publicId=u1001&key=k-1001",
                shadowOf(points.achievementWebView).getLastLoadedUrl());
        AppRunner.perform(activity, "tapid leaderboard_button_holder");
        assertEquals(View.GONE, points.achievementWebView.getVisibility());
        AppRunner.perform(activity, "tapid achievement_button_holder");
        assertNull(activity.findViewById(R.id.content_busy));
        assertEquals(PointsTab.ACHIEVEMENTS, points.currentTab);
    }

    @Test
    public void withoutAchievementItemsTheAchievementsTabIsOff() throws Exception {
        TemplateActivity activity = start("\"template\": 236", "\"template\": 237");
        AppRunner.perform(activity, "open 266 1");
        View achievements = AppRunner.findId(activity, "achievement_button_holder");
        assertFalse(achievements.isEnabled());
        achievements.performClick();
        AppRunner.settle(300);
        PointsFragment points = (PointsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertEquals(PointsTab.LEADERBOARD, points.currentTab);
        assertNull(shadowOf(points.achievementWebView).getLastLoadedUrl());
    }
}
