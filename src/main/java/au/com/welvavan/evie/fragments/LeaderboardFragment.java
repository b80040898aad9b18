package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import com.crowdcomms.elements.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leaderboard page with pull to refresh. Each load replaces the adapter, and the first successful
 * load scrolls to the current user.
 */
public class LeaderboardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // ==========================================================
    // Variables
    // ==========================================================

    // -- pull to refresh
    SwipeRefreshLayout refreshLayout;

    // -- UI related variables
    RelativeLayout contentLayout;
    TextView offlineText;
    View rootView;

    ListView listView;
    private Context context;

    LeaderboardAdapter adapter;

    /**
     * Index of the current user in the latest list, or -1 when the user is not in it.
     */
    int highlightPosition = -1;
    boolean initialScrollDone = false;

    /**
     * A nonzero value makes later refreshes scroll to this position with no animation.
     */
    int pendingScrollPosition = 0;
    int selectedIndex;

    // ==========================================================
    // Activity Override Methods
    // ==========================================================

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.leaderboard_fragment, null, false);

        // The loading state is shown before any other setup. hideLoading is called when the
        // response arrives.
        showLoading();

        AppDatabase appSettings = AppDatabase.getInstance(getContext());
        int textColor = appSettings.getColor(9);

        // -- set the page name text field
        TextView pageNameText = (TextView) rootView.findViewById(R.id.leaderboard_page_name);
        pageNameText.setText(appSettings.getString(204));
        pageNameText.setTextColor(textColor);

        // -- set up the pull to refresh
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.leaderboard_swiperefresh_layout);

        refreshLayout.setOnRefreshListener(this);

        // -- set the details section background color
        View pageDetails = rootView.findViewById(R.id.leaderboard_page_details);
        pageDetails.setBackgroundColor(appSettings.getColor(8));

        // -- set up references to the views
        listView = (ListView) rootView.findViewById(R.id.leaderboard_listview);

        offlineText = (TextView) rootView.findViewById(R.id.leaderboard_offline_text);
        offlineText.setText(appSettings.getString(54));

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.leaderboard_viewholder);

        if (AppUtils.hasTransparentStatusBar()) {
            int padding = AppUtils.dpToPx(10, getActivity());
            pageDetails.setPadding(padding, padding + AppUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        loadLeaderboard();

        return rootView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onRefresh() {
        // -- fetch fresh data from the server
        loadLeaderboard();
    }

    // ==========================================================
    // Network Methods
    // ==========================================================

    private void loadLeaderboard() {
        // -- create the web service task that will handle the fetching of data
        String endUrl = ServerUrls.getLeaderboardUrl();
        LeaderboardTask task = new LeaderboardTask(this, endUrl);
        JSONObject credentials = AppDatabase.createRequestJson(getContext());
        task.execute(credentials);
    }

    /**
     * Positions of zero or less, and out-of-range positions, are ignored. This means a user in row
     * 0, or not found (-1), is never scrolled to. The list only scrolls when the target is below
     * the last visible row.
     */
    private void scrollToPosition(int position, int duration) {

        if (position > 0 && position < listView.getAdapter().getCount()) {
            if (position > listView.getLastVisiblePosition()) {
                // Smooth scroll the listview to the highlighted position. Position shown in the middle.
                listView.smoothScrollToPositionFromTop(position, listView.getHeight() / 2 - AppUtils.dpToPx(40, context), duration);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * A null response means the fetch failed, so the list is hidden and the offline text is shown.
     * On a non-200 code the existing list is left as it is.
     */
    void handleLeaderboardResponse(JSONObject response) {

        // -- set the loading state to false
        hideLoading();

        // Stops the pull-to-refresh spinner whether or not the fetch worked.
        refreshLayout.setRefreshing(false);

        if (response != null) {

            // Stays 0 when "response" cannot be read, so that case is handled as a non-200 code.
            int responseCode = 0;

            try {
                // -- get the response code
                responseCode = response.getInt("response");

            } catch (JSONException e) {
                AppConstants.logError(e.getMessage());
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {

                // Initialise the variables
                int totalAchievementCount = 0;
                JSONArray profiles = null;

                // Get the information
                try {

                    // If "profiles" is missing, the list stays empty. The total is only read when
                    // "profiles" was read successfully.
                    profiles = response.getJSONArray("profiles");
                    totalAchievementCount = response.getInt("totalAchievementCount");

                } catch (JSONException e) {

                    AppConstants.logError(e.getMessage());

                } catch (NumberFormatException e) {

                    AppConstants.logError(e.getMessage());

                }

                // -- build the profile list and find the current user in it
                ArrayList<LeaderboardProfile> leaderboard = parseProfiles(profiles);
                highlightPosition = findCurrentUserIndex(leaderboard);

                // Create the new adapter
                adapter = new LeaderboardAdapter(this, getContext(), leaderboard, totalAchievementCount);

                // -- show the list again in place of the offline text of a failed fetch
                offlineText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // -- set the adapter to the list view
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // On the first load, scroll to the current user's position automatically
                if (!initialScrollDone) {

                    scrollToPosition(highlightPosition, 500);
                    initialScrollDone = true;

                } else if (pendingScrollPosition != 0) {

                    scrollToPosition(pendingScrollPosition, 0);

                }

                listView.setOnItemClickListener(new LeaderboardItemClickListener(this));

            } else {

                if (getActivity() instanceof ContentHost) {

                }

            }

        } else {

            // -- fetching the leaderboard failed, show the offline text
            offlineText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * An entry with a missing or mistyped field is skipped and logged. The rest of the entries are
     * still added, in server order.
     */
    private ArrayList<LeaderboardProfile> parseProfiles(JSONArray profiles) {
        ArrayList<LeaderboardProfile> leaderboard = new ArrayList<>();
        // Set the list of profiles if it is not null
        if (profiles != null) {

            // Handle the profiles JSON array
            for (int y = 0; y < profiles.length(); y++) {

                try {

                    // Create a new profile using the data
                    LeaderboardProfile newProfile = new LeaderboardProfile(this);

                    // ID
                    newProfile.profileId = profiles.getJSONObject(y).getString("publicProfileId");

                    // Name
                    newProfile.displayName = profiles.getJSONObject(y).getString("displayName");

                    // Profile picture thumbnail
                    newProfile.imageUrl = ServerUrls.BASE_URL + "projects/" + AppDatabase.getInstance(getContext()).projectId.toString() + "/delegates/t_"
                            + profiles.getJSONObject(y).getString("imageShort");

                    // Points
                    newProfile.points = profiles.getJSONObject(y).getInt("points");

                    // Achievement count
                    newProfile.achievementCount = profiles.getJSONObject(y).getInt("achievementCount");

                    // Position
                    newProfile.position = profiles.getJSONObject(y).getInt("position");

                    // Add the new profile to the list
                    leaderboard.add(newProfile);

                } catch (JSONException e) {
                    AppConstants.logError(e.getMessage());
                } catch (NumberFormatException e) {
                    AppConstants.logError(e.getMessage());
                }
            }

        }
        return leaderboard;
    }

    public void showLoading() {
        // -- get a reference to our parent activity and invoke the loading state
        if (getActivity() instanceof ContentHost) {
            ((ContentHost) getActivity()).showLoading((ViewGroup) rootView);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof ContentHost) {

            if (getActivity() != null) {
                ((ContentHost) getActivity()).hideLoading((ViewGroup) rootView);
            }
        }
    }


    /**
     * Returns the index of the first entry whose profileId matches the stored "publicId", or -1 if
     * there is none.
     */
    private int findCurrentUserIndex(ArrayList<LeaderboardProfile> leaderboard) {

        int foundIndex = -1;

        AppDatabase appSettings = AppDatabase.getInstance(getContext());
        String currentUserID = appSettings.getValue("publicId");

        for (int i = 0; i < leaderboard.size(); i++) {

            if (currentUserID.equals(leaderboard.get(i).profileId)) {

                foundIndex = i;
                break;

            }

        }

        return foundIndex;
    }
}
