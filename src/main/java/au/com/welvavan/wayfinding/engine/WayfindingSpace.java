package au.com.welvavan.wayfinding.engine;

/**
 * A named space of the venue, at a node of the wayfinding graph.
 */
public class WayfindingSpace {

    public String name;
    public String code;
    /**
     * A node id of the wayfinding's graph, as taken by getMap and findRoute.
     */
    public int nodeId;
}
