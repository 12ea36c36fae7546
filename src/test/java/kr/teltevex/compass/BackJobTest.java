/*
 * Walks back presses on the compass screen through their three outcomes: closing an open drawer,
 * showing a rating dialog, and finishing. The rating state lives in the smartcomment preference,
 * read with a default of true; both answers to the dialog clear it, so the dialog appears at most
 * once. The latest alert dialog is compared by identity across presses to show whether a press
 * opened a new one.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 15: back on the compass screen closes the drawer, asks for a rating, or leaves. */
@RunWith(RobolectricTestRunner.class)
public class BackJobTest {

    @After
    public void stopCheckingActivities() {
        // checkActivities is switched on partway through the test, so it is turned off again here.
        shadowOf(Host.app()).checkActivities(false);
    }

    @Test
    public void backClosesDrawerThenAsksForARatingThenLeaves() throws Exception {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).apply();
        SmartCompass activity = Host.compass().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open before the first back press.
        drawer.openDrawer(GravityCompat.START, false);
        AlertDialog startup = ShadowAlertDialog.getLatestAlertDialog();      // a start-up notice, if any

        back(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // The same latest dialog shows that this press opened none.
        assertSame(startup, ShadowAlertDialog.getLatestAlertDialog());

        // no store app on the device, only a browser: "Rate now" opens the store's web page
        back(activity);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        assertEquals("Later", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Registers only a browser-like activity for https VIEW intents, and no store app.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With the check on, startActivity fails for an intent that nothing resolves, so a passing
        // click shows the rating intent reached the registered https handler.
        shadowOf(Host.app()).checkActivities(true);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The intent's data is the store's https details page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=kr.teltevex.compass",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Choosing "Rate now" clears smartcomment, and the screen stays open.
        assertFalse(Host.prefs().getBoolean("smartcomment", true));
        assertFalse(activity.isFinishing());

        // rated: back now leaves without asking
        back(activity);
        // With smartcomment false, back finishes at once and no new dialog appears.
        assertTrue(activity.isFinishing());
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        // another user, asked again, answers "Later": the screen closes and is not asked again
        Host.prefs().edit().putBoolean("smartcomment", true).apply();
        SmartCompass second = Host.compass().get();
        back(second);
        // "Later" also clears smartcomment and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertFalse(Host.prefs().getBoolean("smartcomment", true));
    }

    private static void back(SmartCompass activity) {
        // Goes through the dispatcher, as a system back would, then lets Host.frames run so the
        // result has settled before any check.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.frames(activity);
    }
}
