/*
 * Opens the compass screen's navigation drawer, taps each item and checks what it starts: a share
 * chooser, a feedback mail, a calibration dialog whose neutral button opens a video, a
 * no-connection message or the ad-free screen, settings, and web or store links. tap opens the
 * drawer, performs the menu action, runs Host.frames, asserts the drawer has closed and returns
 * the next started Intent, so every item is also checked to close the drawer. shows walks the view
 * tree for a visible TextView with the given text.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 9: the navigation drawer's header and items. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {
    /**
     * Set at the start of the test; tap and next both read it.
     */
    private SmartCompass activity;

    @Test
    public void drawerItemsOpenWhatTheySay() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).apply();
        activity = Host.compass().get();
        TextView version = activity.navigationView.getHeaderView(0).findViewById(R.id.drawer_text);
        assertEquals("Version 1.0", version.getText().toString());

        Intent share = tap(R.id.drawer_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real send Intent in EXTRA_INTENT, and its text ends with the
        // store page address and a newline.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=kr.teltevex.compass\n"));

        Intent mail = tap(R.id.drawer_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Smart Compass] "));

        // Calibrate starts no activity; it shows a dialog, which is read as the latest alert
        // dialog.
        assertNull(tap(R.id.drawer_calibrate));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calibration", shadowOf(help).getTitle().toString());
        assertEquals("Watch video", help.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the click is processed, the video address must have been started and the dialog
        // dismissed.
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/compass/videos/calibration", next().getDataString());
        assertFalse(help.isShowing());

        // offline: a message instead of the ad-free dialog
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(R.id.drawer_adfree));
        // The message is looked for among the window's views and must be visible there.
        assertTrue(shows(activity.getWindow().getDecorView(), "No internet connection."));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(DialogAdFree.class.getName(), tap(R.id.drawer_adfree).getComponent().getClassName());

        assertEquals(PrefActivity.class.getName(), tap(R.id.drawer_settings).getComponent().getClassName());
        assertEquals("market://search?q=pub:teltevex", tap(R.id.drawer_moreapps).getDataString());
        assertEquals("https://example.com/compass/videos", tap(R.id.drawer_youtube).getDataString());
        assertEquals("https://example.com/compass", tap(R.id.drawer_blog).getDataString());
    }

    /** Opens the drawer, taps the item, and returns the activity it started (null if none). */
    private Intent tap(int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open as soon as the looper idles.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // Runs Host.frames after the action, before checking that the drawer has closed.
        Host.frames(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return next();
    }

    private Intent next() {
        // getNextStartedActivity removes the Intent it returns and gives null once none remain, so
        // each tap sees only what it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A matching TextView counts only if isShown is true, meaning it and all its parents
            // are visible.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first; the first visible match in any child ends the search.
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
