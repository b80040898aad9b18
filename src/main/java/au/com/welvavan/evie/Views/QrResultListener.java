package au.com.welvavan.evie.Views;

/**
 * Gets the text of a scanned QR code.
 */
public interface QrResultListener {

    /**
     * Called with the text read from the code.
     */
    void onQrResult(String result);
}
