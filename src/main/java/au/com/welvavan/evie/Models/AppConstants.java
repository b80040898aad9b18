package au.com.welvavan.evie.Models;

import java.io.File;

/**
 * Fixed values shared by the pages.
 */
public class AppConstants {

    /**
     * Text sizes in sp, by size index.
     */
    public static final float[] TEXT_SIZES = {16f, 20f, 26f};

    /**
     * Makes sure that the folder of the given file path exists.
     */
    public static void checkPath(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
