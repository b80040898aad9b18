/*
 * Builds its dialog in code and shows it from the constructor, with a filter field above a list.
 * Each change to the filter text rebuilds both the visible names and the parallel list of shown
 * options, so a tapped row's position finds its option. The dialog closes before the chosen option
 * is reported.
 */
package au.com.welvavan.evie.Views;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.welvavan.wayfinding.engine.SpaceOption;

import com.crowdcomms.elements.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A dialog that lists spaces to choose from, with a filter by name; it reports the chosen one and
 * closes.
 */
public class SpacePicker {

    /**
     * Gets the chosen space.
     */
    public interface Listener {
        void onSpaceSelected(SpaceOption option);
    }

    private final Dialog dialog;
    /**
     * Kept in step with the adapter: the option at each index is the one whose name is in that
     * row.
     */
    private final List<SpaceOption> shown = new ArrayList<>();

    public SpacePicker(Activity activity, final List<SpaceOption> options, final Listener listener) {
        dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText filter = new EditText(activity);
        filter.setId(R.id.space_filter);
        layout.addView(filter);
        final ArrayAdapter<String> names = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(names);
        layout.addView(list);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                show(options, names, s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs.
                dialog.dismiss();
                listener.onSpaceSelected(shown.get(position));
            }
        });
        // An empty filter matches every name, so all options are shown at first.
        show(options, names, "");
        dialog.setContentView(layout);
        dialog.show();
    }

    private void show(List<SpaceOption> options, ArrayAdapter<String> names, String filter) {
        shown.clear();
        // Clearing and adding refresh the list view, because an ArrayAdapter notifies of changes
        // by default.
        names.clear();
        // A null option list shows an empty list.
        for (SpaceOption option : options == null ? new ArrayList<SpaceOption>() : options) {
            // A case-insensitive substring match under the root locale; for example, "hal" matches
            // both "Main Hall" and "Hallway".
            if (option.name.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))) {
                shown.add(option);
                names.add(option.name);
            }
        }
    }
}
