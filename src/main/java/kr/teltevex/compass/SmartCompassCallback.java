/*
 * Handles taps on the Google Maps my-location button for SmartCompass and defers its own follow-up
 * work through the main looper.
 */
package kr.teltevex.compass;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

/**
 * The map's my-location button: the map centres itself, then the Map2View overlay is redrawn.
 */
final class SmartCompassCallback implements GoogleMap.OnMyLocationButtonClickListener {
    final SmartCompass activity;

    public SmartCompassCallback(SmartCompass activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        // Posting queues the runnable instead of running it here, so it runs only after this
        // method has returned false to the map.
        new Handler(Looper.getMainLooper()).post(new DelayedActionRunnable(this, 3));
        // false lets the map move the camera to the current location
        return false;
    }
}
