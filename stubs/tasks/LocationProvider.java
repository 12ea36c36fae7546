// Stand-in for the Google Play services Task of a last-location request.
package tasks;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/** Each listener added asks for the location anew and gets the answer on the main looper. */
public final class LocationProvider {
    private final Callable<Location> request;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationProvider(Callable<Location> request) {
        this.request = request;
    }

    /** Gets the location (null when there is none) unless the request fails. */
    public LocationProvider addOnSuccessListener(OnSuccessListener listener) {
        handler.post(() -> {
            Location location;
            try {
                location = request.call();
            } catch (Exception e) {
                return;
            }
            listener.onSuccess(location);
        });
        return this;
    }

    /** Gets the exception when the request fails, such as a SecurityException without permission. */
    public LocationProvider addOnFailureListener(OnFailureListener listener) {
        handler.post(() -> {
            try {
                request.call();
            } catch (Exception e) {
                listener.onFailure(e);
            }
        });
        return this;
    }
}
