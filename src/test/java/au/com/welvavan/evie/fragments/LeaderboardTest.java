package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.StubServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderboardTest {

    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    TemplateActivity activity;
    ListView list;

    @Before
    public void openLeaderboard() throws Exception {
        activity = AppRunner.start(null, stub.server.baseUrl());
        AppRunner.perform(activity, "open 263 1");
        list = (ListView) AppRunner.findId(activity, "leaderboard_listview");
    }

    View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void leaderboardRanksTheProfilesWithTheirHighlightsAndScrollsToTheUser() throws Exception {
        assertEquals(8, list.getAdapter().getCount());
        View first = row(0);
        assertEquals("Jordan Reyes", text(first, R.id.leaderboard_user_name));
        assertEquals("1st", text(first, R.id.leaderboard_user_position));
        assertEquals("980 points", text(first, R.id.leaderboard_user_points));
        assertEquals("6/6", text(first, R.id.leaderboard_achievement_count_text));
        assertEquals(R.drawable.leaderboard_position_1,
                shadowOf(first.findViewById(R.id.leaderboard_user_position_background).getBackground()).getCreatedFromResId());
        int gold = activity.getResources().getColor(R.color.leaderboardFirstPlace);
        assertEquals(gold, color(first, R.id.leaderboard_achievement_count_text));
        assertEquals("2nd", text(row(2), R.id.leaderboard_user_position));
        assertEquals(Color.WHITE, color(row(2), R.id.leaderboard_user_position));

        View user = row(4);
        assertEquals("Alex Morgan", text(user, R.id.leaderboard_user_name));
        assertEquals("5th", text(user, R.id.leaderboard_user_position));
        assertEquals(Color.BLACK, color(user, R.id.leaderboard_user_position));
        assertEquals(AppDatabase.getInstance(activity).getColor(11), color(user, R.id.leaderboard_user_points));
        assertEquals(Color.BLACK, color(user, R.id.leaderboard_achievement_count_text));
        assertEquals(Color.BLACK, color(row(5), R.id.leaderboard_user_name));
        assertTrue(list.getLastVisiblePosition() >= 4 && list.getFirstVisiblePosition() > 0);
    }

    @Test
    public void pullToRefreshReloadsAndAFailedFetchShowsTheOfflineText() throws Exception {
        Object before = list.getAdapter();
        AppRunner.perform(activity, "refresh");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) AppRunner.findId(activity, "leaderboard_swiperefresh_layout");
        assertTrue(!refresh.isRefreshing());
        assertNotSame(before, list.getAdapter());

        stub.server.stop();
        AppRunner.perform(activity, "refresh");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leaderboard_offline_text).getVisibility());
        assertEquals("You are offline. Pull down to try again.",
                ((TextView) activity.findViewById(R.id.leaderboard_offline_text)).getText().toString());
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertTrue(!refresh.isRefreshing());

        stub.server = StubServer.start(0, new File("stubs/server/data"));
        ServerUrls.init(stub.server.baseUrl());
        AppRunner.perform(activity, "refresh");
        assertEquals(View.GONE, activity.findViewById(R.id.leaderboard_offline_text).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void tappingARowOpensThatProfile() throws Exception {
        shadowOf(list).performItemClick(1);
        AppRunner.settle(500);
        WebView page = (WebView) AppRunner.findId(activity, "web_webview");
        assertEquals(stub.server.baseUrl() + "messaging/profile/u1002?key=k-1001", shadowOf(page).getLastLoadedUrl());
        AppRunner.perform(activity, "back");
        assertEquals(8, ((ListView) AppRunner.findId(activity, "leaderboard_listview")).getAdapter().getCount());
    }
}
