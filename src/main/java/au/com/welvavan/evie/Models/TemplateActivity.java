/*
 * Hosts every page as a fragment in one container and keeps its own list of them as the stack. The
 * top page is attached and the pages below it are detached. On creation it points the server
 * addresses at the database's base URL, installs the Picasso singleton once per process, and opens
 * the home page named by the homeTemplate and homeModule values. As the pages' content host, it
 * also provides busy spinners inside views, a modal progress dialog, full-screen image viewing and
 * profile pages. It passes QR scan and image picker results on to their listeners.
 */
package au.com.welvavan.evie.Models;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.media.ImagePickerCallback;
import au.com.welvavan.evie.Models.media.LoadingDialog;
import au.com.welvavan.evie.Views.QrResultListener;
import au.com.welvavan.evie.fragments.WebMessageFragment;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The launcher. It shows the app's pages as a stack: a page opened from the page at depth d goes
 * at depth d + 1, Back closes the top page, and Back on the first page closes the app.
 */
public class TemplateActivity extends FragmentActivity implements ContentHost {

    /**
     * The flag is static so a recreated activity does not install the singleton again.
     * Picasso.setSingletonInstance throws if it is called twice.
     */
    private static boolean picassoReady;

    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int QR_SCAN_REQUEST = 49374;

    /**
     * The pages in depth order, so a page's index is its depth. Every transaction here changes
     * both this list and the fragment manager, which keeps them in step.
     */
    private final ArrayList<Fragment> pages = new ArrayList<>();
    private ProgressDialog loading;
    private QrResultListener qrListener;
    private LoadingDialog imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppDatabase db = AppDatabase.getInstance(this);
        ServerUrls.init(db.baseUrl);
        if (!picassoReady) {
            Picasso.setSingletonInstance(new Picasso.Builder(getApplicationContext()).build());
            picassoReady = true;
        }
        setContentView(R.layout.template_activity);
        // Both values must be whole numbers, or parseInt throws and creation fails.
        LayoutBuilder.navigate(this, this, Integer.parseInt(db.getValue("homeTemplate")),
                Integer.parseInt(db.getValue("homeModule")), null, null, -1, 0);
    }

    /**
     * Shows the page at depth + 1; the pages deeper than that are closed.
     */
    public void showPage(Fragment page, int depth, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Removes pages from the top until depth + 1 remain. For example, with pages 0 to 3 and
        // depth 1, pages 3 and 2 go and the new page becomes index 2. A depth of -1 or less clears
        // the whole stack.
        while (pages.size() > Math.max(depth + 1, 0)) {
            transaction.remove(pages.remove(pages.size() - 1));
        }
        if (!pages.isEmpty()) {
            // Detaching drops the view but keeps the fragment, so Back can attach it again.
            transaction.detach(pages.get(pages.size() - 1));
        }
        pages.add(page);
        // commitNow applies the transaction at once, so the list and the fragment manager agree
        // when this returns.
        transaction.add(R.id.page_container, page).commitNow();
    }

    /**
     * Whether the activity slides the pages in itself; it leaves the pages to build themselves.
     */
    public boolean handlesSliding() {
        return false;
    }

    @Override
    public void pushFragment(Fragment fragment, int depth, boolean animate) {
        showPage(fragment, depth, animate);
    }

    /**
     * The depth of a page in the stack, or -1 when it is not there.
     */
    public int depthOf(Fragment page) {
        return pages.indexOf(page);
    }

    @Override
    public void onBackPressed() {
        // With one page or none, Back finishes the activity instead of popping a page.
        if (pages.size() < 2) {
            finish();
            return;
        }
        // Pops the top page and attaches the one below, undoing the detach done in showPage.
        getSupportFragmentManager().beginTransaction()
                .remove(pages.remove(pages.size() - 1))
                .attach(pages.get(pages.size() - 1))
                .commitNow();
    }

    @Override
    public void attachContentView(ViewGroup view) {
        // Prevents a second spinner when this is called again on the same view.
        if (view.findViewById(R.id.content_busy) != null) return;
        ProgressBar busy = new ProgressBar(this);
        busy.setId(R.id.content_busy);
        view.addView(busy, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void detachContentView(ViewGroup view) {
        View busy = view.findViewById(R.id.content_busy);
        if (busy != null) view.removeView(busy);
    }

    @Override
    public void showLoading(ViewGroup view) {
        attachContentView(view);
    }

    @Override
    public void hideLoading(ViewGroup view) {
        detachContentView(view);
    }

    @Override
    public void viewImage(String url) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setId(R.id.full_image);
        // Tapping the image closes the full-screen dialog.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        // Picasso loads in the background, so the dialog can show before the image arrives.
        Picasso.get().load(url).into(image);
        dialog.show();
    }

    /**
     * The profile page is the messaging page of the profile.
     */
    @Override
    public void openProfile(Context context, String profileId, int depth) {
        WebMessageFragment profile = new WebMessageFragment();
        profile.setTopicAndAction(profileId, "profile");
        // The profile's depth is one below the caller's, which matches the index showPage gives
        // it.
        profile.setDepth(depth + 1);
        showPage(profile, depth, true);
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        // Any open dialog is dismissed first, so at most one progress dialog is shown.
        hideLoading();
        loading = new ProgressDialog(this);
        loading.setMessage(message);
        loading.setCancelable(cancelable);
        loading.show();
    }

    @Override
    public void hideLoading() {
        if (loading != null) loading.dismiss();
        loading = null;
    }

    @Override
    public void showProgress(String message) {
        showLoading(message, false);
    }

    @Override
    public LoadingDialog createImagePicker(ImagePickerCallback callback) {
        // Only the latest picker is kept, and onActivityResult hands camera and gallery results to
        // it.
        imagePicker = new LoadingDialog(this, callback);
        return imagePicker;
    }

    /**
     * Asks the device's QR scanner app for a code; its answer comes to onActivityResult.
     */
    @Override
    public void startQrScan(QrResultListener listener) {
        // Only one listener is kept, so a new scan replaces the previous listener.
        qrListener = listener;
        startActivityForResult(new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"), QR_SCAN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or one with no data gets no callback.
        if (requestCode == QR_SCAN_REQUEST && resultCode == RESULT_OK && data != null && qrListener != null) {
            qrListener.onQrResult(data.getStringExtra("SCAN_RESULT"));
        } else if (imagePicker != null && (requestCode == LoadingDialog.REQUEST_CAMERA || requestCode == LoadingDialog.REQUEST_GALLERY)) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }
}
