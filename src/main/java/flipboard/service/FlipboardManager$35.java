/*
 * LocationListener that keeps manager.lastLocation as whichever of each new fix and the stored
 * location pickBetterLocation returns. Status and provider changes are ignored.
 */
package flipboard.service;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import flipboard.toolbox.ViewUtil;

/**
 * Keeps the better of the last known location and each new fix.
 */
final class FlipboardManager$35 implements LocationListener {
    final FlipboardManager manager;
    final LocationManager locationManager;

    FlipboardManager$35(FlipboardManager manager, LocationManager locationManager) {
        this.manager = manager;
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The new fix is passed first and the stored one second. When the stored location wins, it
        // is written back and lastLocation is unchanged.
        manager.lastLocation = ViewUtil.pickBetterLocation(location, manager.lastLocation);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }
}
