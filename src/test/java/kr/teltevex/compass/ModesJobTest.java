/*
 * Starts the basic compass with the camera and GPS off and changes modes through the badge's list.
 * After each change it checks the stored compassmode, the static SmartCompass.compassMode, the
 * text colour and the window brightness. Choosing night vision while already in it is expected to
 * flip isnightred rather than change mode. The last part changes compassmode behind the stopped
 * screen and expects the screen to reread it on return.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 3: the mode badge opens the mode list; night chosen again toggles red/green; settings changes. */
@RunWith(RobolectricTestRunner.class)
public class ModesJobTest {

    /** Taps the mode badge (the last bitmap the basic compass draws) and chooses a mode from the list. */
    private static void choose(String listed, int mode) {
        List<RectF> bitmaps = Host.draw().bitmaps;
        // The badge is taken to be the last bitmap drawn, so this depends on the view drawing it
        // after everything else.
        RectF badge = bitmaps.get(bitmaps.size() - 1);
        SmartCompass.compassView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, badge.centerX(), badge.centerY(), 0));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The label at that index is checked first, because the list's wording depends on the
        // current mode: in night vision it offers the switch to green.
        assertEquals(listed, list.getListView().getAdapter().getItem(mode).toString());
        shadowOf(list).clickOnItem(mode);
        ShadowLooper.idleMainLooper();
        // Choosing an item is expected to close the list.
        assertFalse(list.isShowing());
    }

    private static float brightness(SmartCompass compass) {
        // BRIGHTNESS_OVERRIDE_NONE (-1) means the system brightness setting applies.
        return compass.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void badgeListChangesTheModeNightAgainTogglesColourAndSettingsAreTakenOnReturn() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).putBoolean("isgps", false).apply();
        ActivityController<SmartCompass> controller = Host.compass();
        SmartCompass compass = controller.get();
        int white = compass.getColor(R.color.white_color);

        choose("Basic compass", 0);                    // the mode already shown: nothing changes
        assertEquals("0", Host.prefs().getString("compassmode", "0"));
        assertEquals(white, SmartCompass.compassView.textColor);

        choose("Night vision", 2);
        assertEquals("2", Host.prefs().getString("compassmode", ""));
        assertEquals(2, SmartCompass.compassMode);
        assertEquals(compass.getColor(R.color.red_color), SmartCompass.compassView.textColor);
        assertEquals(0.12f, brightness(compass), 0.001f);

        choose("Night vision (switch to green)", 2);
        assertFalse(Host.prefs().getBoolean("isnightred", true));
        assertEquals(compass.getColor(R.color.green_color), SmartCompass.compassView.textColor);

        // photo mode chosen in settings, then back on the screen
        controller.pause().stop();
        Host.prefs().edit().putString("compassmode", "1").apply();
        controller.restart().resume();
        assertEquals(1, SmartCompass.compassMode);
        assertEquals(white, SmartCompass.compassView.textColor);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(compass), 0f);
    }
}
