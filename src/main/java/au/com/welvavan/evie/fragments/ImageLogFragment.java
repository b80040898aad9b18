/*
 * Keeps a list of captioned images as a JSON array of {address, description} objects in
 * preferences under a prefixed key, and shows it in a grid. onCreateView loads the saved array,
 * and refreshList turns it into entries and a new adapter. showDialog opens the host's image
 * picker, and a picked image opens ImageCaptionDialog. addImageLog appends an entry, or overwrites
 * the one at pendingEditIndex when that is set. Each change saves the whole array and rebuilds the
 * grid. setPageConfig must run before getTemplateId, which reads pageConfig.id.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcomms.elements.R;

import au.com.welvavan.evie.Core.PageConfig;
import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.content.ItemSource;
import au.com.welvavan.evie.Models.media.ImagePickerCallback;
import au.com.welvavan.evie.Models.media.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLogFragment extends Fragment
        implements
            ItemSource,
            ImagePickerCallback,
            Serializable {

    private LoadingDialog loadingDialog;
    private Bundle savedState;
    private View rootView;
    private ProgressBar loadingBar;
    private int pageId;
    private GridView imageGrid;
    private ImageButton cameraButton;
    LinearLayout noImagesView;
    JSONArray imageLog;
    String prefKey = "_risk_image_log";
    private PageConfig pageConfig;
    private int itemIndex;
    /**
     * -1 means no edit is pending. Any other value is the array index that the next addImageLog
     * overwrites instead of appending.
     */
    int pendingEditIndex = -1;

    public void setPageId(int pageId){
        this.pageId = pageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        AppDatabase database = AppDatabase.getInstance(getActivity());
        // The prefix is added once, so a view made again reads the same key.
        if (!prefKey.startsWith(database.storagePrefix))
        prefKey = database.storagePrefix + prefKey;

        rootView = inflater.inflate(R.layout.image_log_fragment, null, false);

        loadingBar = rootView.findViewById(R.id.image_log_loading);

        setLoadingVisible(true);

        imageGrid = rootView.findViewById(R.id.image_log_grid);
        cameraButton = rootView.findViewById(R.id.image_log_camera);
        noImagesView = rootView.findViewById(R.id.image_log_no_images);

        TextView placeholderText = rootView.findViewById(R.id.no_img_txt_placeholder);
        placeholderText.setText(database.getString(AppConstants.NO_IMAGES_TEXT));

        final ViewTreeObserver observer = rootView.getViewTreeObserver();
        // The empty-state image can only be sized once the root has dimensions, so this waits for
        // the first draw.
        observer.addOnPreDrawListener(new ImageLogPreDrawListener(this, rootView));

        cameraButton.setOnClickListener(new CameraClickListener(this));

        int textColor = database.getColor(9);

        TextView pageName = rootView.findViewById(R.id.image_page_name);
        pageName.setText(database.getItemValue(this, 1));
        pageName.setTextColor(textColor);

        View pageDetails = rootView.findViewById(R.id.image_log_page_details);
        pageDetails.setBackgroundColor(database.getColor(8));

        if (AppUtils.hasTransparentStatusBar()){

            int padding = AppUtils.dpToPx(10,
                    getActivity());
            pageDetails.setPadding(padding, padding + AppUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        try {
            String savedLog = AppUtils.loadString(getActivity(), prefKey);

            // Nothing saved yet gives an empty log; otherwise the saved string is parsed.
            if (savedLog.equals("")) {
                imageLog = new JSONArray();
            } else {
                imageLog = new JSONArray(savedLog);
            }

            refreshList();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setLoadingVisible(false);
        return rootView;
    }

    @Override
    public int getModuleId() {
        return itemIndex;
    }

    @Override
    public int getTemplateId() {
        return pageConfig.id;
    }

    /**
     * The picker dialog is built once and reused on later calls. The activity must be a
     * ContentHost. The dialog cannot be cancelled, allows the camera, and takes a single image.
     */
    void showDialog(PickerRequest request){

        if (loadingDialog == null) {

            ContentHost host = (ContentHost)this.getActivity();
            loadingDialog = host.createImagePicker(this);
            loadingDialog.setCancelable(false);

            AppDatabase db = AppDatabase.getInstance(getContext());
            String title = db.getString(AppConstants.IMAGE_PICKER_TITLE);
            loadingDialog.setTitle(title);
            loadingDialog.setAllowCamera(true);
            loadingDialog.setAllowMultiple(false);
        }

        loadingDialog.show();
    }

    private void setLoadingVisible(boolean visible){
        loadingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBitmapReceived(Bitmap bitmap) {

    }

    @Override
    public void onImageSelected(Uri imageUri) {

        // The picked image is passed with the caption title and hint constants to a caption
        // dialog.
        ImageCaptionDialog dialog = new ImageCaptionDialog(ImageLogFragment.this, getActivity(),
                AppConstants.IMAGE_CAPTION_TITLE,
                AppConstants.IMAGE_CAPTION_HINT,
                imageUri);

        dialog.create();
        dialog.show();
    }

    @Override
    public void onCancel()
    {
    }

    /**
     * Replaces the address and description of the entry at pendingEditIndex in place, so the array
     * length stays the same. For example, with index 2, entry 2 changes and nothing is added.
     * After that it saves, rebuilds the grid and clears savedState.
     */
    private void updateImageLog(ImageLogEntry entry) {

        if (pendingEditIndex == -1)
            return;

        try {
            JSONObject logEntry = imageLog.getJSONObject(pendingEditIndex);
            logEntry.put("address", entry.getAddress());
            logEntry.put("description", entry.getDescription());

            /* Save the entry to SharedPref again */
            imageLog.put(pendingEditIndex, logEntry);
            AppUtils.saveJsonArray(getActivity(), prefKey, imageLog);

            /* Reload it to the list */
            com.bugsnag.android.Bugsnag.leaveBreadcrumb("Added new image log to SharedPref. ");
            refreshList();

            /* Reset the saved state */
            savedState = null;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reset outside the try, so a failed update also ends edit mode.
        pendingEditIndex = -1;
    }

    /**
     * Hands off to updateImageLog while an edit is pending. Otherwise it appends a new object at
     * the end of the array. Any exception is logged and the entry is not shown.
     */
    void addImageLog(ImageLogEntry entry) {

        if (pendingEditIndex != -1) {
            updateImageLog(entry);
            return;
        }

        try {

            JSONObject obj = new JSONObject();
            obj.put("address", entry.getAddress());
            obj.put("description", entry.getDescription());

            /* Save the entry to SharedPref */
            imageLog.put(obj);

            AppUtils.saveJsonArray(getActivity(), prefKey, imageLog);

            /* reload it inside our list view */
            refreshList();

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Builds entries in array order; an object missing either key throws JSONException and stops
     * the rebuild. With zero entries the placeholder fades in over 300 ms; otherwise it fades out.
     * A new adapter and new click listeners are set on every call.
     */
    final void refreshList() throws JSONException {

        ArrayList<ImageLogEntry> entries = new ArrayList<ImageLogEntry>();

        for (int i = 0; i < imageLog.length(); i++) {

            JSONObject imageObj = (JSONObject) imageLog.get(i);
            String address = imageObj.getString("address");
            String description = imageObj.getString("description");
            entries.add(new ImageLogEntry(this, address, description));
        }

        if (entries.size() == 0){
            noImagesView.setVisibility(View.VISIBLE);
            noImagesView.setAlpha(0.0f);
            noImagesView.animate().alpha(1.0f).setDuration(300).start();
        }
        else{
            noImagesView.setAlpha(1.0f);
            noImagesView.animate().alpha(0.0f).setDuration(300).
                    setListener(new FadeListener(this)).start();
        }

        ImageLogAdapter adapter = new ImageLogAdapter(this, getActivity(), entries);
        imageGrid.setAdapter(adapter);

        imageGrid.setOnItemClickListener(new ImageItemClickListener(this));
        imageGrid.setOnItemLongClickListener(new ImageItemLongClickListener(this));
    }

    /**
     * Supplies the config that getTemplateId reads and the index that getModuleId returns.
     */
    public void setPageConfig(PageConfig pageConfig, int itemIndex) {
        this.pageConfig = pageConfig;
        this.itemIndex = itemIndex;
    }
}
