package au.com.welvavan.wayfinding.engine;

/**
 * A choice in a space picker: a space, or an event held at an anchor space.
 */
public class SpaceOption {

    public String name;
    public int nodeId;
    public String anchorSpace;
    public boolean isEvent;
}
