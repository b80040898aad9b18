package au.com.welvavan.evie.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebMessageTest {

    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity activity;

    @Before
    public void openMessaging() throws Exception {
        activity = AppRunner.start(null, stub.server.baseUrl());
        AppRunner.perform(activity, "open 264 1");
    }

    String pageUrl() {
        return shadowOf((WebView) AppRunner.findId(activity, "web_webview")).getLastLoadedUrl();
    }

    WebMessageFragment page() {
        return (WebMessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    @Test
    public void theTopicPageLoadsAndItsDetailsSetTheHeaderAndTopic() throws Exception {
        assertEquals(stub.server.baseUrl() + "messaging/topic/welcome?key=k-1001", pageUrl());
        assertEquals(View.GONE, AppRunner.findId(activity, "web_loading").getVisibility());
        AppRunner.perform(activity, "link Say hello & meet others – day 1");
        assertEquals("Welcome", ((TextView) AppRunner.findId(activity, "web_title")).getText().toString());
        assertEquals("Say hello & meet others – day 1",
                ((TextView) AppRunner.findId(activity, "web_subtitle")).getText().toString());
        AppRunner.perform(activity, "message {\"type\":\"Details\",\"topicId\":\"keynote\",\"name\":\"Q\",\"subtitle\":\"a%20b\"}");
        assertEquals(stub.server.baseUrl() + "messaging/topic/keynote?key=k-1001", page().buildUrl());
    }

    @Test
    public void thePagesLinksOpenTheImageTheReplyTheProfileAndTheConversation() throws Exception {
        AppRunner.perform(activity, "link Photo m1.png");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        AppRunner.perform(activity, "link Reply");
        assertEquals(stub.server.baseUrl() + "messaging/reply/welcome?key=k-1001", pageUrl());
        AppRunner.perform(activity, "back");
        AppRunner.perform(activity, "link Jordan Reyes");
        assertEquals(stub.server.baseUrl() + "messaging/profile/u1004?key=k-1001", pageUrl());
        AppRunner.perform(activity, "back");
        AppRunner.perform(activity, "link Message Jordan Reyes");
        assertTrue(page() instanceof ConversationFragment);
        assertEquals(stub.server.baseUrl() + "messaging/conversation/welcome?key=k-1001", pageUrl());
        AppRunner.perform(activity, "back");
        AppRunner.perform(activity, "back");
        assertEquals("Harbour Events 2026", AppRunner.texts(AppRunner.root(activity)).get(0));
    }

    @Test
    public void unknownMessagesAndBadJsonAreIgnored() throws Exception {
        WebMessageFragment before = page();
        AppRunner.perform(activity, "message {\"type\":\"dance\"}");
        AppRunner.perform(activity, "message {not json");
        AppRunner.perform(activity, "message {\"type\":\"actionpage\"}");
        assertEquals(before, page());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
