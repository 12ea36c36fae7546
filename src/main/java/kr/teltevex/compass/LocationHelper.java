/*
 * Shares one location source across the app through static state. initLocation gets the
 * LocationManager and a fused last-location task. requestUpdates and releaseUpdates
 * reference-count the GPS and network listeners, and getLocation prefers a live GPS fix, then
 * network, then the fused last location. Callers must run initLocation before requestUpdates and
 * pair each requestUpdates with one releaseUpdates.
 */
package kr.teltevex.compass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

public abstract class LocationHelper {
    private static LocationManager locationManager;
    private static Task<Location> lastLocationTask;
    private static int refCount;
    private static SimpleLocationListener[] listeners;
    static Location lastLocation;
    static long lastFixTime;
    private static long lastRequestTime;

    static {
        // Index 0 is GPS and 1 is network; getLocation checks them in this order and
        // requestUpdates registers them by index.
        listeners = new SimpleLocationListener[]{
                new SimpleLocationListener(LocationManager.GPS_PROVIDER),
                new SimpleLocationListener(LocationManager.NETWORK_PROVIDER)
        };
    }

    public static Location getLocation() {
        long now = System.currentTimeMillis();
        Location fix = null;
        int idx = 0;

        while (idx < listeners.length && fix == null)
            fix = SimpleLocationListener.getValidFix(listeners[idx++]);

        // With no live fix, null is returned for 10 s after the last fix or requestUpdates call;
        // for example, 4000 ms after requestUpdates the caller gets null rather than the fused
        // location.
        if (fix != null || now - lastFixTime < 10000) {
            return fix;
        }

        // no fresh fix: ask for the last known location at most every 10 s
        if (now - lastRequestTime >= 10000) {
            lastRequestTime = now;

            // This is the task made in initLocation, so each attach delivers that same result
            // again; the listeners run later on the main thread, so this call still returns the
            // earlier value.
            if (lastLocationTask != null) {
                lastLocationTask.addOnSuccessListener(new LocationAndRewardCallbacks());
                lastLocationTask.addOnFailureListener(new LocationAndRewardCallbacks());
            }
        }

        return lastLocation;
    }

    public static void initLocation(Context context) {
        int priority;
        // Without fine location permission nothing is set up, and requestUpdates then returns early.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            priority = Priority.PRIORITY_HIGH_ACCURACY;
            lastLocationTask = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
        }

    }

    public static void releaseUpdates() {
        if (locationManager == null)
            return;

        // Two requestUpdates calls followed by one release leave refCount at 1 and updates
        // running; the second release brings it to 0 and removes both listeners.
        int nextCount = refCount - 1;
        refCount = nextCount;
        if (nextCount <= 0) {
            int i = 0;
            while (i < listeners.length) {
                try {
                    locationManager.removeUpdates(listeners[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            refCount = 0;
            // Cleared with the last user's release; requestUpdates then returns early until
            // initLocation runs again.
            locationManager = null;
        }
    }

    public static void requestUpdates(int intervalMs, Context context) {

        if (locationManager == null) return;
        // Only the first user registers listeners, so its intervalMs applies; later callers only
        // raise the count.
        if (refCount == 0) {
            int permission = ContextCompat.checkSelfPermission(context,
                    "android.permission.ACCESS_FINE_LOCATION");

            if (permission == PackageManager.PERMISSION_GRANTED) {
                // GPS 탐색
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMs, 1f, listeners[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Network 탐색
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, intervalMs, 1f, listeners[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The count rises even when permission was denied, so each call still needs a matching
        // releaseUpdates.
        refCount = refCount + 1;
        // Resetting both times makes getLocation wait 10 s for a live fix before it falls back.
        lastFixTime = lastRequestTime = System.currentTimeMillis();
    }
}
