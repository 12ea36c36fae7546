// Stand-in for the Google Maps SDK's UiSettings.
package com.google.android.gms.maps;

/** Which map controls are enabled. */
public final class UiSettings {
    private final Runnable onChange;
    boolean myLocationButtonEnabled = true;
    boolean compassEnabled = true;
    boolean zoomControlsEnabled;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        onChange.run();
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
