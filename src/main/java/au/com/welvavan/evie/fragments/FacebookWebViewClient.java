package au.com.welvavan.evie.fragments;

/**
 * The web view client of the social media page's Facebook tab.
 */
class FacebookWebViewClient extends SocialWebViewClient {

    /**
     * Adds nothing to SocialWebViewClient and only gives this tab its own type.
     */
    FacebookWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
