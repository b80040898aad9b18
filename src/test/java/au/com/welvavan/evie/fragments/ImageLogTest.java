/*
 * Tests the image log page, where images from the gallery or camera are saved with captions and
 * shown in a grid. Each test opens page 267/1 in a fresh activity and adds entries through add. It
 * then checks the captions in the grid and the fragment's imageLog JSON and edit index.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLogTest {

    TemplateActivity activity;

    /**
     * Runs before each test, so every test starts with the log page open.
     */
    @Before
    public void openImageLog() throws Exception {
        activity = AppRunner.start(null, null);
        AppRunner.perform(activity, "open 267 1");
    }

    void add(String source, String caption) throws Exception {
        // One entry: camera icon, the Gallery or Camera choice, the matching source step, caption
        // and Save; only pick chooses Gallery, any other source Camera.
        for (String step : new String[]{"tapid image_log_camera", "tap " + (source.equals("pick") ? "Gallery" : "Camera"),
                source, "type caption_text " + caption, "tap Save"}) {
            AppRunner.perform(activity, step);
        }
    }

    ImageLogFragment page() {
        return (ImageLogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /**
     * Grid texts in order, which are the entry captions.
     */
    List<String> captions() {
        return AppRunner.texts(AppRunner.findId(activity, "image_log_grid"));
    }

    @Test
    public void imagesFromTheGalleryAndTheCameraAreLoggedWithTheirCaptions() throws Exception {
        // An empty log shows the no-images view and its hint, which hides after the first entry.
        assertEquals(View.VISIBLE, page().noImagesView.getVisibility());
        assertTrue(AppRunner.texts(AppRunner.root(activity)).contains("No images yet. Tap the camera to add one."));
        add("pick", "Main entrance");
        assertEquals(View.GONE, page().noImagesView.getVisibility());
        add("photo", "Stage");
        assertEquals(Arrays.asList("Main entrance", "Stage"), captions());
        // The second entry's image file exists under the app's files directory.
        String address = page().imageLog.getJSONObject(1).getString("address");
        assertTrue(new File(address).exists() && address.startsWith(activity.getFilesDir().getPath()));
        AppRunner.perform(activity, "tap Stage");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aHeldEntryIsReplacedInPlaceAndTheLogStaysWhenThePageComesBack() throws Exception {
        add("pick", "Main entrance");
        add("pick", "Stage");
        // Holding an entry marks it for replacement, so the new image and caption take its place
        // rather than the end.
        AppRunner.perform(activity, "hold Main entrance");
        AppRunner.perform(activity, "tap Camera");
        AppRunner.perform(activity, "photo");
        AppRunner.perform(activity, "type caption_text Lobby");
        AppRunner.perform(activity, "tap Save");
        assertEquals(Arrays.asList("Lobby", "Stage"), captions());
        // The edit index resets to -1 after the save, so the next add appends.
        assertEquals(-1, page().pendingEditIndex);
        add("pick", "Bar");
        assertEquals(Arrays.asList("Lobby", "Stage", "Bar"), captions());

        // Leaving for another page and coming back rebuilds the page, and the log comes back with
        // the same three captions.
        AppRunner.perform(activity, "open 262 1");
        AppRunner.perform(activity, "back");
        assertEquals(Arrays.asList("Lobby", "Stage", "Bar"), captions());
    }
}
