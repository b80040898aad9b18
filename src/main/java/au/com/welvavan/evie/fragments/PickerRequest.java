package au.com.welvavan.evie.fragments;

/**
 * A request for an image from the image log page's picker.
 */
class PickerRequest {

    /**
     * Carries no data. Which entry it fills comes from the fragment's pendingEditIndex.
     */
    final ImageLogFragment fragment;

    PickerRequest(ImageLogFragment fragment) {
        this.fragment = fragment;
    }
}
