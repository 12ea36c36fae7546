/*
 * Follows the compass screen's sound effects through one run. With effects on, a badge tap, a mode
 * change and a capture each play their sound. With "iseffectcompass" turned off while the screen
 * is stopped, the same actions stay silent after it returns, and destroying the screen releases
 * the SoundPool. Plays are read from Robolectric's ShadowSoundPool, which records each resource
 * played.
 */
package kr.teltevex.compass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.media.AudioPlaybackConfiguration;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundsJobTest {
    /** Taps the mode badge, then picks a mode from the list when mode >= 0. */
    private static void tapBadge(int mode) {
        // The badge is taken to be the last bitmap rectangle of the latest draw, and its center is
        // touched.
        List<RectF> bitmaps = Host.draw().bitmaps;
        RectF badge = bitmaps.get(bitmaps.size() - 1);
        SmartCompass.compassView.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, badge.centerX(), badge.centerY(), 0));
        // The touch is expected to open a list dialog, which is found as the latest AlertDialog.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        if (mode >= 0) {
            shadowOf(list).clickOnItem(mode);
        } else {
            list.dismiss();
        }
        // Runs the work the click posted, so the mode change is done before the caller checks
        // prefs or sounds.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void effects() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).putBoolean("isgps", false).apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<SmartCompass> controller = Host.compass();
        SmartCompass compass = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));                // the effects load after the start
        ShadowSoundPool pool = shadowOf(compass.effectPlayer.soundPool);

        // on: a tap on the badge and a mode change tick, a capture clicks
        tapBadge(2);
        assertEquals(2, pool.getResourcePlaybacks(R.raw.tick3).size());
        // Menu item 1 is the capture; its sound is checked only after the looper has run.
        shadowOf(compass).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(pool.wasResourcePlayed(R.raw.capture));

        // off in the settings: silent on return
        controller.pause().stop();
        // Written while the screen is stopped, so the change only counts if the screen reads the
        // setting again on restart and resume.
        Host.prefs().edit().putBoolean("iseffectcompass", false).apply();
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        // Clears the earlier plays so the checks below see only this round.
        pool.clearPlayed();
        tapBadge(0);
        shadowOf(compass).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        // Proves the tap and the mode pick still worked, so the silence below comes from the
        // setting and not from a missed touch.
        assertEquals("0", Host.prefs().getString("compassmode", ""));
        assertFalse(pool.wasResourcePlayed(R.raw.tick3));
        assertFalse(pool.wasResourcePlayed(R.raw.capture));

        // closing the screen releases the player
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // mState is a private field of the platform SoundPool, read by reflection after the same
        // 100 ms idle used for loading.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(compass.effectPlayer.soundPool, "mState"));
    }
}
