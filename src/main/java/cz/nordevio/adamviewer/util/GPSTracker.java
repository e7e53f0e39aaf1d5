/*
 * Takes a one-time snapshot of the device's last known location when constructed, preferring the
 * GPS provider and falling back to the network provider. No updates are requested afterwards, so
 * canGetLocation() and getLocation() always describe that single snapshot.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from the GPS or the network provider
 */
public class GPSTracker {

    private Location location;
    private boolean canGetLocation = false;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // location permission not granted
            AdamLog.w("GPSTracker", "No permission to read the location");
        }
        // Computed after the try, so a thrown SecurityException leaves it false; it is also false
        // when neither provider had a last fix.
        canGetLocation = location != null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public Location getLocation() {
        return location;
    }
}
