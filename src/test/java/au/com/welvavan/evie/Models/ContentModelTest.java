/*
 * Checks the content model helpers directly against the app's stored content, without opening any
 * page. ItemStore lookups are compared by module ids through the modules helper. Date helpers are
 * checked by their formatted strings, and the visit, favourite and note stores by saving and
 * reading back. The last test starts a stub server of its own to check banner clicks and favourite
 * sync.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.content.FilterOption;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemStore;
import au.com.welvavan.evie.Models.content.VisitRecord;
import au.com.welvavan.evie.Models.content.VisitRecords;
import au.com.welvavan.evie.Models.personal.Favourites;
import au.com.welvavan.evie.Models.personal.NoteItem;
import au.com.welvavan.evie.Models.personal.NoteStore;
import au.com.welvavan.evie.Models.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentModelTest {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps order and duplicates, so each assertion checks both which items come back and in what
     * sequence.
     */
    static List<Integer> modules(List<ItemKey> items) {
        List<Integer> modules = new ArrayList<>();
        for (ItemKey item : items) modules.add(item.getModuleId());
        return modules;
    }

    @Test
    public void parentsChildrenFiltersSubItemsAndScheduleOrder() {
        // Lookups take template ids before module ids, as getParent's result shows; items under
        // 21/1 with template 22 come back as modules 1 to 3.
        assertEquals(Arrays.asList(1, 2, 3), modules(ItemStore.getChildItems(context, 21, 1, 22)));
        // A layer can mix templates, so module 1 appears twice.
        assertEquals(Arrays.asList(1, 2, 1), modules(ItemStore.getLayerItems(context, 20, 1)));
        ArrayList<FilterOption> talks = new ArrayList<>(Collections.singletonList(new FilterOption(30, "talk")));
        // Among the items under 21/2, only module 4 matches the talk option.
        assertEquals(Arrays.asList(4), modules(ItemStore.getFilteredItems(context, 22, 21, 2, talks)));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), modules(ItemStore.getAllItems(context, 20, 1, 22)));
        ItemKey day = ItemStore.getParent(context, 22, 4);
        assertEquals(21, day.getTemplateId());
        assertEquals(2, day.getModuleId());
        // A top-level item has no parent and yields null.
        assertNull(ItemStore.getParent(context, 1, 1));
        assertEquals("home.png", ItemStore.getModuleImage(context, 22, 4));

        // Sub-items come back as module 2 then module 1, not in module order.
        assertEquals(Arrays.asList(2, 1), modules(ItemStore.getSubItems(context, 22, 1, 26)));
        List<ItemKey> schedule = ItemStore.getAllItems(context, 20, 1, 22);
        // Reversing first makes the result depend on the comparator alone; sorting by schedule
        // puts module 3 before module 2.
        Collections.reverse(schedule);
        Collections.sort(schedule, new ItemComparator(context));
        assertEquals(Arrays.asList(1, 3, 2, 4, 5), modules(schedule));
    }

    @Test
    public void datesTimesAndRanges() {
        AppDatabase db = AppDatabase.getInstance(context);
        // The flag picks the long forms of day and month names.
        assertEquals("Mon 14 Dec", DateFormatter.formatDay("2026-12-14", false));
        assertEquals("Monday 14 December", DateFormatter.formatDay("2026-12-14", true));
        assertEquals("14 Dec 2026", DateFormatter.formatDate("2026-12-14", false));
        assertEquals("Monday, 14 December 2026", DateFormatter.formatDate("2026-12-14", true));
        // An unparseable date yields an empty string.
        assertEquals("", DateFormatter.formatDay("soon", false));
        // Start and end give a range, a start alone gives just that time, and no times give an
        // empty string.
        assertEquals("09:00 - 10:00", DateFormatter.formatTimeRange(22, 1, db));
        assertEquals("10:00", DateFormatter.formatTimeRange(22, 3, db));
        assertEquals("", DateFormatter.formatTimeRange(22, 5, db));
        assertTrue(DateFormatter.hasTimes(db, 22, 3));
        assertFalse(DateFormatter.hasTimes(db, 22, 5));
        // A same-day range names the day once, a range over two days names both, and an empty
        // start gives nothing.
        assertEquals("Mon 14 Dec, 09:00 - 10:00", RangeFormatter.format("2026-12-14 09:00", "2026-12-14 10:00"));
        assertEquals("Mon 14 Dec, 09:00 - Tue 15 Dec, 17:00", RangeFormatter.format("2026-12-14 09:00", "2026-12-15 17:00"));
        assertEquals("", RangeFormatter.format("", "2026-12-15 17:00"));
    }

    @Test
    public void visitsFavouritesAndNotesAreKept() {
        ItemKey session = new ItemKey(2, 22);
        // An item never saved loads as a record with both flags false.
        VisitRecord visit = VisitRecords.load(context, session);
        assertFalse(visit.visited || visit.scanned);
        visit.visited = true;
        visit.lastCommentTime = "2026-12-14 09:30";
        visit.save(context);
        VisitRecord again = VisitRecords.load(context, session);
        assertTrue(again.visited && !again.scanned);
        assertEquals("2026-12-14 09:30", again.lastCommentTime);
        // Records are kept per item, so module 1 stays unvisited.
        assertFalse(VisitRecords.load(context, new ItemKey(1, 22)).visited);
        // Tracking is set per template: on for 22, off for 21.
        assertTrue(VisitRecords.isTrackingEnabled(context, 22) && !VisitRecords.isTrackingEnabled(context, 21));

        Favourites.setFavourite(context, session, true);
        assertTrue(Favourites.isFavourite(context, session) && !Favourites.isFavourite(context, new ItemKey(2, 21)));
        Favourites.setFavourite(context, session, false);
        assertFalse(Favourites.isFavourite(context, session));

        NoteStore notes = new NoteStore(context);
        String key = NoteStore.keyFor(session, 2);
        // Notes are looked up by key and type; another type misses even with the same key.
        assertNull(notes.getNote(key, 2));
        notes.saveNote(new NoteItem(key, 2, "Bring a laptop"));
        // A new store reads the saved note, so it lasts beyond the instance that saved it.
        assertEquals("Bring a laptop", new NoteStore(context).getNote(key, 2).text);
        assertNull(notes.getNote(key, 1));
    }

    @Test
    public void bannersAreSharedOutAndClicksAndSyncsReachTheServer() throws Exception {
        // Pages can get different banners: 22/4 and 20/2 get module 1, while 20/1 gets module 2.
        assertEquals(1, BannerPicker.pickBanner(context, 22, 4));
        assertEquals(2, BannerPicker.pickBanner(context, 20, 1));
        assertEquals(1, BannerPicker.pickBanner(context, 20, 2));
        // With every template 6 item deleted there is no banner left, and 0 comes back.
        AppDatabase.getInstance(context).getWritableDatabase().delete("items", "template = ?", new String[]{"6"});
        assertEquals(0, BannerPicker.pickBanner(context, 22, 4));

        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        try {
            // The app's URLs must point at this server before the click and sync are sent.
            ServerUrls.init(server.baseUrl());
            ClickTracker.trackClick(context, 6, 1);
            Favourites.setFavourite(context, new ItemKey(4, 22), true);
            SyncManager.requestSync(context);
            // Gives the sync time to reach the server before its records are read.
            AppRunner.settle(1000);
            assertEquals(1, server.clicks(6, 1));
            assertEquals("[{templateId=22, moduleId=4}]", server.favourites("u1001").toString());
        } finally {
            // Stopped even when an assertion fails.
            server.stop();
        }
    }
}
