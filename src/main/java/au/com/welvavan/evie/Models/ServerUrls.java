package au.com.welvavan.evie.Models;

/**
 * Builds every server address from the base URL in the content data.
 */
public class ServerUrls {

    public static String BASE_URL = "";
    public static String imageUrl = "";

    /**
     * Sets the base URL, which ends with "/", and the addresses built from it.
     */
    public static void init(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        imageUrl = BASE_URL + "images/";
    }
}
