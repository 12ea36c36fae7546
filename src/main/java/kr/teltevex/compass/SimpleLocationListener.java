/*
 * Keeps the latest fix from one location provider in a single Location object, plus a flag saying
 * whether it is current; LocationHelper reads it through getValidFix.
 */
package kr.teltevex.compass;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

final class SimpleLocationListener implements LocationListener {
    /**
     * Created once in the constructor and updated in place with set, so a Location returned by
     * getValidFix keeps changing with later updates.
     */
    private Location fix;
    private boolean hasFix = false;

    SimpleLocationListener(String providerName) {
        this.fix = new Location(providerName);
    }

    static Location getValidFix(SimpleLocationListener listener) {
        return listener.hasFix ? listener.fix : null;
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if (status == LocationProvider.OUT_OF_SERVICE) {
            this.hasFix = false;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // A fix at exactly 0,0 latitude and longitude is ignored and leaves hasFix as it was.
            if (lat != 0.0d || lon != 0.0d) {
                Location cachedFix = this.fix;

                if (cachedFix != null) {
                    cachedFix.set(location);
                    this.hasFix = true;
                    // Also feeds the 10 s fallback timer in LocationHelper.getLocation.
                    LocationHelper.lastFixTime = System.currentTimeMillis();
                } else {
                    this.hasFix = false;
                }
                return;
            }
        }
        // No valid update; keep existing hasFix
    }

    @Override
    public final void onProviderDisabled(String provider) {
        this.hasFix = false;
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }
}
