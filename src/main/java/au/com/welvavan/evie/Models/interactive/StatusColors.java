package au.com.welvavan.evie.Models.interactive;

/**
 * The indicator colours of an interactive session's status.
 */
public class StatusColors {

    /**
     * 0 not open yet (grey), 1 open (green), 2 closing (amber), 3 open elsewhere by link (blue),
     * 4 closed (red); any other status grey.
     */
    public static int forStatus(int status) {
        // ARGB values with full alpha, so the indicator is always opaque.
        switch (status) {
            case 1: return 0xFF43A047;
            case 2: return 0xFFFFB300;
            case 3: return 0xFF1E88E5;
            case 4: return 0xFFE53935;
            default: return 0xFF9E9E9E;
        }
    }
}
