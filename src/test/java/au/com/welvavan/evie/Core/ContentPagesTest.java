/*
 * Drives the event app through its content pages under Robolectric, against a stub server held by
 * a JUnit rule. Each test calls start to launch the activity with the shipped content, sometimes
 * edited by search-and-replace strings. It then uses go to feed text steps such as tap, back and
 * open to AppRunner. Results are read back through the visible texts in screen order, the fragment
 * in the page container, views of the current layout page, the next started intent, and records
 * held by the stub server, the favourites store and the calendar stub. Every helper reads the
 * activity field, so start must run first.
 */
package au.com.welvavan.evie.Core;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Core.Page.DetailPageFragment;
import au.com.welvavan.evie.Core.layout.BaseLayoutFragment;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.TemplateActivity;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.VisitRecords;
import au.com.welvavan.evie.Models.personal.Favourites;
import au.com.welvavan.evie.Models.personal.NoteStore;
import au.com.welvavan.evie.fragments.MapFragment;
import au.com.welvavan.evie.fragments.VotingFragment;

import com.crowdcomms.elements.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives real decoded bitmaps, so the header width checks see actual pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentPagesTest {

    /**
     * Public and final as JUnit requires for a rule field; its base URL is handed to the app at
     * start, and its click and favourite records are read back in assertions.
     */
    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    /**
     * Set by start and read by every other helper; null until start runs.
     */
    TemplateActivity activity;

    /**
     * The strings go to AppRunner.content with the stub server's base URL, and the tests pass them
     * as text to find followed by its replacement; start() with none is used where no edit is
     * needed.
     */
    void start(String... replace) throws Exception {
        activity = AppRunner.start(AppRunner.content(stub.server.baseUrl(), replace), stub.server.baseUrl());
    }

    /**
     * Steps run in order on the same activity, so a failing step stops the rest; each is one
     * AppRunner command such as "tap Program" or "back".
     */
    void go(String... steps) throws Exception {
        for (String step : steps) AppRunner.perform(activity, step);
    }

    /**
     * The tests treat element 0 of this list as the page title.
     */
    List<String> screen() {
        return AppRunner.texts(AppRunner.root(activity));
    }

    /**
     * The fragment now in the page container, or null if none is there.
     */
    Object page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    <T extends View> T view(int id) {
        // Works only while the current page is a BaseLayoutFragment; on any other page the cast
        // throws.
        return ((BaseLayoutFragment) page()).rootView.findViewById(id);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call reads the
     * intent started since the last call; with none it returns null and getDataString throws.
     */
    String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void pagesLeadFromHomeWithTheirDialogsAndBackReturns() throws Exception {
        // Puts a Morning tea item (template 24, module 2, parent 20/1) at the front of the items
        // array so it shows in the Program list.
        start("\"items\": [", "\"items\": [{\"template\": 24, \"module\": 2, \"parent\": [20, 1], \"fields\": {\"1\": \"Morning tea\"}},");
        assertEquals("Harbour Events 2026", screen().get(0));
        go("tap Program");
        // Program's dialog comes first and must be dismissed before its list appears.
        assertEquals(Arrays.asList("Welcome", "Tap a day to see its sessions.", "OK"), screen());
        go("tap OK");
        assertTrue(screen().contains("Morning tea"));
        go("tap Day 2");
        // Day 2 has a dialog of its own on first open.
        assertEquals(Arrays.asList("Late change", "The closing panel moved to 16:00.", "Got it"), screen());
        go("tap Got it", "tap Closing panel");
        assertEquals("Closing panel", screen().get(0));
        // Three backs unwind session, day and Program to home; reopening shows Program's title at
        // once, so its dialog does not return, while Day 2's dialog shows again.
        go("back", "back", "back", "tap Program");
        assertEquals("Program", screen().get(0));
        go("tap Day 2");
        assertEquals("Late change", screen().get(0));
        go("tap Got it", "back", "back", "back");
        assertEquals("Harbour Events 2026", screen().get(0));
        // ItemKey takes the module first and the template second, so this is Day 2 as template 21,
        // module 2, marked visited by opening it.
        assertTrue(VisitRecords.load(activity, new ItemKey(2, 21)).visited);
    }

    @Test
    public void headersByTypeSubheaderRowsTheBannerAndTheEmptyMessage() throws Exception {
        // Changes the header value next to id 22 from 2 to 3, which gives module 1 the 0.5625
        // ratio checked below instead of the 0.4 seen in the contact test.
        start("\"id\": 22, \"header\": 2", "\"id\": 22, \"header\": 3");
        go("open 22 1");
        // The subheader holds title, day and time rows.
        assertEquals(3, ((ViewGroup) view(R.id.def_subheader)).getChildCount());
        ((BaseLayoutFragment) page()).showProgressOn((ViewGroup) view(R.id.def_subheader));
        ((BaseLayoutFragment) page()).hideProgressBar();
        // Showing and then hiding a progress bar on the subheader must leave the same three rows.
        assertEquals(3, ((ViewGroup) view(R.id.def_subheader)).getChildCount());
        assertEquals(Arrays.asList("Opening keynote", "Day 1", "09:00 - 10:00"), screen().subList(0, 3));
        // Module 1 gives ratio 0.5625 with a 160-pixel image, and module 5 below gives 0.4 with
        // 200 pixels, so each item carries its own header.
        assertEquals(0.5625f, ((ScalableImageView) view(R.id.def_header)).aspectRatio, 0.001f);
        assertEquals(160, ((BitmapDrawable) ((ImageView) view(R.id.def_header)).getDrawable()).getBitmap().getWidth());
        assertNotNull(view(R.id.def_banner));
        go("back", "open 22 5");
        assertEquals(0.4f, ((ScalableImageView) view(R.id.def_header)).aspectRatio, 0.001f);
        assertEquals(200, ((BitmapDrawable) ((ImageView) view(R.id.def_header)).getDrawable()).getBitmap().getWidth());
        // Item 10/2 has no image of its own, so the generic header resource shows, and with no
        // entries the empty message appears.
        go("back", "open 10 2");
        assertEquals(R.drawable.header_generic_2, shadowOf(((ImageView) view(R.id.def_header)).getDrawable()).getCreatedFromResId());
        assertTrue(screen().contains("No data"));
    }

    @Test
    public void contactRowsOpenTheirAppsAndListsSkipEmptyEntries() throws Exception {
        start();
        go("open 22 1");
        // The three rows straight after the phone number must be the two emails and the website in
        // that order, so a blank entry between them would fail the check.
        assertEquals(Arrays.asList("info@harbour.example", "press@harbour.example", "https://harbour.example"),
                screen().subList(screen().indexOf("+61 2 5550 1000") + 1, screen().indexOf("+61 2 5550 1000") + 4));
        go("tap +61 2 5550 1000");
        // Spaces are stripped from the number for the dial URI.
        assertEquals("tel:+61255501000", opened());
        go("tap press@harbour.example");
        assertEquals("mailto:press@harbour.example", opened());
        go("tap https://harbour.example");
        assertEquals("https://harbour.example", opened());
        // Without the header edit, module 1 gets ratio 0.4 rather than 0.5625, while its image
        // stays 160 pixels wide.
        assertEquals(0.4f, ((ScalableImageView) view(R.id.def_header)).aspectRatio, 0.001f);
        assertEquals(160, ((BitmapDrawable) ((ImageView) view(R.id.def_header)).getDrawable()).getBitmap().getWidth());
        // Each social handle opens its service's profile URL with the handle appended.
        go("tap Dana Ruiz", "tap danaruiz");
        assertEquals("https://twitter.com/danaruiz", opened());
        go("tap harbourbank");
        assertEquals("https://www.facebook.com/harbourbank", opened());
        go("tap dana-ruiz");
        assertEquals("https://www.linkedin.com/in/dana-ruiz", opened());
        // A mobile number on Lee Park's page opens a text-message URI, also without spaces.
        go("back", "tap Lee Park", "tap +61 400 555 010");
        assertEquals("sms:+61400555010", opened());
    }

    @Test
    public void theBookmarkTogglesThroughItsStatesAsksForTheCalendarAndSyncs() throws Exception {
        start();
        // The calendar step runs before the page opens; the first Bookmark tap asks about the
        // calendar.
        go("calendar", "open 22 4", "tap Bookmark");
        assertTrue(screen().contains("Add this session to your calendar?"));
        go("tap Yes", "answer deny");
        // Refusing the calendar permission shows a toast, but the next lines check that the
        // bookmark is still set.
        assertEquals("The session could not be added to your calendar.", ShadowToast.getTextOfLatestToast());
        ImageView icon = (ImageView) ((ViewGroup) view(R.id.action_bar_favourites)).getChildAt(0);
        assertEquals(255, icon.getImageAlpha());
        assertTrue(Favourites.isFavourite(activity, new ItemKey(4, 22)));
        // A second favourite is set directly so the server list after the next tap shows only what
        // remains.
        Favourites.setFavourite(activity, new ItemKey(1, 24), true);
        go("tap Bookmark");
        assertEquals(128, icon.getImageAlpha());
        // The server then holds only 24/1, so removing 22/4 reached it.
        assertEquals("[{templateId=24, moduleId=1}]", stub.server.favourites("u1001").toString());
        Favourites.setFavourite(activity, new ItemKey(1, 24), false);
        // With 24/1 cleared again, the third tap bookmarks once more and granting the permission
        // adds the session's calendar event.
        go("tap Bookmark", "tap Yes", "answer grant");
        assertEquals("Closing panel", AppRunner.Calendar.events.get(0).getAsString("title"));
        // The fourth tap removes the favourite, yet alpha is back to 255 as after the first tap,
        // so alpha alone does not give the state.
        go("tap Bookmark");
        assertEquals(255, icon.getImageAlpha());
        assertFalse(Favourites.isFavourite(activity, new ItemKey(4, 22)));
    }

    @Test
    public void aSavedNoteTintsTheNotesIcon() throws Exception {
        start();
        // The note is stored under a key built from item 1/22 and type 2, and is read back with
        // the same type.
        go("open 22 1", "tap Notes", "type note_text Sit near the front", "tap Save");
        assertEquals("Sit near the front", new NoteStore(activity).getNote(NoteStore.keyFor(new ItemKey(1, 22), 2), 2).text);
        // Reopening rebuilds the action bar, where a saved note swaps the notes icon for another
        // drawable.
        go("back", "open 22 1");
        ImageView icon = (ImageView) ((ViewGroup) view(R.id.action_bar_notes)).getChildAt(0);
        assertTrue(shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.actionbar_notes);
    }

    @Test
    public void liveStatusShowsScansCommentsAndSessions() throws Exception {
        start();
        go("open 22 1");
        // The badge counts two comments; its background colour here is compared with the one after
        // the comments are viewed below.
        assertEquals("2", ((android.widget.TextView) view(R.id.action_bar_comments_badge)).getText().toString());
        assertEquals(-2930634, ((GradientDrawable) view(R.id.action_bar_comments_badge).getBackground()).getColor().getDefaultColor());
        assertTrue(screen().containsAll(Arrays.asList("Live session", "Open now")));
        // A live session shows its open button with its indicator colour.
        assertEquals(0xFF43A047, ((ColorDrawable) view(R.id.is_button_indicator).getBackground()).getColor());
        go("tap Comments");
        // The comments page URL is the server base, the template-module pair and the user's key.
        assertEquals(stub.server.baseUrl() + "messaging/comments/22-1?key=k-1001",
                shadowOf(AppRunner.find(AppRunner.root(activity), WebView.class)).getLastLoadedUrl());
        go("back", "back", "open 22 1");
        // After viewing the comments and reopening, the badge takes a different background colour.
        assertEquals(-8487298, ((GradientDrawable) view(R.id.action_bar_comments_badge).getBackground()).getColor().getDefaultColor());
        go("tap Open now");
        assertTrue(page() instanceof VotingFragment);
        go("back", "back", "open 22 2");
        // Module 2 shows the tracking icon as something other than the plain tick, and its button
        // opens an outside web address.
        ImageView tick = (ImageView) ((ViewGroup) view(R.id.action_bar_tracking)).getChildAt(0);
        assertTrue(shadowOf(tick.getDrawable()).getCreatedFromResId() != R.drawable.icon_tick);
        go("tap Open in the browser");
        assertEquals("https://harbour.example/workshop-live", opened());
        go("back", "open 22 4");
        // A session not yet open shows that text, and the indicator's row takes no taps.
        assertTrue(screen().contains("Not open yet"));
        assertFalse(((View) view(R.id.is_button_indicator).getParent()).hasOnClickListeners());
    }

    @Test
    public void theSponsorBannerRecordsItsClickAndOpensItsTarget() throws Exception {
        start();
        // Tapping the banner on 22/1 records one click for banner 6/1 on the server and opens its
        // target page.
        go("open 22 1", "tapid def_banner");
        assertEquals(1, stub.server.clicks(6, 1));
        assertEquals("Design workshop", screen().get(0));
        // On 20/1 the Program dialog is dismissed first; its banner click counts for 6/2, and the
        // page then shown is titled Program.
        go("back", "back", "open 20 1", "tap OK", "tapid def_banner");
        assertEquals(1, stub.server.clicks(6, 2));
        assertEquals("Program", screen().get(0));
    }

    @Test
    public void actionRowsOpenTheDetailPageVotingTheCalendarAndTheMap() throws Exception {
        start();
        // More details opens the detail page fragment, which shows the contact rows.
        go("calendar", "open 22 1", "tap More details");
        assertTrue(page() instanceof DetailPageFragment && screen().contains("info@harbour.example"));
        go("back", "tap Vote");
        assertTrue(page() instanceof VotingFragment);
        go("back", "tap Add to calendar", "answer grant");
        assertEquals(1, AppRunner.Calendar.events.size());
        // The calendar and location rows are both labelled Open, so they are told apart by their
        // order in the view tree.
        List<android.widget.TextView> open = new java.util.ArrayList<>();
        for (android.widget.TextView text : AppRunner.findAll(AppRunner.root(activity), android.widget.TextView.class)) {
            if (text.getText().toString().equals("Open")) open.add(text);
        }
        AppRunner.tap(open.get(0));
        // The first Open starts the system calendar at a time URI.
        assertTrue(opened().startsWith("content://com.android.calendar/time/"));
        AppRunner.tap(open.get(1));
        // The map page needs time to load its HTML into the WebView before the checks.
        AppRunner.settle(1000);
        assertTrue(page() instanceof MapFragment);
        assertTrue(shadowOf(AppRunner.find(AppRunner.root(activity), WebView.class)).getLastLoadDataWithBaseURL().data
                .contains("<p>Main hall, level 1. Follow the signs from the lobby.</p>"));
    }
}
