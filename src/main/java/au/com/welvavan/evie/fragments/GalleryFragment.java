/*
 * Shows a project's media gallery as a grid with a styled header. onCreateView builds the header
 * and derives the media base url from the project id, then starts loadMedia, which shows the
 * host's loading state and runs GalleryMediaTask with the request JSON. handleMediaResponse takes
 * the reply object. On response code 200 it stores the media array and attaches GalleryAdapter,
 * which reads url and media from this fragment. Otherwise it shows an empty state.
 * showImageFallback briefly swaps an image and then restores it through GalleryImageResetter.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.content.ItemSource;

import com.crowdcomms.elements.R;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements ItemSource {
    private View rootView;
    private GridView galleryGrid;
    private ProgressBar loadingBar;
    private int pageId;

    // members for storing the gallery images
    String url;
    int pageIndex = 0;
    /**
     * Null until a successful reply. GalleryAdapter treats null as an empty gallery.
     */
    JSONArray media;


    public void setPageId(int pageId) {
        this.pageId = pageId;

    }

    /* Creates the page layout that holds the gallery grid */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppDatabase appSettings = AppDatabase.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.gallery_fragment, null, false);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.page_loading);
        galleryGrid = (GridView) rootView.findViewById(R.id.gallery_grid);
        // Rebuilt on every view creation from the stored project id. Locale.ENGLISH keeps the
        // formatted text independent of the device locale.
        url = String.format(Locale.ENGLISH, ServerUrls.MEDIA_URL_FORMAT, AppDatabase.getInstance(getActivity()).projectId);

        int textColor = appSettings.getColor(9);

        // -- set the page name text field
        TextView pageNameText = (TextView) rootView.findViewById(R.id.page_name);
        pageNameText.setText(appSettings.getItemValue(this, 1));
        pageNameText.setTextColor(textColor);

        View pageDetails = rootView.findViewById(R.id.page_details);
        pageDetails.setBackgroundColor(appSettings.getColor(8));
        // With a transparent status bar the header sits beneath the bar. The top padding is
        // therefore 10dp plus the bar height, so the title clears the bar.
        if (AppUtils.hasTransparentStatusBar()) {
            int padding = AppUtils.dpToPx(10, getActivity());
            pageDetails.setPadding(padding, padding + AppUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        // A fresh request is sent each time the view is created.
        loadMedia();

        return rootView;
    }

    private void loadMedia() {
        // The loading state is shown before the request is sent, and only while this fragment is
        // attached to a ContentHost.
        setLoadingState(true);

        String endUrl = ServerUrls.getGalleryUrl();
        GalleryMediaTask mediaTask = new GalleryMediaTask(this, endUrl);
        mediaTask.execute(AppDatabase.createRequestJson(getActivity()));
    }

    /**
     * Any of these cases throws and lands in the catch, which logs the message and shows the empty
     * state: a null response, a missing "response" or "media" key, or a code other than 200 (for
     * example 404).
     */
    void handleMediaResponse(JSONObject response) {

        try {
            // -- check the response code
            if (response.getInt("response") != HttpURLConnection.HTTP_OK)
                throw new Exception("Invalid Response");

            // -- get the media array from the server response
            media = response.getJSONArray("media");

            // The layout animation is set before the adapter so the cells animate in on their
            // first layout.
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.table_layout);
            galleryGrid.setLayoutAnimation(animation);
            // Each successful reply gets a new adapter, which reads the media array just stored.
            galleryGrid.setAdapter(new GalleryAdapter(this));

            galleryGrid.setOnItemClickListener(new GalleryItemClickListener(this));

        } catch (Exception e) {
            AppConstants.log(e.getMessage());
            showEmptyState();
        }

    }

    /**
     * Builds the empty state in code: a full-size RelativeLayout with a centred no-data image and
     * the message text below it. It slides the layout in and adds it to the grid's parent. It
     * returns early when detached, because every view here needs the activity as its context.
     */
    protected void showEmptyState() {
        if (getActivity() == null)
            return;

        RelativeLayout emptyState = new RelativeLayout(getActivity());
        emptyState.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyState.
                getLayoutParams();
        // This rule places the layout under the header only when the grid's parent is the
        // RelativeLayout that holds page_details.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.page_details);

        int imageSize = AppUtils.dpToPx(100, getActivity());
        ImageView noDataImage = new ImageView(getActivity());
        noDataImage.setId(View.generateViewId());
        noDataImage.setImageResource(R.drawable.no_data);
        RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        noDataImage.setLayoutParams(imageLayout);

        emptyState.addView(noDataImage);
        noDataImage.setOnClickListener(new NoDataClickListener(this, noDataImage));

        // -- the "no data" message below the image
        TextView noDataText = new TextView(getActivity());
        noDataText.setText(AppDatabase.getInstance(getActivity()).getString(6));

        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image's generated id places the text under it.
        textLayout.addRule(RelativeLayout.BELOW, noDataImage.getId());
        textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

        noDataText.setLayoutParams(textLayout);
        noDataText.setTextSize(15.0f);
        noDataText.setTextColor(0xffd2d2d2);
        emptyState.addView(noDataText);

        Animation rail = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        emptyState.startAnimation(rail);
        // If the grid's parent can't take the view, for example because it is missing or not a
        // ViewGroup, the same message is shown as a long Toast instead.
        try {
            ((ViewGroup) galleryGrid.getParent()).addView(emptyState);
        } catch (Exception e) {
            Toast.makeText(getActivity(), AppDatabase.getInstance(getActivity()).getString(6), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps in the alternate image, then restores the default after 300 ms. new Handler() binds to
     * the calling thread's Looper, so this has to run on a thread that has one, such as the main
     * thread.
     */
    void showImageFallback(final ImageView imageView) {
        // -- briefly show the alternate image, then restore the default one
        imageView.setImageResource(R.drawable.no_dataw);

        final Handler handler = new Handler();
        handler.postDelayed(new GalleryImageResetter(this, imageView), 300);
    }

    /**
     * Does nothing when the fragment is detached or the host is not a ContentHost. rootView is
     * passed as the container that the host covers or uncovers.
     */
    void setLoadingState(boolean isLoading) {
        // -- get a reference to our parent activity and invoke the loading state
        if (getActivity() == null)
            return;

        if (getActivity() instanceof ContentHost) {
            if (isLoading) {
                ((ContentHost) getActivity()).showLoading((ViewGroup) rootView);
            } else {
                ((ContentHost) getActivity()).hideLoading((ViewGroup) rootView);
            }
        }
    }

    @Override
    public int getModuleId() {
        return 1;
    }

    @Override
    public int getTemplateId() {
        return 221;
    }
}
