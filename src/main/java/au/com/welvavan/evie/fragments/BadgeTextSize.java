package au.com.welvavan.evie.fragments;

/**
 * The text sizes of the badge's lines, by the size index stored with each line.
 */
enum BadgeTextSize {
    /**
     * The stored size index is the constant's number, 0 to 2, not its name.
     */
    SMALL(0), MEDIUM(1), LARGE(2);

    private final int index;

    BadgeTextSize(int index) {
        this.index = index;
    }

    /**
     * The index into AppConstants.TEXT_SIZES.
     */
    int getIndex() {
        return index;
    }
}
