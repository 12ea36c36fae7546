/*
 * Checks the first launch of the compass screen on a 1280 x 800 dp mdpi tablet and on a 360 x 640
 * dp xhdpi phone. firstLaunchOn clears every preference, so each launch is a first launch, and
 * sets the network country. The test then reads back what the launch stored: device width in
 * millimetres, the landscape and magnetic flags, and the distance unit. A second launch with
 * preferences already in place checks that stored values are kept.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 16: the first launch measures the device once; wide turns landscape, a US network picks feet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class FirstLaunchJobTest {

    private static SharedPreferences firstLaunchOn(String network) {
        SharedPreferences prefs = Host.prefs();
        // Clearing removes devicewidth and distanceunit, so nothing from an earlier launch is left
        // to reuse.
        prefs.edit().clear().putBoolean("iscamera", false).putBoolean("isgps", false).apply();
        TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso(network);
        return prefs;
    }

    @Test
    public void aWideTabletOnAUsNetworkTurnsLandscapeWithFeetOnceAndAPhoneWithoutNetworkStaysPortrait() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);

        // a 1280 x 800 px tablet at 160 dpi: 203.2 mm wide
        SharedPreferences prefs = firstLaunchOn("us");
        SmartCompass compass = Host.compass().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, compass.getRequestedOrientation());
        assertEquals(203.2f, Float.parseFloat(prefs.getString("devicewidth", "0")), 0.1f);
        assertTrue(prefs.getBoolean("islandscape", false));
        assertTrue(prefs.getBoolean("ismagnetic", false));
        // The "us" country stores unit "1", feet.
        assertEquals("1", prefs.getString("distanceunit", "0"));

        // the user picks metres; the next launch, now landscape, keeps them and measures nothing again
        prefs.edit().putString("distanceunit", "0").putString("devicewidth", "180.0").apply();
        compass = Host.compass().get();
        assertNotNull(compass.findViewById(R.id.view_compass));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, compass.getRequestedOrientation());
        assertEquals("0", prefs.getString("distanceunit", ""));
        assertEquals("180.0", prefs.getString("devicewidth", ""));

        // a 720 x 1280 px phone at 320 dpi (101.6 mm) with no network country: portrait, unit untouched
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
        prefs = firstLaunchOn("");
        compass = Host.compass().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, compass.getRequestedOrientation());
        assertEquals(101.6f, Float.parseFloat(prefs.getString("devicewidth", "0")), 0.1f);
        assertFalse(prefs.getBoolean("islandscape", true));
        // With an empty network country, distanceunit is never written.
        assertFalse(prefs.contains("distanceunit"));
    }
}
