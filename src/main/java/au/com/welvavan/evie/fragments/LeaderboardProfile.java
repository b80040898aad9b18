/*
 * A mutable holder with no checks: its fields stay null or zero until the code that fills it sets
 * them.
 */
package au.com.welvavan.evie.fragments;

/**
 * One ranked profile of the leaderboard.
 */
class LeaderboardProfile {

    final LeaderboardFragment fragment;
    String profileId;
    String displayName;
    String imageUrl;
    int points;
    int achievementCount;
    int position;

    LeaderboardProfile(LeaderboardFragment fragment) {
        this.fragment = fragment;
    }
}
