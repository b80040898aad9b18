/*
 * Tests the first pages reached from home: a content-chosen home page, the licence page and the
 * badge page with its QR code. content writes an edited copy of the shipped content.json to a temp
 * file, and AppRunner.start takes its path in place of the default. Badge tests read the QR image
 * the page saves in the files directory, named by the hash code of the encoded reference. ZXing
 * decodes that image so its text can be checked.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.AppRunner;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstPagesTest {

    /**
     * The shipped content file with the given values and badge fields changed, as a file of its own.
     */
    static String content(String[] values, String[] badgeFields) throws Exception {
        // Both arrays are read as key-value pairs, so an odd length throws at the last key; values
        // go into the top-level values object and badge fields into the fields of the first item,
        // which the badge page reads.
        JSONObject content = new JSONObject(new String(Files.readAllBytes(
                Paths.get("src/main/assets/content.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < values.length; i += 2) content.getJSONObject("values").put(values[i], values[i + 1]);
        JSONObject badge = content.getJSONArray("items").getJSONObject(0).getJSONObject("fields");
        for (int i = 0; i < badgeFields.length; i += 2) badge.put(badgeFields[i], badgeFields[i + 1]);
        // A new temp file on each call, so one test's edits never reach another.
        File file = File.createTempFile("content", ".json");
        Files.write(file.toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    static TextView text(TemplateActivity activity, String id) {
        return (TextView) AppRunner.findId(activity, id);
    }

    /**
     * Decodes the saved PNG, hands its ARGB pixels to ZXing and returns the text; when no code is
     * found QRCodeReader throws NotFoundException.
     */
    static String decodeQr(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void startOpensTheHomePageOfTheContent() throws Exception {
        // homeTemplate 262 makes the licence page the first page shown.
        TemplateActivity activity = AppRunner.start(content(new String[]{"homeTemplate", "262"}, new String[0]), null);
        assertTrue(text(activity, "licence_text").getText().toString().startsWith("This app ships"));
    }

    @Test
    public void licenceShowsTheLicencesFile() throws Exception {
        TemplateActivity activity = AppRunner.start(null, null);
        AppRunner.perform(activity, "tap Licences");
        // The page must show the licences file's whole text unchanged.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/licenses.txt"))),
                text(activity, "licence_text").getText().toString());
        AppRunner.perform(activity, "back");
        // Back returns to home, whose first text is the event name.
        assertEquals("Harbour Events 2026", AppRunner.texts(AppRunner.root(activity)).get(0));
    }

    @Test
    public void badgeDrawsAndSavesTheQrCodeOfTheInternalReference() throws Exception {
        TemplateActivity activity = AppRunner.start(null, null);
        AppRunner.perform(activity, "tap My Badge");
        assertEquals("My Badge", text(activity, "badge_page_name").getText().toString());
        assertEquals("Alex Morgan", text(activity, "badge_text_view_1").getText().toString());
        // The file name is the files dir path with the hash code appended directly, with no
        // separator; with no badge reference the code holds sb~1001.
        File saved = new File(activity.getFilesDir().getPath() + "sb~1001".hashCode());
        assertEquals("sb~1001", decodeQr(saved));
        ImageView qr = (ImageView) AppRunner.findId(activity, "badge_qr_code");
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        // The busy indicator is gone once the code is drawn.
        assertEquals(null, activity.findViewById(com.crowdcomms.elements.R.id.content_busy));
    }

    @Test
    public void badgeEncodesTheBadgeReferenceWhenThereIsOne() throws Exception {
        // A badgeReference value is encoded instead of sb~1001, and the file name follows the
        // encoded text.
        TemplateActivity activity = AppRunner.start(content(new String[]{"badgeReference", "B-77"}, new String[0]), null);
        AppRunner.perform(activity, "tap My Badge");
        assertEquals("B-77", decodeQr(new File(activity.getFilesDir().getPath() + "B-77".hashCode())));
    }

    @Test
    public void badgeReusesTheSavedQrFile() throws Exception {
        File filesDir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        File saved = new File(filesDir.getPath() + "sb~1001".hashCode());
        // A 7x7 PNG is written where the page would save the code for sb~1001.
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long length = saved.length();
        TemplateActivity activity = AppRunner.start(null, null);
        AppRunner.perform(activity, "tap My Badge");
        ImageView qr = (ImageView) AppRunner.findId(activity, "badge_qr_code");
        // The page shows the existing file and leaves its length unchanged rather than drawing a
        // new code.
        assertEquals(7, qr.getDrawable().getIntrinsicWidth());
        assertEquals(length, saved.length());
    }

    @Test
    public void badgeLinesTakeTheirColoursAndSizesWithFallbacks() throws Exception {
        TemplateActivity activity = AppRunner.start(content(new String[0], new String[]{
                "20", "zzz", "21", "#00FF00", "22", "C62828", "23", "#12345",
                "30", "9", "31", "x", "32", "2"}), null);
        AppRunner.perform(activity, "tap My Badge");
        assertEquals(Color.BLACK, text(activity, "badge_text_view_1").getCurrentTextColor());
        assertEquals(Color.GREEN, text(activity, "badge_text_view_2").getCurrentTextColor());
        assertEquals(Color.parseColor("#C62828"), text(activity, "badge_text_view_3").getCurrentTextColor());
        assertEquals(Color.BLACK, text(activity, "badge_text_view_4").getCurrentTextColor());
        // Sizes are in sp, so expected pixels scale by the scaled density; half a pixel of
        // tolerance allows for rounding.
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(AppConstants.TEXT_SIZES[0] * sp, text(activity, "badge_text_view_1").getTextSize(), 0.5f);
        assertEquals(AppConstants.TEXT_SIZES[0] * sp, text(activity, "badge_text_view_2").getTextSize(), 0.5f);
        assertEquals(AppConstants.TEXT_SIZES[2] * sp, text(activity, "badge_text_view_3").getTextSize(), 0.5f);
    }
}
