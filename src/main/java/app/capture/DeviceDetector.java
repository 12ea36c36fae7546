/*
 * Reads device facts through system services each time it is asked, without caching. The display
 * methods read the default display's real metrics and rotation, and hasMagneticSensor asks the
 * sensor manager. Real metrics include the system bars, so the sizes are those of the whole panel.
 */
package app.capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Measures the device on first launch: screen size, natural orientation and magnetic sensor.
 */
public final class DeviceDetector {
    private final Context context;

    public DeviceDetector(Context context) {
        this.context = context;
    }

    private Display getDisplay() {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The long side of the screen in millimetres, for example 1080x2400 px at 400 dpi gives 152.4.
     */
    public float getDeviceWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay().getRealMetrics(dm);
        // Each side is divided by its own axis dpi before the longer one is taken, and inches are
        // then turned into millimetres.
        return Math.max(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi) * 25.4f;
    }

    public float getPitch90() {
        return 89.5f;
    }

    /**
     * True when the natural orientation is landscape: at rotation 0 or 180 the screen is wider
     * than high, at 90 or 270 higher than wide.
     */
    public boolean isSensor30() {
        Display display = getDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int rotation = display.getRotation();
        // At 0 or 180 the current width is the natural width; at 90 or 270 the sides are swapped,
        // so the comparison is reversed.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            return dm.widthPixels > dm.heightPixels;
        }
        return dm.heightPixels > dm.widthPixels;
    }

    public boolean hasMagneticSensor() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null when the device lacks that sensor type.
        return sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
