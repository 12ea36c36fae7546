/*
 * Relaunches the compass screen with a chosen launch count and checks the dialogs each launch
 * shows. A missing magnetometer gives a warning. With the kr network country the location notice
 * shows, then calibration help within a launch range. A base date a year old, with the pro app
 * installed, gives an expiry notice and a pro notice. launch() collects only the dialogs new to
 * that launch, text() reads what a dialog shows, and tap() presses a button and runs what it
 * posts.
 */
package kr.teltevex.compass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupDialogsJobTest {
    private final Calendar baseDate = AdUtils.baseDate;
    /**
     * The screen of the latest launch; launch() destroys it before starting the next one.
     */
    private ActivityController<SmartCompass> controller;
    private SmartCompass compass;

    @After
    public void restore() {
        AdUtils.baseDate = baseDate;
    }

    /** Launch number n: the dialogs it shows. */
    private List<AlertDialog> launch(int n) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // commit() writes at once, so the count is stored before the screen starts; for n = 4 it
        // holds 3.
        Host.prefs().edit().putInt("smartcount", n - 1).commit();
        // Dialogs from earlier launches stay in ShadowDialog's list, so only those past this index
        // belong to this launch.
        int shown = ShadowDialog.getShownDialogs().size();
        controller = Host.compass();
        compass = controller.get();
        List<AlertDialog> dialogs = new ArrayList<>();
        // The cast throws ClassCastException if a launch shows a dialog that is not an
        // AlertDialog.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            dialogs.add((AlertDialog) d);
        }
        return dialogs;
    }

    /** All text a dialog shows, buttons included. */
    private static String text(View v) {
        // Walks the views depth first and writes the text of each visible TextView followed by
        // '|'. A message "Hi" followed by buttons OK and Exit gives "Hi|OK|Exit|", so "|OK|"
        // matches a whole label. Only the view's own visibility is checked.
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            s.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private static void tap(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Runs the work the click posted, so its effects are in place before the next check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void noMagnetometer() {
        Host.device(Sensor.TYPE_ACCELEROMETER);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        List<AlertDialog> dialogs = launch(1);
        assertEquals(1, dialogs.size());
        String warning = text(dialogs.get(0).getWindow().getDecorView());
        assertTrue(warning, warning.contains(compass.getString(R.string.no_magnetic_error)));
        assertTrue(warning, warning.contains("|OK|") && warning.contains("|Exit|"));
        // The default of true means a false result must have been written by the screen.
        assertFalse(Host.prefs().getBoolean("ismagnetic", true));
        tap(dialogs.get(0), AlertDialog.BUTTON_POSITIVE);       // Exit would end the process
        assertFalse(dialogs.get(0).isShowing());
    }

    @Test
    public void startupDialogs() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).commit();
        // A current base date keeps the expiry notice away until the base date is moved back a
        // year below.
        AdUtils.baseDate = Calendar.getInstance();
        TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("kr");

        // in Korea the location notice comes first; its settings button agrees and opens the settings
        List<AlertDialog> dialogs = launch(4);
        assertEquals(1, dialogs.size());
        assertTrue(text(dialogs.get(0).getWindow().getDecorView()).contains("위치정보"));
        tap(dialogs.get(0), AlertDialog.BUTTON_NEUTRAL);
        // The default is true here too, so false shows that the neutral button wrote the setting.
        assertFalse(Host.prefs().getBoolean("agreecompass", true));
        assertEquals(PrefActivity.class.getName(), shadowOf(compass).getNextStartedActivity().getComponent().getClassName());

        // then calibration help on launches 4 to 13: Close keeps it, "don't show again" ends it
        dialogs = launch(5);
        assertEquals(1, dialogs.size());
        assertTrue(text(dialogs.get(0).getWindow().getDecorView()).contains(compass.getString(R.string.info_msg_calibrate1)));
        tap(dialogs.get(0), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.prefs().getBoolean("visitcompass", true));
        // Launch 14 shows nothing even while visitcompass is still true, which makes 13 the last
        // launch with help.
        assertTrue(launch(14).isEmpty());
        tap(launch(13).get(0), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Host.prefs().getBoolean("visitcompass", true));
        // Launch 6 is inside the range, so it is empty only because visitcompass is now false.
        assertTrue(launch(6).isEmpty());

        // a year after the base date, with the pro version installed: the expiry notice and the pro notice
        AdUtils.baseDate = Calendar.getInstance();
        // 366 days back is more than a year even when that year holds a leap day.
        AdUtils.baseDate.add(Calendar.DAY_OF_YEAR, -366);
        ComponentName pro = new ComponentName("kr.aboy.compass", "kr.aboy.compass.IntroCheck");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(pro);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the pro activity resolvable as a launcher entry, not
        // merely present.
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(pro, launcher);
        dialogs = launch(7);
        assertEquals(2, dialogs.size());
        assertEquals("Notification", shadowOf(dialogs.get(0)).getTitle().toString());
        assertEquals(compass.getString(R.string.expire_error), shadowOf(dialogs.get(0)).getMessage().toString());
        // The expiry notice comes first; its positive button opens this app's store page by market
        // URI.
        tap(dialogs.get(0), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=kr.teltevex.compass", shadowOf(compass).getNextStartedActivity().getDataString());
        assertTrue(text(dialogs.get(1).getWindow().getDecorView()).contains(compass.getString(R.string.remove_thisfree)));
        tap(dialogs.get(1), AlertDialog.BUTTON_POSITIVE);
        // The pro notice's positive button starts the pro app's own launcher activity.
        assertEquals(pro, shadowOf(compass).getNextStartedActivity().getComponent());
    }
}
