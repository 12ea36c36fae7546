/*
 * Opens the compass screen and uses its options menu. Item 2 switches between landscape and
 * portrait, stores islandscape and changes its own title. Item 3 calls System.exit. The exit is
 * caught by a security manager that throws from checkExit, and the previous manager is restored in
 * finally so later tests in the JVM are not trapped.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/** Job 8: menu item 2 turns the screen (kept in islandscape), item 3 exits. */
@RunWith(RobolectricTestRunner.class)
public class OrientationExitJobTest {

    /** Turns System.exit into an exception, so the exit can be seen without ending the test JVM. */
    static final class ExitTrap extends SecurityManager {
        /**
         * Allows every other check, so installing this manager and later replacing it is not
         * refused.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Puts the status in the message, so the test can check for exit code 0.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * SecurityManager is deprecated for removal in recent JDKs, so that warning is suppressed for
     * this test.
     */
    @Test
    @SuppressWarnings("removal")
    public void menuTurnsTheScreenBothWaysAndExits() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).apply();
        SmartCompass activity = Host.compass().get();
        Menu menu = SmartCompass.optionsMenu;
        assertEquals("Landscape", menu.findItem(2).getTitle().toString());
        assertEquals("Exit", menu.findItem(3).getTitle().toString());

        shadowOf(activity).clickMenuItem(2);
        assertTrue(Host.prefs().getBoolean("islandscape", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The menu is rebuilt only after it is invalidated, and the rebuild is posted, so the
        // looper is idled before the new title is read from the static optionsMenu.
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals("Portrait", SmartCompass.optionsMenu.findItem(2).getTitle().toString());

        shadowOf(activity).clickMenuItem(2);
        assertFalse(Host.prefs().getBoolean("islandscape", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals("Landscape", SmartCompass.optionsMenu.findItem(2).getTitle().toString());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            shadowOf(activity).clickMenuItem(3);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity is expected to call finish() before exit, so it reads as finishing even
        // though the exit was stopped.
        assertTrue(activity.isFinishing());
    }
}
