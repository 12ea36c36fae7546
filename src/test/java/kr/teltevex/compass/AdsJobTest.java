/*
 * Drives SmartCompass and DialogAdFree through several launches with stubbed ad and consent
 * services. It checks the banner, the ad-free dialog's buttons and messages, the rewarded ad that
 * removes ads, and the timed ad-free period kept in preferences. SmartCompass keeps rewardedAd,
 * adView and adFree in static fields that outlive each activity, so reset clears them and the stub
 * states around every test. The saved launch count, the network state and the stub fill are set
 * before each launch.
 */
package kr.teltevex.compass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.ump.ConsentInformation.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.ads.AdNetwork;
import stubs.consent.ConsentService;

@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {
    /**
     * Running as both Before and After means neither an earlier test nor this one leaves ad state
     * behind.
     */
    @Before
    @After
    public void reset() {
        AdNetwork.setFill(false);
        ConsentService.set(ConsentStatus.NOT_REQUIRED, false);
        SmartCompass.rewardedAd = null;
        SmartCompass.adView = null;
        SmartCompass.adFree = false;
    }

    /**
     * Builds a fresh dialog for each tap and idles the main looper, so the click's posted work,
     * such as a finish or a started activity, has run before the caller checks it.
     */
    private static DialogAdFree tapInAdFree(int id) {
        DialogAdFree dialog = Robolectric.buildActivity(DialogAdFree.class).setup().get();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The text of the message shown at the bottom of the screen, if any. */
    private static String message(DialogAdFree dialog) {
        // The material snackbar text view is looked up by its library id in the dialog's window;
        // it is absent when no snackbar is showing.
        TextView text = dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static View bar(ActivityController<SmartCompass> c) {
        return c.get().findViewById(R.id.st_bottom);
    }

    @Test
    public void bannersAndAdFree() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putBoolean("iscamera", false).putInt("smartcount", 1).commit();
        // The consent stub starts as required with a form available; its status after each launch
        // shows whether the form was shown.
        ConsentService.set(ConsentStatus.REQUIRED, true);

        // 2nd launch, an ad fills: the banner is in the bottom bar; consent is not asked before the 3rd launch
        AdNetwork.setFill(true);
        ActivityController<SmartCompass> c = Host.compass();
        LinearLayout container = c.get().findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The static adView is the same object the container holds, so later assertions on
        // SmartCompass.adView see this screen's banner.
        assertSame(SmartCompass.adView, container.getChildAt(0));
        // The filled banner's first child is a TextView reading "Ad".
        assertEquals("Ad", ((TextView) SmartCompass.adView.getChildAt(0)).getText().toString());
        assertEquals(ConsentStatus.REQUIRED, ConsentService.getStatus());

        // the ad-free dialog with no rewarded ad: the "ads_empty" message, the dialog stays
        ActivityController<DialogAdFree> noAd = Robolectric.buildActivity(DialogAdFree.class).setup();
        noAd.get().findViewById(R.id.ads_remove).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(noAd.get().getString(R.string.ads_empty), message(noAd.get()));
        // After 5 s of looper time the snackbar has been dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(message(noAd.get()));
        // shown with no ad ready, "remove ads" is greyed and the message comes after 10 s of waiting
        noAd.windowFocusChanged(true);
        TextView remove = noAd.get().findViewById(R.id.ads_remove);
        assertEquals(noAd.get().getColor(R.color.md_grey_500), remove.getCurrentTextColor());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(noAd.get().getString(R.string.ads_empty), message(noAd.get()));
        assertFalse(noAd.get().isFinishing());
        // get pro opens the pro version's page; close just closes
        DialogAdFree pro = tapInAdFree(R.id.ads_getpro);
        // Get pro starts an activity whose data is the app_pro_ver string and then finishes the
        // dialog.
        Intent page = shadowOf(pro).getNextStartedActivity();
        assertEquals(pro.getString(R.string.app_pro_ver), page.getDataString());
        assertTrue(pro.isFinishing());
        DialogAdFree closed = tapInAdFree(R.id.button_close);
        // Close starts no activity.
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertTrue(closed.isFinishing());
        // The controller is torn down before the next launch, so only one SmartCompass is alive at
        // a time.
        c.pause().stop().destroy();

        // 3rd launch, offline, no banner but a rewarded ad: the bar shows its placeholder; the consent form is answered
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline for this launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdNetwork.setFill(false);
        Host.prefs().edit().putLong("app_start_time", System.currentTimeMillis()).commit();
        // Built step by step rather than through Host.compass, so fill stays off through resume
        // and is switched on just before visible: the banner request fails while a rewarded ad
        // still loads.
        c = Robolectric.buildActivity(SmartCompass.class).create().start().postCreate(null).resume();
        AdNetwork.setFill(true);
        c.visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, SmartCompass.adView.getVisibility());
        // With the banner gone, the bottom bar's background is the st_port60_b placeholder
        // drawable.
        assertEquals(R.drawable.st_port60_b, shadowOf(bar(c).getBackground()).getCreatedFromResId());
        // This third launch shows the consent form, and the stub's answer leaves the status
        // OBTAINED.
        assertEquals(ConsentStatus.OBTAINED, ConsentService.getStatus());

        // remove ads: the rewarded ad is watched, the bar goes and 9 hours start
        long before = System.currentTimeMillis();
        // Tapping remove with a rewarded ad ready finishes the dialog at once.
        assertTrue(tapInAdFree(R.id.ads_remove).isFinishing());
        assertEquals(View.GONE, bar(c).getVisibility());
        // rewarded_time is a wall-clock time in milliseconds, no earlier than the tap.
        assertTrue(Host.prefs().getLong("rewarded_time", 0) >= before);
        c.pause().stop().destroy();

        // within the 9 hours no banner is loaded; after them it is again
        Host.prefs().edit().putLong("rewarded_time", System.currentTimeMillis() - 32_000_000L).commit();
        c = Host.compass();
        assertEquals(View.GONE, bar(c).getVisibility());
        // adView is null, so no banner was built for this launch and none was carried over from
        // the previous one.
        assertNull(SmartCompass.adView);
        c.pause().stop().destroy();
        // 32,500,000 ms is 100 s past the 9 hours, so the bar and the banner return.
        Host.prefs().edit().putLong("rewarded_time", System.currentTimeMillis() - 32_500_000L).commit();
        c = Host.compass();
        assertEquals(View.VISIBLE, bar(c).getVisibility());
        assertNotNull(SmartCompass.adView);
    }
}
