/*
 * Turns sensor events into azimuth, pitch and roll in degrees, and at most once every 30 ms pushes
 * them to the owner's map2View when owner.released is true, or to its compassView when it is not.
 * When owner.useAccelMag is false, each event's values are read directly as angles. When it is
 * true, the newest accelerometer and magnetic readings are combined through SensorManager into a
 * rotation matrix. If accelerometer events keep arriving with no magnetic ones, it warns once and
 * unregisters the owner's listener.
 */
package kr.teltevex.compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class CompassSensorListener implements SensorEventListener {
    final CompassSensors owner;
    float[] rotationMatrix = new float[9];
    float[] remappedMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    boolean hasMagnetic = false;
    float[] orientation = new float[3];

    float azimuth = 0.0f;
    float pitch = 0.0f;
    float roll = 0.0f;
    float fieldStrength = 0.0f;
    int stableCount = 0;
    boolean magneticErrorShown = false;

    /**
     * startTime starts the 2500 ms grace period for the magnetic warning. lastUpdate holds the
     * time of the last push to a view.
     */
    long startTime = System.currentTimeMillis();
    long lastUpdate = System.currentTimeMillis();

    CompassSensorListener(CompassSensors compassSensors) {
        this.owner = compassSensors;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        CompassSensors compassSensors = this.owner;
        // Drops the event when the view that would receive it is missing: map2View when released,
        // compassView when not.
        if (!(compassSensors.released && compassSensors.map2View == null)) {
            if (!compassSensors.released && compassSensors.compassView == null) return;
            long now;
            try {
                // Direct mode does not check the sensor type. Each event's values are read as
                // degrees: values[0] plus declination is the azimuth, and the other two are
                // negated.
                if (!compassSensors.useAccelMag) {
                    this.geomagnetic = sensorEvent.values.clone();
                    this.azimuth = this.geomagnetic[0] + compassSensors.declination;
                    this.pitch = -this.geomagnetic[1];
                    this.roll = -this.geomagnetic[2];
                } else {
                    // stableCount counts accelerometer events since the last magnetic one.
                    if (type == Sensor.TYPE_ACCELEROMETER) {
                        this.gravity = sensorEvent.values.clone();
                        stableCount++;
                        // Fires once per listener. It needs more than 250 accelerometer events in
                        // a row with no magnetic one, and at least 2500 ms since this listener was
                        // built.
                        if (stableCount > 250 && !magneticErrorShown) {
                            if (System.currentTimeMillis() - startTime >= 2500) { // 2.5초
                                int messageId = SmartCompass.hasMagnetometer ? R.string.magnetic_sensor_error : R.string.no_magnetic_error;
                                AdUtils.showToast(compassSensors.context, compassSensors.context.getString(messageId));

                                // 지자기 센서 제거
                                if (compassSensors.sensorManager != null && compassSensors.sensorListener != null) {
                                    if (compassSensors.accelerometer != null) { // 가속도 센서
                                        compassSensors.sensorManager.unregisterListener(compassSensors.sensorListener, compassSensors.accelerometer);
                                    }
                                    if (compassSensors.magnetometer != null) { // 지자기 센서
                                        compassSensors.sensorManager.unregisterListener(compassSensors.sensorListener, compassSensors.magnetometer);
                                    }
                                    if (compassSensors.orientationSensor != null) { // 방향 센서
                                        compassSensors.sensorManager.unregisterListener(compassSensors.sensorListener, compassSensors.orientationSensor);
                                    }
                                    // Called with no sensor argument, unregisterListener detaches
                                    // the listener from every sensor it is still registered with.
                                    compassSensors.sensorManager.unregisterListener(compassSensors.sensorListener);
                                }
                                this.magneticErrorShown = true;
                            }
                        }
                    } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                        this.geomagnetic = sensorEvent.values.clone();
                        this.hasMagnetic = true;
                        stableCount = 0;
                        // The field strength is the length of the magnetic vector. For example,
                        // readings of 30, 40 and 0 give 50.
                        this.fieldStrength = (float) Math.sqrt(((this.geomagnetic[0] * this.geomagnetic[0]) + (this.geomagnetic[1] * this.geomagnetic[1])) + (this.geomagnetic[2] * this.geomagnetic[2]));
                        if (!compassSensors.released) { // 센서 정확도, 자기 세기
                            compassSensors.compassView.setFieldStrength(this.fieldStrength);
                        }
                    }
                    // Orientation is recomputed only when a magnetic reading has arrived since the
                    // last push, because hasMagnetic is cleared after each one below.
                    if (!(this.geomagnetic == null || this.gravity == null || !this.hasMagnetic)) {
                        SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.gravity, this.geomagnetic);
                        // Remapped for a phone held upright.
                        SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, this.remappedMatrix);
                        SensorManager.getOrientation(this.remappedMatrix, this.orientation);
                        this.azimuth = ((float) Math.toDegrees(this.orientation[0])) + compassSensors.declination;
                        // An orientation pitch of 0 rad becomes 90° and -π/2 becomes 180° before
                        // the owner's scaleAngle is applied.
                        this.pitch = 90.0f - ((float) Math.toDegrees(this.orientation[1]));
                        this.roll = (float) Math.toDegrees(this.orientation[2]);
                        this.pitch = CompassSensors.scaleAngle(compassSensors, this.pitch);
                    }
                }
                now = System.currentTimeMillis();
                // Events inside the 30 ms window still update the fields, so the next push carries
                // the latest values. With events at 10, 20 and 35 ms after the last push, only the
                // third one draws.
                if (now - this.lastUpdate >= 30) {
                    if (compassSensors.released) {
                        compassSensors.map2View.updateOrientation(this.azimuth, this.pitch, this.roll);
                        compassSensors.map2View.postInvalidate();
                    } else {
                        compassSensors.compassView.setOrientation(this.azimuth, this.pitch, this.roll);
                        compassSensors.compassView.postInvalidate();
                    }
                    this.hasMagnetic = false;
                    now = System.currentTimeMillis();
                    this.lastUpdate = now;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
