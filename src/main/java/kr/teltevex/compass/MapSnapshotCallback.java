/*
 * Called by GoogleMap with a bitmap of the current map; it saves the capture and shows where it
 * was saved.
 */
package kr.teltevex.compass;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import app.capture.ScreenshotSaver;

/**
 * Saves a map mode capture. The map is drawn on its own surface, which the screen capture cannot
 * read, so its snapshot is put behind the Map2View compass while the image is saved.
 */
final class MapSnapshotCallback implements GoogleMap.SnapshotReadyCallback {
    final SmartCompass activity;
    final Location location;

    public MapSnapshotCallback(SmartCompass activity, Location location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public final void onSnapshotReady(Bitmap snapshot) {
        Map2View mapView = activity.mapView;
        mapView.setBackground(new BitmapDrawable(activity.getResources(), snapshot));
        ScreenshotSaver.saveImage(activity, mapView, location, false);
        // The background is cleared only after the save, so the saved image includes the map while
        // the screen returns to the live map.
        mapView.setBackground(null);

        TextView capturePath = activity.findViewById(R.id.meter_capturepath);
        // getLastPath gives the path of the save just made, which is shown in the capture path
        // view.
        capturePath.setText(ScreenshotSaver.getLastPath());
    }
}
