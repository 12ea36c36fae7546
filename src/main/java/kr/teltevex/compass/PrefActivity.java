/*
 * Settings screen built on the framework PreferenceActivity from the settings_compass XML.
 * onCreate picks a grey theme in night mode and shows the current entry as the summary of four
 * list preferences. It keeps the terms-of-use item only for country code "kr" and removes the
 * "issensor30" switch on devices not judged to be tablets. onPostCreate inserts a tinted
 * CustomToolbar and a thin divider above the list, and onResume attaches change and click
 * listeners and disables items whose camera or location permission is missing. onCreateDialog
 * builds the reset confirmation.
 */
package kr.teltevex.compass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

@SuppressWarnings("deprecation")
public class PrefActivity extends PreferenceActivity {
    /** Shown while a gallery screen loads; the older GalleryList dismisses it. */
    static ProgressDialog progressDialog;
    /**
     * These four are assigned in onCreate and used again in onResume, which depends on onCreate
     * having found them.
     */
    ListPreference compassModePref;
    ListPreference azimuthTypePref;
    ListPreference imageFormatPref;
    ListPreference distanceUnitPref;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Grey theme in night mode, set before super.onCreate makes the content views
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            setTheme(R.style.PrefTheme_GREY);
            // Opaque dark grey, the same value used to tint the toolbar.
            getWindow().setStatusBarColor(0xFF313131);
        }
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_compass);

        // Summary text update
        compassModePref = (ListPreference) findPreference("compassmode");
        // getEntry gives the label of the stored value, or null when that value matches no entry.
        compassModePref.setSummary(compassModePref.getEntry());
        azimuthTypePref = (ListPreference) findPreference("azimuthtype");
        azimuthTypePref.setSummary(azimuthTypePref.getEntry());
        imageFormatPref = (ListPreference) findPreference("imageformat0");
        imageFormatPref.setSummary(imageFormatPref.getEntry());
        distanceUnitPref = (ListPreference) findPreference("distanceunit");
        distanceUnitPref.setSummary(distanceUnitPref.getEntry());

        // "termsofuse" 메뉴 처리
        boolean isTablet = false;
        PreferenceCategory settingsCategory = (PreferenceCategory) findPreference("general");
        PreferenceScreen termsOfUse = (PreferenceScreen) findPreference("termsofuse");
        // Only the exact lowercase code "kr" keeps the item and wires it to PrefClickListener mode
        // 0.
        if (AdUtils.getCountryCode(this).equals("kr")) {
            // "termsofuse" 메뉴 활성화
            termsOfUse.setEnabled(true);
            termsOfUse.setOnPreferenceClickListener(new PrefClickListener(this, 0));
        } else if (settingsCategory != null && termsOfUse != null) {
            // 한국이 아니면 "termsofuse" 메뉴 제거
            settingsCategory.removePreference(termsOfUse);
        }

        // "issensor30" 설정은 큰 화면에서만 표시
        SwitchPreference sensor30Pref = (SwitchPreference) findPreference("issensor30");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Inches are pixels divided by dots per inch, and the diagonal follows from Pythagoras.
        // For example, 1080 by 2400 px at 400 dpi gives 2.7 and 6.0 in, a diagonal of about 6.58,
        // which is below 7 and goes to the else branch.
        float heightInches = metrics.heightPixels / metrics.ydpi;
        float widthInches = metrics.widthPixels / metrics.xdpi;
        if (Math.sqrt(heightInches * heightInches + widthInches * widthInches) >= 7.0d) {
            isTablet = true;
        } else {
            // devicewidth is stored as a string, and a non-numeric value makes parseFloat throw.
            boolean isXLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            boolean isLarge = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
            // A large or xlarge layout class, or a stored devicewidth above 150, also counts as a
            // tablet. The || skips parsing when either size flag is set.
            if (isXLarge || isLarge || Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("devicewidth", "0")) > 150.0f) {
                isTablet = true;
            }
        }
        // The switch is removed only when both it and its category were found.
        if (!isTablet && settingsCategory != null && sensor30Pref != null) {
            settingsCategory.removePreference(sensor30Pref);
        }
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Climbs three parents from the list to reach the LinearLayout that hosts it in the
        // framework layout; the cast fails if that ancestor is not a LinearLayout.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();

        // Inflated against root for its layout params but not attached, so it can be inserted at
        // index 0.
        CustomToolbar custom_toolbar = (CustomToolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

        // Setting the field makes onLayout reapply this tint after each layout, and the direct
        // call colors the toolbar before its first layout.
        custom_toolbar.tintColor = 0xFF313131;
        CustomToolbar.tintToolbar(custom_toolbar, 0xFF313131);
        root.addView(custom_toolbar, 0);

        // Divider line below the toolbar
        LinearLayout divider = new LinearLayout(this);
        divider.setOrientation(LinearLayout.VERTICAL);
        divider.setBackgroundColor(0x806B6B6B);
        // The bottom padding is one dp in pixels rounded, and it gives the empty layout its
        // height: density 2.75 gives 3.25, cast to 3 px.
        divider.setPadding(0, 0, 0, (int) (getResources().getDisplayMetrics().density + 0.5f));
        root.addView(divider, 1);

        custom_toolbar.setNavigationOnClickListener(new ToolbarNavigationClickListener(this, 0));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // Only on API 29 and above, with a cutout reported by the insets or the display, and in
        // portrait (orientation 1, so % 2 == 1), is the status bar brought back.
        if (sdkInt >= 29) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = getWindowManager().getDefaultDisplay().getCutout();
            if (windowInsets != null
                    && (windowInsets.getDisplayCutout() != null || displayCutout != null)
                    && getResources().getConfiguration().orientation % 2 == 1) {
                // API 31 and above use the insets controller; older levels clear the fullscreen
                // window flag instead.
                if (sdkInt >= 31) {
                    WindowInsetsController wic = getWindow().getInsetsController();
                    if (wic != null) {
                        wic.show(WindowInsets.Type.statusBars());
                    }
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = myPrefs.edit();
        return new AlertDialog.Builder(this).setTitle(R.string.pref_reset).setMessage(R.string.reset_ask).setPositiveButton(R.string.ok, new ResetClickListener(this, myPrefs, editor)).setNegativeButton(R.string.cancel, new ModeClickListener(this, 2)).create();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Listeners are set again on each resume, replacing the earlier ones; PrefChangeListener
        // modes 0 to 4 each cover a different preference.
        this.compassModePref.setOnPreferenceChangeListener(new PrefChangeListener(this, 0));
        this.azimuthTypePref.setOnPreferenceChangeListener(new PrefChangeListener(this, 1));
        // With the camera switch on, the compass background item is disabled; this block does not
        // enable it again when the switch is off.
        if (((SwitchPreference) findPreference("iscamera")).isChecked()) {
            PreferenceScreen compassBackPref = (PreferenceScreen) findPreference("compassback");
            compassBackPref.setEnabled(false);
        }
        findPreference("iscamera").setOnPreferenceChangeListener(new PrefChangeListener(this, 2));
        findPreference("compassback").setOnPreferenceClickListener(new PrefClickListener(this, 1));
        this.imageFormatPref.setOnPreferenceChangeListener(new PrefChangeListener(this, 3));
        this.distanceUnitPref.setOnPreferenceChangeListener(new PrefChangeListener(this, 4));
        findPreference("initsettings").setOnPreferenceClickListener(new PrefClickListener(this, 2));

        // 카메라 환경 체크
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            SwitchPreference cameraPref = (SwitchPreference) findPreference("iscamera");
            cameraPref.setEnabled(false);
            PreferenceScreen backBgPref = (PreferenceScreen) findPreference("compassback");
            backBgPref.setEnabled(true);
        }

        // 위치정보 권한 체크
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            SwitchPreference isGPSPref = (SwitchPreference) findPreference("isgps");
            isGPSPref.setEnabled(false);
        }
    }
}
