/*
 * Checks whether either location permission is granted. Reads the newest last-known fix across the
 * enabled providers and writes its latitude and longitude into an array the caller supplies.
 */
package au.com.welvavan.evie.Models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location.
 */
public class LocationHelper {

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission is enough.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Puts the last known latitude and longitude into the array; false when the device knows none.
     */
    @SuppressWarnings("MissingPermission")
    public static boolean getLastLocation(Context context, double[] location) {
        // getLastLocation does not check permission itself. Without it, getLastKnownLocation
        // throws a SecurityException.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // getProviders(true) lists only enabled providers. If none is enabled, last stays null and
        // the method returns false.
        for (String provider : manager.getProviders(true)) {
            Location known = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest timestamp. For example, a fix at time 100 loses to one
            // at time 200.
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
        }
        if (last == null) return false;
        // The array needs at least two slots: latitude at index 0, longitude at index 1.
        location[0] = last.getLatitude();
        location[1] = last.getLongitude();
        return true;
    }
}
