/*
 * Renders leaderboard rows from the profile list and achievement total that LeaderboardFragment
 * builds after a successful fetch. Each row shows the name, points with digit grouping plus the
 * points label, achievements as count over total, a Picasso-loaded picture and an ordinal
 * position. Positions 1 to 3 get their own backgrounds and white text. The viewer's row, matched
 * on publicId, is coloured with an app colour, and profiles holding every achievement get a tinted
 * icon. Rows are recycled, so each styling branch also sets the plain state and no colour carries
 * over.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;

import com.crowdcomms.elements.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

class LeaderboardAdapter extends BaseAdapter {

    // ==========================================================
    // Variables
    // ==========================================================

    final LeaderboardFragment fragment;

    private Context context;
    /**
     * Held by reference. getCount, getItem, getProfile and getView all index this list directly.
     */
    private ArrayList<LeaderboardProfile> profiles;
    /**
     * Used both as the denominator in the count text and for the full-set test. When the fragment
     * could not read a total it passes 0, and every profile with 0 achievements then counts as
     * complete.
     */
    private int totalAchievements;
    AppDatabase appSettings;
    DecimalFormat pointsFormat;

    // ==========================================================
    // Constructor
    // ==========================================================

    public LeaderboardAdapter(LeaderboardFragment fragment, Context context, ArrayList<LeaderboardProfile> profileList, int totalAchievementCount) {

        this.fragment = fragment;
        this.context = context;
        profiles = profileList;
        totalAchievements = totalAchievementCount;
        appSettings = AppDatabase.getInstance(context);

        // Groups digits in threes using the default locale's separator, so 1234567 points formats
        // as "1,234,567" in an English locale.
        pointsFormat = new DecimalFormat("#,###,###,###");
    }

    // ==========================================================
    // BaseAdapter Methods
    // ==========================================================

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are unique only within the current list.
        return position;
    }

    public LeaderboardProfile getProfile(int position) {
        return profiles.get(position);
    }

    // ==========================================================
    // Display
    // ==========================================================

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflate the leaderboard cell if it has not already been inflated
        if (convertView == null) {
            // A cell is inflated only when there is no recycled view. Otherwise the recycled cell
            // is restyled in full below.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.leaderboard_cell, null, false);
        }

        // Initialise views with their IDs
        TextView userName = (TextView) convertView.findViewById(R.id.leaderboard_user_name);
        TextView userPoints = (TextView) convertView.findViewById(R.id.leaderboard_user_points);
        ImageView profilePicture = (ImageView) convertView.findViewById(R.id.leaderboard_profile_picture);
        TextView positionText = (TextView) convertView.findViewById(R.id.leaderboard_user_position);
        TextView achievementCountText = (TextView) convertView.findViewById(R.id.leaderboard_achievement_count_text);
        ImageView achievementIcon = (ImageView) convertView.findViewById(R.id.leaderboard_achievement_icon);

        // Position highlight box
        View positionBox = convertView.findViewById(R.id.leaderboard_user_position_background);

        // Reset the profile picture first
        profilePicture.setImageResource(R.drawable.blank_thumbnail);

        // Display their name
        userName.setText(profiles.get(position).displayName);

        // Display the position highlight
        switch (profiles.get(position).position) {
            // Positions 1, 2 and 3 each get their own background drawable and white number text.
            case 1:
                positionBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_1));
                positionText.setTextColor(Color.WHITE);
                break;
            case 2:
                positionBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_2));
                positionText.setTextColor(Color.WHITE);
                break;
            case 3:
                positionBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.leaderboard_position_3));
                positionText.setTextColor(Color.WHITE);
                break;
            // Every other position resets to a white box and black text, which undoes the
            // top-three styling on a recycled cell.
            default:
                positionBox.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                positionText.setTextColor(Color.BLACK);
                break;
        }

        // Highlight the name/points if it is the user viewing the leaderboard
        String currentUserID = appSettings.getValue("publicId");
        // The stored publicId is read for every row. equals is called on the profile's id, so a
        // missing stored id matches no row.
        if (profiles.get(position).profileId.equals(currentUserID)) {

            int custom = appSettings.getColor(11);

            // Highlight the name/points
            userName.setTextColor(custom);
            userPoints.setTextColor(custom);

        } else {

            // Do not highlight the name/points because they are not the user
            userName.setTextColor(Color.parseColor("#000000"));
            // Both colours are set back to black, so a recycled cell that showed the viewer's row
            // is not left highlighted.
            userPoints.setTextColor(Color.parseColor("#000000"));
        }

        // Highlight the achievement icon/text if the user has all achievements
        if (profiles.get(position).achievementCount == totalAchievements) {

            // Highlight the achievement icon/text
            achievementIcon.setColorFilter(this.fragment.getActivity().getResources().getColor(R.color.leaderboardFirstPlace));
            // For example, with a total of 5, a profile with 5 achievements gets the first-place
            // tint on both the icon and the "5/5" text. A profile with 4 shows "4/5" in black.
            achievementCountText.setTextColor(this.fragment.getActivity().getResources().getColor(R.color.leaderboardFirstPlace));

        } else {

            // Do not highlight the achievement icon/text because they do not have all achievements
            achievementIcon.setColorFilter(Color.parseColor("#000000"));
            // Both views are reset to black for recycled cells. After this, the points, count,
            // picture and the HTML ordinal (for example "2" with a superscript suffix) are written
            // to every row.
            achievementCountText.setTextColor(Color.parseColor("#000000"));

        }

        // Set the number of points they have against the currency
        userPoints.setText(pointsFormat.format(profiles.get(position).points) + " " + appSettings.getString(AppConstants.POINTS_STRING_ID));

        // Achievements count
        achievementCountText.setText(profiles.get(position).achievementCount + "/" + totalAchievements);

        // Load the profile picture
        com.squareup.picasso.Picasso.get()
                .load(profiles.get(position).imageUrl)
                .placeholder(R.drawable.blank_thumbnail)
                .into(profilePicture);

        // Set their position in the list
        positionText.setText(Html.fromHtml(profiles.get(position).position + "<sup><small>" + AppUtils.getOrdinalSuffix(profiles.get(position).position) + "</small></sup>"));

        // Return the finished cell
        return convertView;
    }

}
