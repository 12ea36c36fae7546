// Stand-in for the Google Maps SDK's GoogleMap.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** No tiles: its view shows the map type and the camera's position and zoom. */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final MapCanvasView mapView;
    private final View myLocationButton;
    private final UiSettings uiSettings = new UiSettings(this::update);
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(MapCanvasView mapView, View myLocationButton) {
        this.mapView = mapView;
        this.myLocationButton = myLocationButton;
        mapView.map = this;
        myLocationButton.setOnClickListener(v -> clickMyLocationButton());
        update();
    }

    public void setMapType(int type) {
        mapType = type;
        update();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        update();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Needs a location permission, as the my-location layer reads the device's location. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && mapView.getContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0
                && mapView.getContext().checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0) {
            throw new SecurityException("my location requires a location permission");
        }
        myLocationEnabled = enabled;
        update();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Unless the listener consumes the click, the camera moves to the device's last location. */
    private void clickMyLocationButton() {
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        // This stub moves to the newest last known gps or network location; the SDK centers on the
        // my-location layer's own current location.
        Location location = FusedLocationProviderClient.newestLastKnown(mapView.getContext());
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            moveCamera(CameraUpdateFactory.newLatLngZoom(position, camera.zoom));
        }
    }

    /** The map's view drawn into a bitmap, handed over on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    /** Markers, shapes and overlays are removed; the stand-in never draws any, so it only redraws. */
    public void clear() {
        mapView.invalidate();
    }

    private void update() {
        boolean showButton = myLocationEnabled && uiSettings.myLocationButtonEnabled;
        myLocationButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        mapView.invalidate();
    }
}
