/*
 * One listener is made per field: isStart picks whether the chosen option's node ID and name go to
 * the start pair or the destination pair. The stored node and the shown text are set together, so
 * they stay matched.
 */
package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Views.SpacePicker;
import au.com.welvavan.wayfinding.engine.SpaceOption;

/**
 * Sets the chosen space as the wayfinding page's start or destination, with its text.
 */
class SpacePickerListener implements SpacePicker.Listener {

    final WayfindingFragment fragment;
    final boolean isStart;

    SpacePickerListener(WayfindingFragment fragment, boolean isStart) {
        this.fragment = fragment;
        this.isStart = isStart;
    }

    @Override
    public void onSpaceSelected(SpaceOption option) {
        if (isStart) {
            fragment.startNode = option.nodeId;
            fragment.startText.setText(option.name);
        } else {
            fragment.endNode = option.nodeId;
            fragment.destText.setText(option.name);
        }
    }
}
