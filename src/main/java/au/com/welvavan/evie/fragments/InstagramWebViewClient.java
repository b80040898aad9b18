package au.com.welvavan.evie.fragments;

/**
 * The web view client of the social media page's Instagram tab.
 */
class InstagramWebViewClient extends SocialWebViewClient {

    /**
     * Adds nothing to SocialWebViewClient and only gives this tab its own type.
     */
    InstagramWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
