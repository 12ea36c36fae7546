/*
 * Feeds sensor events to the compass screen's CompassSensorListener and checks the heading text it
 * draws. From accelerometer plus magnetometer the heading is in mils; when the magnetometer stays
 * silent an error message appears; from the orientation sensor the heading is a quadrant bearing
 * once settings change. reading moves the listener's lastUpdate back by reflection before each
 * event, and hold repeats readings, idles the looper and redraws, returning the last Host.Screen.
 */
package kr.teltevex.compass;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: the heading from accelerometer + magnetometer or from the orientation sensor. */
@RunWith(RobolectricTestRunner.class)
public class CompassReadingJobTest {
    private ActivityController<SmartCompass> compass;

    private CompassSensorListener listener() {
        // The activity keeps its CompassSensors in a private field named sensor, which is read
        // here by reflection.
        CompassSensors sensors = ReflectionHelpers.getField(compass.get(), "sensor");
        return (CompassSensorListener) sensors.sensorListener;
    }

    /** One reading, delivered to the listeners registered for that sensor; the app redraws at most every 30 ms
     *  of wall clock, so each reading comes 30 ms after the last. */
    private void reading(int type, float... values) {
        // Moving lastUpdate back 30 ms makes each reading due for a redraw even when test events
        // arrive faster than the wall clock advances.
        listener().lastUpdate -= 30;
        SensorManager manager = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        // The event goes to the listeners registered with the shadow sensor manager, stamped with
        // the current nanoTime.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
    }

    /** Readings held for a while, the screen redrawn after each. */
    private Host.Screen hold(int type, float[] values, float[] magnetic) {
        Host.Screen screen = null;
        for (int i = 0; i < 20; i++) {
            reading(type, values);
            if (magnetic != null) {
                reading(Sensor.TYPE_MAGNETIC_FIELD, magnetic);
            }
            // Lets queued main-thread work run before Host.draw records the screen.
            ShadowLooper.idleMainLooper(40, MILLISECONDS);
            screen = Host.draw();
        }
        return screen;
    }

    @Test
    public void headingInTheChosenFormatFromEitherSensorPathAndAnErrorWithoutMagneticData() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).putBoolean("isgps", false)
                .putString("azimuthtype", "1").apply();
        compass = Host.compass();

        // phone upright, facing 36.9˚ east of magnetic north, in a 53.9 µT field
        Host.Screen screen = hold(Sensor.TYPE_ACCELEROMETER, new float[]{0f, 9.8f, 0f}, new float[]{-30f, -20f, -40f});
        // 36.9˚ × 6400 / 360 = 655.9, shown truncated as 655 mils.
        assertEquals("655 mils  (Magnetic north)\n\n", SmartCompass.compassView.getInfoText());
        // The field strength is √(30² + 20² + 40²) = √2900 ≈ 53.9, shown truncated to 53 μT.
        assertTrue(screen.texts.contains("53 \u03bcT"));

        // the magnetometer falls silent: after 2.5 s (wall clock, so the listener's start is moved back)
        assertNull(ShadowToast.getTextOfLatestToast());
        listener().startTime -= 2500;
        hold(Sensor.TYPE_ACCELEROMETER, new float[]{0f, 9.8f, 0f}, null);
        assertNull(ShadowToast.getTextOfLatestToast());        // 20 readings without it are not yet an error
        // 240 further accelerometer-only readings push the silence past the limit, and the error
        // toast appears.
        for (int i = 0; i < 240; i++) {
            reading(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        }
        assertEquals(Host.app().getString(R.string.magnetic_sensor_error), ShadowToast.getTextOfLatestToast());

        // settings: no accelerometer (orientation sensor), quadrant bearings; back on the screen
        compass.pause().stop();
        // isaccel false switches to the orientation sensor and azimuthtype "3" to quadrant
        // bearings; both take effect once the screen resumes.
        Host.prefs().edit().putBoolean("isaccel", false).putString("azimuthtype", "3").apply();
        compass.restart().resume();
        hold(Sensor.TYPE_ORIENTATION, new float[]{200f, 5f, 10f}, null);
        // An orientation azimuth of 200˚ is 20˚ past south toward west, hence S 20˚W.
        assertEquals("S 20\u02daW  (Magnetic north)\n\n", SmartCompass.compassView.getInfoText());
    }
}
