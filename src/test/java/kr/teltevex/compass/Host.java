/*
 * Test helpers that play the host around the app: they fake the device's sensors and media store,
 * grant permissions, write preferences, start the compass screen and push sensor and location
 * events through Robolectric's shadows. The main looper is idled after each step that posts work,
 * so a test sees the results at once. LocationHelper and SmartCompass keep static state that
 * outlives a single test in the same JVM, so noFix resets the location side and draw reads
 * whatever view the last started screen left in SmartCompass.compassView. A typical test calls
 * device, grant, prefs and noFix, then compass, then feed, frames or draw.
 */
package kr.teltevex.compass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.media.MediaStoreStub;

/** The host's part in tests: the device's sensors, the user's grants and the media store. */
final class Host {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private Host() { }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The default preferences file, the one the settings screen writes, so values put here are
        // what the compass screen reads when it starts.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** A device with these sensor types, and a media store. */
    static void device(int... sensorTypes) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) {
            // Each type gets a new shadow sensor, so getDefaultSensor in feed finds it; a type
            // passed twice is added twice.
            shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        }
        // Registers the media store stub under the "media" authority, so code that queries the
        // media store reaches a provider.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    /** The compass screen as the app reaches it after the splash (started within the hour). */
    static ActivityController<SmartCompass> compass() {
        // apply() updates the in-memory preferences at once, so the activity built on the next
        // line already reads this wall-clock stamp.
        prefs().edit().putLong("app_start_time", System.currentTimeMillis()).apply();
        ActivityController<SmartCompass> controller = Robolectric.buildActivity(SmartCompass.class).setup();
        // Runs the tasks that setup() left due on the main looper before the test looks at the
        // screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** No fix yet: clears the location state earlier tests left in LocationHelper (needs the location grant). */
    static void noFix() {
        // Each init and release pair undoes one outstanding request, so five rounds clear up to
        // five requests that earlier tests left open.
        for (int i = 0; i < 5; i++) {
            LocationHelper.initLocation(app());
            LocationHelper.releaseUpdates();
        }
        LocationHelper.initLocation(app());
        // A fresh request, then each provider switched off and on, which makes the shadow location
        // manager drop the fixes it had cached.
        LocationHelper.requestUpdates(1000, app());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, false);
            shadowOf(manager).setProviderEnabled(provider, true);
        }
        ShadowLooper.idleMainLooper();
        // Once the looper has run, the request is released and the stored fix is cleared, so the
        // next getLocation starts with nothing.
        LocationHelper.releaseUpdates();
        LocationHelper.lastLocation = null;
    }

    /** A second of the screen's frames: runs what waits on the clock or on drawing (a sliding drawer). */
    static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so the activity must already be set up.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Two half-second steps, each followed by a draw, advance both the clock-driven tasks and
        // whatever runs only while drawing. For example, a task due in 700 ms runs in the second
        // step.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        ShadowLooper.idleMainLooper();
    }

    static void feed(int sensorType, float... values) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The event carries the sensor that device() added for this type, with the values passed
        // in unchanged and the current nanoTime as its stamp.
        Sensor sensor = manager.getDefaultSensor(sensorType);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    /** A canvas that keeps what is drawn on it: each text, and where each bitmap lands. */
    static final class Screen extends Canvas {
        /**
         * Every string passed to drawText, in drawing order and with duplicates kept.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * The rectangle each bitmap covers, built from its top-left corner and its own width and
         * height; only this drawBitmap overload is recorded.
         */
        final List<RectF> bitmaps = new ArrayList<>();

        Screen(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            // The call is passed on, so the backing bitmap still receives the pixels.
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()));
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    /** One frame of the compass view as the screen shows it. */
    static Screen draw() {
        // compassView is static and is set by the running compass screen, so compass() must be
        // called first; the canvas matches the view's laid-out size.
        View view = SmartCompass.compassView;
        Screen screen = new Screen(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(screen);
        return screen;
    }
}
