/*
 * Stateless helpers shared by the app's screens, plus two static values: the base date for the
 * expiry check and a shared one-decimal formatter. The bar helpers return pixel heights that
 * callers use to fit content between the top bar and the banner. The message helpers attach
 * LinkClickListener actions to snackbars. canShowAds combines the ad-free flag with the time of
 * the last rewarded ad. The link helpers try an app first, fall back to the web and only log when
 * neither can open.
 */
package kr.teltevex.compass;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for bars, banners, messages, links and locale.
 */
public final class AdUtils {
    /**
     * Release date of this version. SmartCompass shows the expiry notice a year after it.
     */
    public static Calendar baseDate = Calendar.getInstance();
    static {
        // clear() zeros every field, including the time of day, so the date set below falls at
        // midnight.
        baseDate.clear();
        baseDate.set(2026, Calendar.AUGUST, 1);
    }

    /**
     * One decimal place, so 12.34 formats as 12.3, using the default locale's separator.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

    private AdUtils() {
    }

    /**
     * Status bar plus toolbar (56 dp, 48 dp in landscape), in px.
     */
    public static int getTopBarHeight(Context context, boolean landscape) {
        float density = context.getResources().getDisplayMetrics().density;
        int statusBar = 0;
        // The status bar height comes from the platform's own dimension resource; if that resource
        // is absent, only the toolbar is counted.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) statusBar = context.getResources().getDimensionPixelSize(id);
        // At density 3.0 with a 72 px status bar, portrait gives 72 + 168 = 240 px.
        return statusBar + (int) ((landscape ? 48 : 56) * density);
    }

    /**
     * Banner height in px. AdFit is 320x50. The AdMob banner is 32 dp in landscape when the
     * short side is at most 400 dp (96 px at density 3.0), 50 dp up to 720 dp, 90 dp above; in
     * portrait the adaptive banner keeps the 320x50 ratio for the width, within 50 to 90 dp.
     */
    public static int getBottomBarHeight(Context context, int adType, boolean landscape) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The short side in dp does not change with rotation: 1080x2400 px at density 3.0 gives
        // 360.
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        float height;
        if (adType == 1) {
            height = 50;
        } else if (landscape) {
            height = shortSide <= 400 ? 32 : (shortSide <= 720 ? 50 : 90);
        } else {
            // A 360 dp short side gives 360*50/320 = 56.25 dp, which is 168 px at density 3.0. A
            // short side of 320 dp or less floors at 50, and 576 dp or more caps at 90.
            height = Math.max(50, Math.min(90, shortSide * 50 / 320));
        }
        // The cast truncates toward zero, so 168.75 px becomes 168.
        return (int) (height * dm.density);
    }

    public static float measureTextHeight(Paint paint) {
        Rect bounds = new Rect();
        // The bounds of a capital M give the height of capital letters above the baseline, without
        // descenders.
        paint.getTextBounds("M", 0, 1, bounds);
        return bounds.height();
    }

    /**
     * App name, version and today's date, e.g. "Smart Compass 1.0  8/1/26".
     */
    public static String getFooterText(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unreadable version leaves an empty string between the name and the date.
        return context.getString(R.string.app_compass_ver) + " " + version + "  "
                + android.text.format.DateFormat.getDateFormat(context).format(new Date());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The network country, else the locale's, in lower case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getNetworkCountryIso();
        // An empty network ISO, as on a device with no cellular network, falls back to the default
        // locale's country.
        if (country.length() == 0) country = Locale.getDefault().getCountry();
        return country.toLowerCase(Locale.ROOT);
    }

    public static boolean useCommaSeparator(Context context) {
        // The first configured locale decides, so a locale that uses comma decimals, such as
        // German, returns true.
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return DecimalFormatSymbols.getInstance(locale).getDecimalSeparator() == ',';
    }

    /**
     * Anchored adaptive banner for the screen width.
     */
    public static AdSize getAdaptiveAdSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The width is passed in dp, as the adaptive banner API expects.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (dm.widthPixels / dm.density));
    }

    /**
     * No ads while ad-free, or within 9 hours of a rewarded ad ("rewarded_time").
     */
    public static boolean canShowAds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 32400000 ms is 9 hours. The default of 0 means a user who never watched a rewarded ad
        // sees ads unless ad-free.
        return !SmartCompass.adFree && System.currentTimeMillis() >= prefs.getLong("rewarded_time", 0L) + 32400000L;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The no-internet message, with Wi-Fi settings as its action.
     */
    public static void showMessageAt(Context context, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.ok, new LinkClickListener(2, context)).show();
    }

    /**
     * The permission-denied message, with this app's settings page as its action.
     */
    public static void showPermissionMessage(Activity activity, String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.ok, new LinkClickListener(1, activity)).show();
    }

    public static void openYoutube(Context context, String url, String tag) {
        try {
            // Opens any viewer for the URL; when none is installed, the failure is only logged.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The developer's page in the store app, else on the web.
     */
    public static void openMoreApps(Activity activity) {
        try {
            // The store app's scheme is tried first; without a handler the same search opens in a
            // browser, and if that also fails it is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:teltevex")));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:teltevex")));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
