package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialMediaTest {

    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity open(String content, String... steps) throws Exception {
        TemplateActivity activity = AppRunner.start(content, stub.server.baseUrl());
        for (String step : steps) AppRunner.perform(activity, step);
        AppRunner.perform(activity, "open 135 1");
        return activity;
    }

    @Test
    public void theTimelineShowsTheTweetsOfTheShareTextAndATapOpensTheTweetWithTheTwitterApp() throws Exception {
        TemplateActivity activity = open(null, "install com.twitter.android");
        ListView timeline = AppRunner.find(AppRunner.root(activity), ListView.class);
        assertEquals(3, timeline.getAdapter().getCount());
        View row = timeline.getAdapter().getView(1, null, timeline);
        assertEquals("Sam Lee @samlee", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Great keynote at #HarbourEvents", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        AppRunner.perform(activity, "tap Great keynote at #HarbourEvents");
        assertEquals("https://twitter.com/samlee/status/9002", shadowOf(activity).getNextStartedActivity().getDataString());
        AppRunner.perform(activity, "tapid social_media_compose_tweet");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", share.getComponent().getPackageName());
        assertEquals("#HarbourEvents", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheTwitterAppTweetsDoNotOpenAndComposeSaysSo() throws Exception {
        TemplateActivity activity = open(null);
        assertEquals(View.GONE, activity.findViewById(R.id.social_media_compose_tweet).getVisibility());
        AppRunner.perform(activity, "tap Great keynote at #HarbourEvents");
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.social_media_compose_tweet).performClick();
        assertEquals("The Twitter app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsComeOnlyForValuesInKeyOrderAndOpenTheirPages() throws Exception {
        TemplateActivity activity = open(AppRunner.content(stub.server.baseUrl(), "\"160\": \"#HarbourEvents\"", "\"160\": \"\"",
                "\"163\": \"\"", "\"163\": \"harbour.insta\"", "\"164\": \"\"", "\"164\": \"https://harbour.example/more\""));
        LinearLayout tabs = (LinearLayout) AppRunner.findId(activity, "social_media_button_holder");
        assertEquals(4, tabs.getChildCount());
        assertEquals("More", tabs.getChildAt(3).getContentDescription());
        assertEquals("Twitter Facebook Instagram", tabs.getChildAt(0).getContentDescription() + " "
                + tabs.getChildAt(1).getContentDescription() + " " + tabs.getChildAt(2).getContentDescription());
        WebView page = AppRunner.find(AppRunner.root(activity), WebView.class);
        assertEquals("http://mobile.twitter.com/harbourevents", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, AppRunner.findId(activity, "social_media_back").getVisibility());

        tabs.getChildAt(1).performClick();
        page = AppRunner.find(AppRunner.root(activity), WebView.class);
        assertEquals("https://m.facebook.com/harbourevents", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://m.facebook.com/harbourevents", null);
        assertEquals(View.VISIBLE, AppRunner.findId(activity, "social_media_loading").getVisibility());
        assertTrue(!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.facebook.com/x"));
        AppRunner.perform(activity, "tapid social_media_refresh");
        assertEquals("javascript:window.location.reload( true )", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, AppRunner.findId(activity, "social_media_loading").getVisibility());
        tabs.getChildAt(3).performClick();
        page = AppRunner.find(AppRunner.root(activity), WebView.class);
        assertEquals("https://harbour.example/more", shadowOf(page).getLastLoadedUrl());
    }
}
