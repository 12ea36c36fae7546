/*
 * Opens PrefActivity and drives it through taps on preference rows and dialog buttons. It checks
 * the summaries, a list choice, the camera switch locking the background row, and the photo
 * picker. It also checks the reset dialog, and that the terms of use are listed only when the
 * network country is "kr". tap finds a row by matching the Preference object in the list adapter
 * and clicks it the way the list would. What the screen stores is read back through Host.prefs().
 */
package kr.teltevex.compass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /** Taps the preference's row in the settings list. */
    private static void tap(PrefActivity a, String key) {
        // A key the screen does not list gives no matching row, so the loop ends in fail.
        Preference pref = a.findPreference(key);
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref) {
                // No view is needed; the list's item-click handling uses the position to find the
                // preference.
                list.performItemClick(null, i, i);
                // Runs the dialogs and updates the click posted before the caller checks them.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row " + key);
    }

    private static PrefActivity open() {
        return Robolectric.buildActivity(PrefActivity.class).setup().get();
    }

    @Test
    public void settings() {
        Context app = Host.app();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // commit() writes at once, so the screen built next already shows this choice.
        Host.prefs().edit().putString("azimuthtype", "3").commit();
        PrefActivity a = open();

        // summaries show the chosen entries; no terms of use outside Korea; GPS locked without the permission
        assertEquals("Basic compass", a.findPreference("compassmode").getSummary().toString());
        assertEquals("Quadrant bearing (N 30° E)", a.findPreference("azimuthtype").getSummary().toString());
        // The network country is not "kr" here, so the row is absent.
        assertNull(a.findPreference("termsofuse"));
        // This test grants no location permission, so the GPS switch is expected to be disabled.
        assertFalse(a.findPreference("isgps").isEnabled());

        // picking an entry updates its summary and the setting
        tap(a, "distanceunit");
        // Index 1 of the distance-unit list is "Feet (mph)", stored as "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Feet (mph)", a.findPreference("distanceunit").getSummary().toString());
        assertEquals("1", Host.prefs().getString("distanceunit", ""));

        // the camera is on by default: the background is locked while the camera is on
        assertFalse(a.findPreference("compassback").isEnabled());
        tap(a, "iscamera");
        assertFalse(Host.prefs().getBoolean("iscamera", true));
        assertTrue(a.findPreference("compassback").isEnabled());
        tap(a, "iscamera");
        assertFalse(a.findPreference("compassback").isEnabled());
        // Three taps from on leave the camera off, so the background row is enabled and reacts to
        // the next tap.
        tap(a, "iscamera");
        // the background opens the photo picker
        tap(a, "compassback");
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoList.class.getName(), picker.getComponent().getClassName());
        assertEquals("compassbackurl", picker.getStringExtra("Gallery Folder"));

        // reset: cancel keeps the settings, OK clears them and closes the screen
        tap(a, "initsettings");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must leave the stored "3" in place and keep the screen open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("3", Host.prefs().getString("azimuthtype", ""));
        assertFalse(a.isFinishing());
        tap(a, "initsettings");
        // OK clears the settings, so azimuthtype is removed rather than set back to some value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Host.prefs().contains("azimuthtype"));
        assertTrue(a.isFinishing());

        // in Korea the terms of use are listed and open in a dialog; the toolbar's back arrow leaves
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before a new screen is opened, since the row list is built when the screen starts.
        shadowOf(tm).setNetworkCountryIso("kr");
        PrefActivity kr = open();
        tap(kr, "termsofuse");
        assertEquals("Terms of use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        CustomToolbar bar = find(kr.getWindow().getDecorView());
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every ImageButton child of the toolbar is clicked; the navigation arrow is expected
            // to be the one that finishes the screen.
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(kr.isFinishing());
    }

    /**
     * Depth-first search that returns the first CustomToolbar, counting the view itself; returns
     * null when the tree has none.
     */
    private static CustomToolbar find(View v) {
        if (v instanceof CustomToolbar) {
            return (CustomToolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CustomToolbar t = find(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
