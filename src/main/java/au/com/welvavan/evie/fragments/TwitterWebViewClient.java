package au.com.welvavan.evie.fragments;

/**
 * The web view client of the social media page's Twitter tab.
 */
class TwitterWebViewClient extends SocialWebViewClient {

    /**
     * Adds nothing to SocialWebViewClient and only gives this tab its own type.
     */
    TwitterWebViewClient(SocialMediaFragment fragment) {
        super(fragment);
    }
}
