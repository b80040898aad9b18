/*
 * Builds its screen in code as a padded vertical list inside a scroll view, then fills it once a
 * wayfinding engine exists. That happens at once when an engine is already loaded, or otherwise
 * after loading one for the intent's wayfindingId with this activity as the load listener. The
 * intent's startNode and endNode choose the route and default to 0.
 */
package au.com.welvavan.evie.SharedUI;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.wayfinding.engine.WayfindingEngine;
import au.com.welvavan.wayfinding.engine.WayfindingLoadListener;
import au.com.welvavan.wayfinding.engine.WayfindingMap;
import au.com.welvavan.wayfinding.engine.WayfindingSpace;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Shows the way from the start node to the end node: the map of the start, and the spaces passed
 * on the shortest route, in order.
 */
public class WayfindingActivity extends Activity implements WayfindingLoadListener {

    private LinearLayout steps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels pads all four sides of the list.
        int padding = AppUtils.dpToPx(16, this);
        steps = new LinearLayout(this);
        steps.setOrientation(LinearLayout.VERTICAL);
        steps.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(steps);
        setContentView(scroll);
        if (WayfindingEngine.getInstance() != null) {
            onFocusChanged(true);
        } else {
            WayfindingEngine.load(this, this, getIntent().getStringExtra("wayfindingId"));
        }
    }

    @Override
    public void onFocusChanged(boolean loaded) {
        WayfindingEngine engine = WayfindingEngine.getInstance();
        if (!loaded || engine == null) {
            // When loading failed or no engine exists, the list shows only string 301 from the app
            // database.
            addText(AppDatabase.getInstance(this).getString(301), 16);
            return;
        }
        int start = getIntent().getIntExtra("startNode", 0);
        List<Integer> route = engine.findRoute(start, getIntent().getIntExtra("endNode", 0));
        WayfindingMap map = engine.getMap(start);
        if (map != null) {
            addText(map.name, 20);
            ImageView view = new ImageView(this);
            view.setId(R.id.route_map);
            view.setAdjustViewBounds(true);
            steps.addView(view);
            // Picasso loads the map image from the app's storage into the view asynchronously.
            Picasso.get().load(new File(AppUtils.getStorageDir(this), map.imageFile)).into(view);
        }
        int step = 0;
        // A route node can match several spaces or none, and the step number rises once for each
        // match. For example, route [4, 7] with Foyer at node 4 and Hall at node 7 lists "1.
        // Foyer" and "2. Hall".
        for (int node : route) {
            for (WayfindingSpace space : engine.spaces) {
                if (space.nodeId == node) addText(++step + ". " + space.name, 17);
            }
        }
    }

    private void addText(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        // This padding is in pixels, not dp.
        view.setPadding(0, 8, 0, 8);
        steps.addView(view);
    }
}
