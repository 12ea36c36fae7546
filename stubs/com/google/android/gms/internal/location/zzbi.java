// Stand-in for Google Play services' FusedLocationProviderClient (internal name).
package com.google.android.gms.internal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import tasks.LocationProvider;

/** The last location comes from the platform LocationManager. */
public final class zzbi {
    private final Context context;

    public zzbi(Context context) {
        this.context = context;
    }

    public LocationProvider getLastLocation() {
        return new LocationProvider(() -> newestLastKnown(context));
    }

    /** The newer of the gps and network last known locations, or null; SecurityException without permission. */
    public static Location newestLastKnown(Context context) {
        if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
                && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
            throw new SecurityException("No location permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }
}
