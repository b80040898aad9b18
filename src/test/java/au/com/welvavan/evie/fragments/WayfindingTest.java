package au.com.welvavan.evie.fragments;

import android.content.Intent;
import android.widget.TextView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.wayfinding.engine.WayfindingEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayfindingTest {

    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity activity;

    void open(String... replace) throws Exception {
        activity = AppRunner.start(AppRunner.content(stub.server.baseUrl(), replace), stub.server.baseUrl());
        AppRunner.perform(activity, "open 160 1");
    }

    List<String> screen() {
        return AppRunner.texts(AppRunner.root(activity));
    }

    String text(String id) {
        return ((TextView) AppRunner.findId(activity, id)).getText().toString();
    }

    @Test
    public void aScannedStartAndAPickedDestinationShowTheRoute() throws Exception {
        open();
        assertTrue(new File(AppUtils.getStorageDir(activity), "w1_level2.png").exists());
        AppRunner.perform(activity, "tapid wfs_button_qr");
        AppRunner.perform(activity, "scan sm~w1~LOBBY");
        assertEquals("Lobby", text("wfs_start_text"));
        AppRunner.perform(activity, "tapid wfs_button_dest");
        AppRunner.perform(activity, "tap Cafe");
        AppRunner.perform(activity, "tapid wfs_continue_arrow");
        assertEquals(Arrays.asList("Level 1", "1. Lobby", "2. Cafe", "Evie"), screen());
        assertEquals(Arrays.asList(4, 5, 6), WayfindingEngine.getInstance().findRoute(4, 6));
    }

    @Test
    public void badCodesAreRefusedAndLeaveTheStart() throws Exception {
        open();
        for (String code : new String[]{"xx~w1~lobby", "sm~w2~lobby", "sm~w1", "sm~w1~", "sm~w1~moon~x", "sm~w1~moon"}) {
            AppRunner.perform(activity, "tapid wfs_button_qr");
            AppRunner.perform(activity, "scan " + code);
            assertEquals(code, "That is not a wayfinding code.", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            assertEquals("", text("wfs_start_text"));
        }
        LayoutBuilder.navigate(activity, activity, 160, 1, "moon", null, 0, 0);
        AppRunner.settle(1000);
        assertEquals("", text("wfs_start_text"));
        AppRunner.perform(activity, "tapid wfs_button_start");
        assertEquals(Arrays.asList("Lobby", "Main hall", "Cafe", "Room 2"), screen());
    }

    @Test
    public void theDestinationsAreTheFocusListOrEverySpace() throws Exception {
        open();
        AppRunner.perform(activity, "tapid wfs_button_dest");
        assertEquals(Arrays.asList("Main hall", "Cafe", "Room 2"), screen());
        open("\"3\": \"hall-a\\nroom-2\\ncafe\"", "\"3\": \"\"");
        AppRunner.perform(activity, "tapid wfs_button_dest");
        assertEquals(Arrays.asList("Lobby", "Main hall", "Cafe", "Room 2"), screen());
    }

    @Test
    public void theEventDestinationNeedsTheUserAtTheEvent() throws Exception {
        String[][] atEvent = {{"\"4\": \"1\"", "\"4\": \"0\""}, {"\"publicId\"", "\"currentLocationId\": \"HALL-A\", \"publicId\"",
                "\"3\": \"\", \"4\"", "\"3\": \"lobby\\nhall-a\", \"4\""}, {}};
        for (String[] content : atEvent) {
            open(content);
            if (content.length == 0) AppRunner.perform(activity, "grant ACCESS_FINE_LOCATION");
            AppRunner.perform(activity, "location -33.87 151.21");
            AppRunner.perform(activity, "tapid wfs_button_dest_event");
            assertEquals(Arrays.asList("Opening keynote", "Design workshop"), screen());
        }
        for (String[] content : new String[][]{{}, {"\"120\": \"-33.8688\"", "\"120\": \"\""}}) {
            open(content);
            AppRunner.perform(activity, "grant ACCESS_FINE_LOCATION");
            AppRunner.perform(activity, content.length == 0 ? "location -37.81 144.96" : "location -33.87 151.21");
            AppRunner.perform(activity, "tapid wfs_button_dest_event");
            assertTrue(screen().contains("You don't seem to be at the event."));
        }
        open("\"4\": \"1\"", "\"4\": \"0\"", "hall-a\\nroom-2\\nrooftop", "rooftop");
        AppRunner.perform(activity, "tapid wfs_button_dest_event");
        assertTrue(screen().contains("No event location was found."));
        AppRunner.perform(activity, "tap OK");
        assertEquals("Find your way", screen().get(0));
    }

    @Test
    public void continueShakesTheBoxThatLacksItsSpace() throws Exception {
        open();
        AppRunner.findId(activity, "wfs_continue_arrow").performClick();
        assertNotNull(AppRunner.findId(activity, "wfs_start_box").getAnimation());
        AppRunner.perform(activity, "tapid wfs_button_start");
        AppRunner.perform(activity, "tap Cafe");
        AppRunner.perform(activity, "tapid wfs_button_dest");
        AppRunner.perform(activity, "tap Cafe");
        AppRunner.findId(activity, "wfs_start_box").clearAnimation();
        AppRunner.findId(activity, "wfs_continue_arrow").performClick();
        assertNull(AppRunner.findId(activity, "wfs_start_box").getAnimation());
        assertNotNull(AppRunner.findId(activity, "wfs_dest_box").getAnimation());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
