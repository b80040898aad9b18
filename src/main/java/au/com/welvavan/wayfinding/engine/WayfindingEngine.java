package au.com.welvavan.wayfinding.engine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The wayfinding data of a venue, fetched from the server: its spaces, its maps, and the graph of
 * nodes and links that routes are found on. One wayfinding is loaded at a time.
 */
public class WayfindingEngine {

    /**
     * Set only by a successful load, so a failed load keeps the earlier data.
     */
    private static WayfindingEngine instance;

    public final ArrayList<WayfindingSpace> spaces = new ArrayList<>();
    public final SparseArray<WayfindingMap> maps = new SparseArray<>();
    /** The map that each node is on. */
    private final Map<Integer, Integer> nodeMaps = new HashMap<>();
    /** Each node's links: the node at the other end and its length. */
    private final Map<Integer, List<double[]>> links = new HashMap<>();

    /**
     * Null until a load succeeds, and again after release.
     */
    public static WayfindingEngine getInstance() {
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Fetches the wayfinding's data in the background, then tells the listener whether it loaded.
     */
    public static void load(Context context, final WayfindingLoadListener listener, final String wayfindingId) {
        // The fetch and parse run off the main thread; the instance and the listener are touched
        // only on it, in onPostExecute.
        new AsyncTask<Void, Void, WayfindingEngine>() {
            @Override
            protected WayfindingEngine doInBackground(Void... none) {
                JSONObject data = AppUtils.fetchJson(ServerUrls.getWayfindingUrl() + "/" + wayfindingId, null);
                try {
                    // A missing or mistyped field fails the whole load, never giving a partly
                    // built engine.
                    return data == null ? null : new WayfindingEngine(data);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(WayfindingEngine engine) {
                if (engine != null) instance = engine;
                listener.onFocusChanged(engine != null);
            }
        }.execute();
    }

    WayfindingEngine(JSONObject data) throws JSONException {
        JSONArray spaceList = data.getJSONArray("spaces");
        for (int i = 0; i < spaceList.length(); i++) {
            JSONObject s = spaceList.getJSONObject(i);
            WayfindingSpace space = new WayfindingSpace();
            space.name = s.getString("name");
            space.code = s.getString("code");
            space.nodeId = s.getInt("nodeId");
            spaces.add(space);
        }
        JSONArray mapList = data.getJSONArray("maps");
        for (int i = 0; i < mapList.length(); i++) {
            JSONObject m = mapList.getJSONObject(i);
            WayfindingMap map = new WayfindingMap();
            map.id = m.getInt("id");
            map.name = m.getString("name");
            map.imageFile = m.getString("imageFile");
            maps.put(map.id, map);
        }
        JSONArray nodes = data.getJSONArray("nodes");
        Map<Integer, double[]> points = new HashMap<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            // Node ids are meant to be unique; a repeated id keeps only its last point and map.
            points.put(n.getInt("id"), new double[]{n.getDouble("x"), n.getDouble("y")});
            nodeMaps.put(n.getInt("id"), n.getInt("mapId"));
            links.put(n.getInt("id"), new ArrayList<double[]>());
        }
        // Links are read after all nodes, since each link's length needs the points at both ends.
        JSONArray linkList = data.getJSONArray("links");
        for (int i = 0; i < linkList.length(); i++) {
            int from = linkList.getJSONArray(i).getInt(0);
            int to = linkList.getJSONArray(i).getInt(1);
            double[] a = points.get(from);
            double[] b = points.get(to);
            // Straight-line distance between the two points, e.g. (0,0) to (3,4) is 5.
            double length = Math.hypot(a[0] - b[0], a[1] - b[1]);
            // Links go both ways: each is stored at both ends with the same length. The node id is
            // kept in a double, which holds any int exactly.
            links.get(from).add(new double[]{to, length});
            links.get(to).add(new double[]{from, length});
        }
    }

    /**
     * The space with the code, compared without regard to case, or null.
     */
    public WayfindingSpace findSpace(String code) {
        for (WayfindingSpace space : spaces) {
            // When codes repeat, the first space in the data wins.
            if (space.code.equalsIgnoreCase(code)) return space;
        }
        return null;
    }

    /**
     * The map that a node is on, or null.
     */
    public WayfindingMap getMap(int nodeId) {
        Integer mapId = nodeMaps.get(nodeId);
        // Also null when the node's mapId names no map in the data.
        return mapId == null ? null : maps.get(mapId);
    }

    /**
     * The shortest way over the links from one node to another, as the nodes passed in order; empty
     * when there is none.
     */
    public List<Integer> findRoute(int startNode, int endNode) {
        Map<Integer, Double> distances = new HashMap<>();
        Map<Integer, Integer> previous = new HashMap<>();
        // Entries are {node, distance so far}, nearest first.
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[1], b[1]));
        distances.put(startNode, 0.0);
        queue.add(new double[]{startNode, 0});
        while (!queue.isEmpty()) {
            double[] head = queue.poll();
            int node = (int) head[0];
            // A node may be queued several times; only the entry matching its best distance is
            // expanded. Nodes without links, such as an unknown start, are skipped.
            if (head[1] > distances.get(node) || !links.containsKey(node)) continue;
            for (double[] link : links.get(node)) {
                int next = (int) link[0];
                double distance = head[1] + link[1];
                // A first reach, or a shorter way, records the step and queues the node again.
                if (!distances.containsKey(next) || distance < distances.get(next)) {
                    distances.put(next, distance);
                    previous.put(next, node);
                    queue.add(new double[]{next, distance});
                }
            }
        }
        List<Integer> route = new ArrayList<>();
        // An unreached end gives an empty route; start equal to end gives a one-node route.
        if (!distances.containsKey(endNode)) return route;
        // Walks back from the end; the start never gets a previous node, since no length is
        // negative and nothing beats its distance of 0.
        for (Integer node = endNode; node != null; node = previous.get(node)) route.add(node);
        Collections.reverse(route);
        return route;
    }
}
