/*
 * Tests how LocationHelper chooses a fix. It returns a live provider fix when there is one. Within
 * ten seconds of a request, or of the last fix, it returns nothing. After that it falls back to
 * the stored lastLocation. The second test checks that updates are counted per request.
 * LocationHelper's state is static and shared across tests, so each test first clears what earlier
 * tests left.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * A fix stamped with the current wall-clock time, so it counts as fresh.
     */
    static Location at(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which delivers simulated fixes and provider
        // changes to the registered listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The windows run on the wall clock, so "10 s later" is made by moving lastFixTime back. */
    @Test
    public void tenSecondWindowsAfterARequestAndAfterTheLastFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The state is process-wide: drop registrations earlier tests in this JVM may have left.
        for (int i = 0; i < 5; i++) {
            LocationHelper.initLocation(app);
            LocationHelper.releaseUpdates();
        }
        LocationHelper.initLocation(app);
        LocationHelper.requestUpdates(1000, app);
        for (String provider : new String[]{"gps", "network"}) {
            lm.setProviderEnabled(provider, false);   // forgets fixes cached by earlier tests
            lm.setProviderEnabled(provider, true);
        }
        idle();
        Location old = at("network", 36.0, 127.0);
        LocationHelper.lastLocation = old;            // as the fused provider's callback leaves it
        lm.setLastKnownLocation("network", at("network", 37.5, 127.0));

        assertNull(LocationHelper.getLocation());     // just requested: no fix yet, nothing older

        lm.simulateLocation(at("gps", 35.1, 129.0));
        idle();
        // The simulated GPS fix reaches the listener while the looper idles and is returned
        // unchanged, so the delta is 0.
        assertEquals(35.1, LocationHelper.getLocation().getLatitude(), 0);
        lm.setProviderEnabled("gps", false);
        idle();
        assertNull(LocationHelper.getLocation());     // fix lost: nothing for 10 s after it

        // Moving lastFixTime back puts the last fix exactly 10000 ms in the past. The expected
        // fallback to old shows that this ends the window after the fix.
        LocationHelper.lastFixTime -= 10000;
        assertSame(old, LocationHelper.getLocation());
        idle();
        // requestUpdates, under 10 s ago, counts as the last ask: the newer last known stays unasked.
        assertSame(old, LocationHelper.getLocation());
        // Releases this test's request so the next test starts without it.
        LocationHelper.releaseUpdates();
    }

    /** Two requests are released in turn: the updates stay for the second user, then go. */
    @Test
    public void theLastOfTwoReleasesRemovesTheUpdates() {
        Application app = Host.app();
        Host.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.noFix();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Two requests on the same helper; the first release must leave the listeners registered.
        LocationHelper.initLocation(app);
        LocationHelper.requestUpdates(1000, app);
        LocationHelper.requestUpdates(1000, app);
        LocationHelper.releaseUpdates();
        // After one of the two releases, the manager still holds both listeners.
        assertEquals(2, lm.getLocationUpdateListeners().size());
        LocationHelper.releaseUpdates();
        // The second release removes them all.
        assertEquals(0, lm.getLocationUpdateListeners().size());
    }
}
