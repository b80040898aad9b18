package au.com.welvavan.evie.fragments;

/**
 * The tabs of the points page.
 */
enum PointsTab {
    /**
     * PointsRefreshListener treats anything but LEADERBOARD as ACHIEVEMENTS.
     */
    LEADERBOARD, ACHIEVEMENTS
}
