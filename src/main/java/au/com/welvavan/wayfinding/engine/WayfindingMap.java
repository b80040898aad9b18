package au.com.welvavan.wayfinding.engine;

/**
 * A floor map of the venue and the image file that shows it.
 */
public class WayfindingMap {

    /**
     * A node's mapId refers to this id, and the engine's maps are keyed by it.
     */
    public int id;
    public String name;
    public String imageFile;
}
