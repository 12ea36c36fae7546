// Stand-in for Google Play services' FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** The last location comes from the platform LocationManager. */
public final class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newest last known location (null when there is none); fails without permission. */
    public Task<Location> getLastLocation() {
        // The task is already complete on return; the SDK's task completes later, after Google
        // Play services answers.
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            source.setResult(newestLastKnown(context));
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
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
