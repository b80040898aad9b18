package au.com.welvavan.evie.Core.layout;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import au.com.welvavan.evie.Models.content.ItemSource;
import au.com.welvavan.evie.Views.ConfirmDialog;

/**
 * The yes of the calendar prompt: asks for the calendar permission when the app lacks it, then
 * the page adds its item to the calendar (handleCalendarPermission).
 */
class AddToCalendarListener implements DialogInterface.OnClickListener {

    /**
     * The fragment's permission result has to check for this same code before it adds the item.
     */
    static final int CALENDAR_REQUEST = 31;

    final BaseLayoutFragment fragment;
    final ConfirmDialog alert;
    final ItemSource item;

    AddToCalendarListener(BaseLayoutFragment fragment, ConfirmDialog alert, ItemSource item) {
        this.fragment = fragment;
        this.alert = alert;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The prompt closes before the permission dialog can appear.
        alert.dismiss();
        addToCalendar(fragment);
    }

    /**
     * The fragment must be attached, because getActivity() is used directly.
     */
    static void addToCalendar(BaseLayoutFragment fragment) {
        if (fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the item is added straight away, with no permission round trip.
            fragment.handleCalendarPermission(PackageManager.PERMISSION_GRANTED);
        } else {
            // Requested through the fragment, so its own permission-result callback receives the
            // answer.
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, CALENDAR_REQUEST);
        }
    }
}
