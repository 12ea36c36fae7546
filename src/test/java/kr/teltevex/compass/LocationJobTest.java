/*
 * Drives the compass screen with GPS fixes from the shadow location manager and reads back what it
 * shows: the info text from compassView and the strings caught by Host.Screen. The preferences
 * choose feet and mph (distanceunit "1") and coordinatetype "1", whose expected text is degrees
 * with decimal minutes. The GPS speed readout is switched on. Once the screen pauses, the last fix
 * is expected in the lastlat and lastlong preferences.
 */
package kr.teltevex.compass;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 5: GPS fixes shown as coordinates in the chosen format, with altitude and speed in feet and mph. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobTest {

    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // An accuracy of 8 m, which the screen is expected to show as ±26 ft (8 / 0.3048 ≈ 26.2)
        // when the fix has no altitude.
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        // The elapsed-realtime stamp keeps the fix's age consistent with the system clock as well
        // as with the wall clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The fix arrives from the location manager and the screen is drawn twice (declination comes on the second). */
    private static List<String> arrives(Location fix) {
        LocationManager manager = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Six seconds of looper time let the work queued after the fix run before the screen is
        // drawn.
        ShadowLooper.idleMainLooper(6, SECONDS);
        Host.draw();
        return Host.draw().texts;
    }

    @Test
    public void fixesShowAsDegreesAndMinutesWithFeetAndMphAndTheLastIsKeptOnPause() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.noFix();
        Host.prefs().edit().putBoolean("iscamera", false).putString("coordinatetype", "1")
                .putString("distanceunit", "1").putBoolean("isgpsspeed", true).apply();
        ActivityController<SmartCompass> compass = Host.compass();

        // no fix yet: the heading alone, and the speed waits
        List<String> shown = Host.draw().texts;
        assertTrue(SmartCompass.compassView.getInfoText().endsWith("(Magnetic north)\n\n"));
        assertTrue(shown.contains("mph"));

        // Seoul, 38 m up, moving at 10 m/s
        Location seoul = fix(37.5665, 126.978);
        // 38 m is 124.7 ft; the expected "124 ft" means the feet are truncated, not rounded.
        seoul.setAltitude(38);
        // 10 m/s × 3600 / 1609.344 = 22.37 mph, which the screen shows as "22.4 mph".
        seoul.setSpeed(10f);
        shown = arrives(seoul);
        String info = SmartCompass.compassView.getInfoText();
        assertTrue(info, info.contains("(True north : -"));
        // The minutes are the fraction times 60, printed with four decimals: 0.5665 × 60 = 33.99
        // and 0.978 × 60 = 58.68.
        assertTrue(info, info.contains("\nN 37\u02da 33.9900'\nE 126\u02da 58.6800'\nAltitude 124 ft \n"));
        assertTrue(info, info.endsWith("Google Maps link : http://maps.google.com/?q=N37.5665,E126.978\n"));
        assertTrue(shown.contains("22.4 mph"));

        // Busan without altitude or speed: the accuracy instead, and no speed
        shown = arrives(fix(35.1796, 129.0756));
        info = SmartCompass.compassView.getInfoText();
        // Here 0.0756 × 60 = 4.536, which is padded to two digits as 04.5360.
        assertTrue(info, info.contains("\nN 35\u02da 10.7760'\nE 129\u02da 04.5360'\n"
                + Host.app().getString(R.string.nosatellite_msg) + " \u00b126 ft\n"));
        // "mph" still appears as the unit label, but no speed figure is drawn for a fix without
        // speed.
        assertTrue(shown.contains("mph"));
        assertFalse(shown.contains("22.4 mph"));

        compass.pause();
        // Both values are stored as strings in the fix's decimal form.
        assertEquals("35.1796", Host.prefs().getString("lastlat", ""));
        assertEquals("129.0756", Host.prefs().getString("lastlong", ""));
    }
}
