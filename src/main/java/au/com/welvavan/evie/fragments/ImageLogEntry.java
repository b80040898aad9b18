package au.com.welvavan.evie.fragments;

/**
 * An entry of the image log: the image file's address and its caption.
 */
class ImageLogEntry {

    final ImageLogFragment fragment;
    /**
     * A file path, which ImageItemClickListener opens as a file.
     */
    private final String address;
    private final String description;

    ImageLogEntry(ImageLogFragment fragment, String address, String description) {
        this.fragment = fragment;
        this.address = address;
        this.description = description;
    }

    String getAddress() {
        return address;
    }

    String getDescription() {
        return description;
    }
}
