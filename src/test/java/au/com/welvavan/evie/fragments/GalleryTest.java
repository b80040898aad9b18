/*
 * Tests the gallery page, which loads its media from the server. The grid fills with the server's
 * items, and tapping one opens a dialog with the full image. A failed or refused fetch leaves the
 * empty message, whose icon reacts to a tap.
 */
package au.com.welvavan.evie.fragments;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * Provides the stub server whose base URL the tests pass to the app.
     */
    @Rule
    public final AppRunner.ServerRule stub = new AppRunner.ServerRule();

    @Test
    public void galleryShowsTheServersMediaAndTheTappedFullImage() throws Exception {
        TemplateActivity activity = AppRunner.start(null, stub.server.baseUrl());
        AppRunner.perform(activity, "open 221 1");
        GridView grid = (GridView) AppRunner.findId(activity, "gallery_grid");
        // The item count is known before images load; the settle lets the first thumbnail arrive.
        assertEquals(4, grid.getAdapter().getCount());
        AppRunner.settle(1000);
        assertTrue(((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        // Tapping the second item opens its full image in a dialog once the load settles.
        shadowOf(grid).performItemClick(1);
        AppRunner.settle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView full = dialog.findViewById(R.id.full_image);
        assertNotNull(full.getDrawable());
        // Tapping the full image closes the dialog.
        full.performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void galleryShowsTheEmptyStateWhenTheFetchFailsOrIsRefused() throws Exception {
        // A wrong urlKey leaves the stub server with an unknown user.
        String unknownUser = FirstPagesTest.content(new String[]{"urlKey", "wrong"}, new String[0]);
        // Two runs, one with no server on port 1 and one with the stub and the unknown key, must
        // both end in the same empty state.
        for (String[] run : new String[][]{{null, "http://127.0.0.1:1/"}, {unknownUser, stub.server.baseUrl()}}) {
            TemplateActivity activity = AppRunner.start(run[0], run[1]);
            AppRunner.perform(activity, "open 221 1");
            // Passes only when the grid has no adapter.
            assertEquals(0, ((GridView) AppRunner.findId(activity, "gallery_grid")).getAdapter() == null ? 0 : 1);
            ImageView noData = (ImageView) ((android.view.ViewGroup) AppRunner.findText(
                    AppRunner.root(activity), "No data").getParent()).getChildAt(0);
            // The tapped empty icon switches to no_dataw and is back to no_data after 400 ms.
            noData.performClick();
            assertEquals(R.drawable.no_dataw, shadowOf(noData.getDrawable()).getCreatedFromResId());
            AppRunner.settle(400);
            assertEquals(R.drawable.no_data, shadowOf(noData.getDrawable()).getCreatedFromResId());
        }
    }
}
