package au.com.welvavan.evie.fragments;

import android.content.Context;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemStore;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * Picks the closest of the ranged beacons, finds its space in the content data and shows it on the
 * map. Beacons are items of template 98: field 1 the space, fields 2 to 4 the beacon's identifiers
 * (UUID, major, minor). A closest beacon that is not in the content data changes nothing.
 */
class BeaconRangeListener implements RangeNotifier {

    /**
     * Beacon items: field 1 is the space, fields 2 to 4 are the identifiers.
     */
    static final int BEACON_TEMPLATE = 98;

    final MapFragment fragment;

    BeaconRangeListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // An empty collection leaves this null. On equal distances the earlier beacon is kept.
        Beacon closest = null;
        for (Beacon beacon : beacons) {
            if (closest == null || beacon.getDistance() < closest.getDistance()) closest = beacon;
        }
        Context context = fragment.getActivity();
        // The fragment may be detached by the time ranging reports, which leaves no context.
        if (closest == null || context == null) return;
        AppDatabase db = AppDatabase.getInstance(context);
        for (ItemKey item : ItemStore.getItems(context, BEACON_TEMPLATE)) {
            // The UUID is compared ignoring case, and major and minor must match exactly. The
            // first matching item wins.
            if (db.getItemValue(item, 2).equalsIgnoreCase(closest.getId1().toString())
                    && db.getItemValue(item, 3).equals(closest.getId2().toString())
                    && db.getItemValue(item, 4).equals(closest.getId3().toString())) {
                fragment.showClosest(db.getItemValue(item, 1));
                return;
            }
        }
    }
}
