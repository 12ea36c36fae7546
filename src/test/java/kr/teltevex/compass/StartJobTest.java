/*
 * Times the splash on the looper clock. splash() notes the uptime at onStart, idleUntil moves the
 * main looper to an exact uptime, and assertOpens checks which screen was started and that the
 * starter is finishing. Each case idles to one millisecond before the delay and then to the delay
 * itself, so the delay is pinned exactly: 2200 ms normally, 1100 ms after a recent reward.
 */
package kr.teltevex.compass;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the splash opens the compass after its delay, Back cancels it, an hour away replays it. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Uptime at the splash's onStart and the base for every delay check; each splash() call and
     * the restart case reset it.
     */
    private long shown;

    private Intro splash() {
        // Only create and start run here, so both animations must be set by them, because they are
        // checked before resume.
        ActivityController<Intro> splash = Robolectric.buildActivity(Intro.class).create().start();
        shown = SystemClock.uptimeMillis();   // onStart sets the delay going
        assertNotNull(splash.get().findViewById(R.id.intro_icon).getAnimation());
        assertNotNull(splash.get().findViewById(R.id.intro_smarttools).getAnimation());
        return splash.resume().visible().get();
    }

    /**
     * Idles by the gap to the target: with shown at 1000, idleUntil(3199) runs 2199 ms of due
     * messages.
     */
    private static void idleUntil(long uptime) {
        ShadowLooper.idleMainLooper(uptime - SystemClock.uptimeMillis(), MILLISECONDS);
    }

    private static void assertOpens(Class<?> screen, android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The splash must finish itself as well as start the next screen.
        assertTrue(from.isFinishing());
    }

    @Test
    public void splashOpensTheCompassBackCancelsItAndAnHourAwayShowsItAgain() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("isgps", false).apply();

        Intro intro = splash();
        idleUntil(shown + 2199);
        assertNull(shadowOf(intro).getNextStartedActivity());
        idleUntil(shown + 2200);
        assertOpens(SmartCompass.class, intro);

        // left before the delay and started again: the compass opens after a new delay
        ActivityController<Intro> left = Robolectric.buildActivity(Intro.class).setup();
        // Stopped well before 2200 ms; the five-second idle then shows that the pending launch was
        // dropped.
        left.pause().stop();
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.restart().start().resume();
        // The new delay counts from the restart, not from the first start.
        shown = SystemClock.uptimeMillis();
        idleUntil(shown + 2199);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        idleUntil(shown + 2200);
        assertOpens(SmartCompass.class, left.get());

        // within 9 hours of a rewarded ad the splash is short
        Host.prefs().edit().putLong("rewarded_time", System.currentTimeMillis() - 3600000L).apply();
        intro = splash();
        idleUntil(shown + 1099);
        assertNull(shadowOf(intro).getNextStartedActivity());
        idleUntil(shown + 1100);
        assertOpens(SmartCompass.class, intro);

        // Back on the splash: it closes and nothing opens later
        intro = splash();
        intro.getOnBackPressedDispatcher().onBackPressed();
        // Five seconds is far past both delays, so any launch still pending would show up here.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // the compass stays within the hour, and goes back to the splash when left over an hour ago
        SmartCompass compass = Host.compass().get();
        assertNull(shadowOf(compass).getNextStartedActivity());
        // 3601000 ms is one hour and one second, just past the 3600000 ms hour, so the next
        // compass starts the splash and finishes.
        Host.prefs().edit().putLong("app_start_time", System.currentTimeMillis() - 3601000L).apply();
        compass = Robolectric.buildActivity(SmartCompass.class).setup().get();
        assertOpens(Intro.class, compass);
    }
}
