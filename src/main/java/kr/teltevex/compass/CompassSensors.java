/*
 * Manages sensor registration for the compass. startListening picks either the accelerometer and
 * magnetometer pair or the orientation sensor, depending on useAccelMag, and registers one shared
 * listener built with this object. The setters only store values, so useAccelMag and the sensor
 * delay take effect at the next startListening, which runs only while sensorManager is null.
 * stopListening unregisters and nulls sensorManager, so stop must come before a restart can pick
 * up new settings.
 */
package kr.teltevex.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class CompassSensors {
    Context context;
    float declination = 0.0f;
    SensorManager sensorManager;
    Sensor orientationSensor;
    Sensor accelerometer;
    Sensor magnetometer;
    /**
     * Passed as the rate to registerListener, which accepts a SENSOR_DELAY constant or a period in
     * microseconds.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_UI;
    boolean useAccelMag = true;
    CompassView compassView;
    Map2View map2View;
    private float pivotAngle = 90f;
    boolean released = false;

    final SensorEventListener sensorListener = new CompassSensorListener(this);

    // Maps [0, pivot) onto [0, 90) and [pivot, 180) onto [90, 180)
    static float scaleAngle(CompassSensors sensors, float degree) {
        // With the default pivot 90 both branches return the input unchanged; with pivot 60, 30
        // maps to 30*90/60 = 45 and 120 maps to 90 + 60*90/120 = 135, while 180 still maps to 180.
        float pivot = sensors.pivotAngle;

        if (degree < pivot) {
            return degree * 90f / pivot;
        } else {
            return 90f + (degree - pivot) * 90f / (180f - pivot);
        }
    }

    public final void setDeclination(float declination) {
        this.declination = declination;
    }

    public final void setCompassView(CompassView compassView) {
        this.compassView = compassView;
    }

    public final void setUseAccelMag(boolean useAccelMag) {
        this.useAccelMag = useAccelMag;
    }

    public final void release() {
        this.released = true;
    }

    public final void setMap2View(Map2View map2View) {
        this.map2View = map2View;
    }

    public final void setPivotAngle(float pivot) {
        this.pivotAngle = pivot;
    }

    public final void setSensorDelay(int delayUs) {
        this.sensorDelay = delayUs;
    }

    public final void startListening() {
        // A non-null manager means listeners are already registered, so a second call does nothing
        // until stopListening.
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            // Only the first sensor of each type is used; if a type is absent its field stays
            // null.
            if (useAccelMag) {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                if (sensors.size() > 0) {
                    accelerometer = sensors.get(0);
                }

                sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
                if (sensors.size() > 0) {
                    magnetometer = sensors.get(0);
                }

                if (sensorManager != null) {
                    sensorManager.registerListener(sensorListener, accelerometer, sensorDelay);
                }
                if (sensorManager != null) {
                    sensorManager.registerListener(sensorListener, magnetometer, sensorDelay);
                }
            } else {
                List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
                if (sensors.size() > 0) {
                    orientationSensor = sensors.get(0);
                }

                if (sensorManager != null) {
                    sensorManager.registerListener(sensorListener, orientationSensor, sensorDelay);
                }
            }
        }
    }

    public final void stopListening() {
        if (sensorManager != null && sensorListener != null) {
            if (accelerometer != null) {
                sensorManager.unregisterListener(sensorListener, accelerometer);
            }
            if (magnetometer != null) {
                sensorManager.unregisterListener(sensorListener, magnetometer);
            }
            if (orientationSensor != null) {
                sensorManager.unregisterListener(sensorListener, orientationSensor);
            }
            // This last call removes the listener from any sensor still registered, including ones
            // not held in the fields above.
            sensorManager.unregisterListener(sensorListener);
        }
        // Cleared even when already null, so the next startListening fetches the service and picks
        // sensors again.
        sensorManager = null;
    }

    public CompassSensors(Context context) {
        this.context = context;
    }
}
