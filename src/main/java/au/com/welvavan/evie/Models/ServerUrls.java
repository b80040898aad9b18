package au.com.welvavan.evie.Models;

/**
 * Builds every server address from the base URL in the content data.
 */
public class ServerUrls {

    /**
     * Empty until init runs. Before that, every address below is a bare relative path.
     */
    public static String BASE_URL = "";
    public static String imageUrl = "";
    /**
     * The media folder of a project; %s is the project id.
     */
    public static String MEDIA_URL_FORMAT = "";

    /**
     * Sets the base URL, which ends with "/", and the addresses built from it.
     */
    public static void init(String baseUrl) {
        // "a" and "a/" both give "a/", so the paths below never double or miss the "/".
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        imageUrl = BASE_URL + "images/";
        MEDIA_URL_FORMAT = BASE_URL + "projects/%s/media/";
    }

    public static String getGalleryUrl() {
        return BASE_URL + "gallery";
    }

    public static String getLeaderboardUrl() {
        return BASE_URL + "leaderboard";
    }

    /**
     * The messaging page; filled with the action, the topic id and the user's URL key.
     */
    public static String getMessagingUrlFormat() {
        // Three %s, in order: action, topic id, key.
        return BASE_URL + "messaging/%s/%s?key=%s";
    }

    public static String getQuestionUrl() {
        return BASE_URL + "question";
    }

    public static String getVoteUrl() {
        return BASE_URL + "vote";
    }

    /**
     * The search of tweets holding a text; the text, URL-encoded, goes at the end.
     */
    public static String getTwitterSearchUrl() {
        // Ends with "q=", so the encoded text is appended directly.
        return BASE_URL + "twitter/search?q=";
    }

    /**
     * The user's achievements page; the user's URL parameters go after a "?".
     */
    public static String getAchievementsUrl() {
        return BASE_URL + "achievements";
    }

    /**
     * The wayfinding data and assets, without a trailing "/".
     */
    public static String getWayfindingUrl() {
        return BASE_URL + "wayfinding";
    }

    /**
     * The events at the anchor spaces; the anchors, URL-encoded and separated by ",", go at the end.
     */
    public static String getEventsUrl() {
        // Ends with "anchors=", so the encoded list is appended directly.
        return BASE_URL + "events?anchors=";
    }

    /**
     * Where clicks on items (sponsor banners) are recorded.
     */
    public static String getClickUrl() {
        return BASE_URL + "click";
    }

    /**
     * Where the user's favourites are synced to.
     */
    public static String getFavouritesUrl() {
        return BASE_URL + "favourites";
    }

    /**
     * The live status of an item: its scan, its comments, its interactive session.
     */
    public static String statusUrl() {
        return BASE_URL + "status";
    }
}
