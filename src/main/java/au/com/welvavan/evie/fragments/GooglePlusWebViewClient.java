package au.com.welvavan.evie.fragments;

/**
 * The web view client of the social media page's Google+ tab.
 */
class GooglePlusWebViewClient extends SocialWebViewClient {

    /**
     * Adds nothing to SocialWebViewClient and only gives this tab its own type.
     */
    GooglePlusWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
