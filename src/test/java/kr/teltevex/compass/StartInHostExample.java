/*
 * Each step waits on the one before. The compass is built from the intent the splash started, so
 * the splash must have run its delay first. The drawing comes after the fix and the readings, so
 * the view has a heading to show.
 */
package kr.teltevex.compass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a device would: the user's grants, the launcher,
 * the splash running into the compass screen, sensor readings and a GPS fix. Writes
 * target/compass-screen.png and prints the heading the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartInHostExample {
    @Test
    public void start() throws Exception {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        // setup() takes the splash through create, start, resume and visible; four seconds of
        // looper time cover its delayed launch of the compass.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The compass is built from this intent, so it receives exactly what the splash sent.
        Intent next = shadowOf(intro).getNextStartedActivity();
        SmartCompass compass = Robolectric.buildActivity(SmartCompass.class, next).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAltitude(38);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) compass.getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to the listeners the compass registered with the platform
        // LocationManager.
        shadowOf(locationManager).simulateLocation(fix);
        for (int i = 0; i < 20; i++) {           // phone held upright, facing north-east
            Host.feed(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
            Host.feed(Sensor.TYPE_MAGNETIC_FIELD, -21f, -40f, -21f);
            Thread.sleep(35);                    // the screen redraws at most every 30 ms
            // Looper time moves along with the sleep, so messages the screen posted for later also
            // run each round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        }

        View screen = compass.getWindow().getDecorView();
        // The decor view has its laid-out size because setup() made it visible; the NATIVE
        // graphics mode set on the class makes drawing fill the bitmap with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);                     // the first frame looks up the declination
        screen.draw(canvas);
        // mkdirs returns false when the folder already exists, which is ignored; the stream would
        // fail without the folder.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/compass-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Heading shown: " + SmartCompass.compassView.getInfoText());
    }
}
