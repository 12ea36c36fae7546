/*
 * Runs the main compass screen. On create it restores the orientation and the device measurements
 * from shared preferences, shows first-run and warning dialogs, and asks for camera and then
 * location permission. Each onStart rereads the settings, builds either the map layout with a
 * Google map fragment or a camera or plain compass layout, and chooses between banner ads and an
 * ad-free bottom bar. Each onResume wires a new CompassSensors and location updates, and onPause
 * stops them again. Many settings live in static fields that other classes share. Static helpers
 * such as hideBottomBar and grantAdFree reach the running activity through the static instance, so
 * they need onCreate to have run first, and a restarting flag makes the later lifecycle callbacks
 * skip most of their work.
 */
package kr.teltevex.compass;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.kakao.adfit.ads.ba.BannerAdView;

import app.capture.DeviceDetector;
import app.capture.ScreenshotSaver;

import java.io.InputStream;
import java.util.Locale;

/**
 * Acts as the map-ready callback for the map fragment and as the navigation drawer's item
 * listener. Per-screen state is in instance fields, and the settings other classes read are in
 * static fields that onStart refreshes from preferences.
 */
public class SmartCompass extends AppCompatActivity
                          implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {
    // shared variables
    protected static Boolean adFree = false;
    /**
     * Parsed from the "compassmode" string preference. Values 4 and 5 select the map layout
     * throughout this class, and 2 and 3 change the capture and icon handling. Any other value
     * uses the compass view.
     */
    static int compassMode = 0;             // 0: basic, 4 and 5: map modes
    /**
     * Stored as the string preference "devicewidth". onCreate runs DeviceDetector only while this
     * is still 0, and a measured width over 170 forces landscape.
     */
    static float deviceWidth = 0;           // 0: not measured yet
    /**
     * Set by DeviceDetector.isSensor30 and kept as "issensor30". On the first measurement, true
     * together with a width over 150 or below 0 also forces landscape.
     */
    static boolean sensor30 = false;
    /**
     * Saved as "ismagnetic". When false, onCreate shows the missing-sensor dialog instead of the
     * location notice or the calibration help.
     */
    static boolean hasMagnetometer = true;  // magnetic sensor available
    /**
     * Passed to AdUtils.getBottomBarHeight, so changing it changes the bar height that onCreate
     * and updateBottomBar compute.
     */
    protected static int adType = 0;        // 0: AdMob, 1: AdFit
    /**
     * Reread from "iscamera" on every onStart. On later starts it is also forced false when the
     * device reports no camera feature.
     */
    static boolean useCamera = true;        // camera preview activation
    static boolean landscape = false;       // true: landscape mode
    static boolean lensatic = true;
    static boolean accelerometer = true;
    /**
     * Parsed from the "azimuth0" string preference on each start and handed to
     * sensor.setDeclination on each resume.
     */
    static float azimuth0 = 0;              // declination
    /**
     * Also chooses the GPS update interval in onResume. Values 0 to 3 map to 1.5, 3, 5 and 8
     * seconds.
     */
    static int sensorDelay = 2;             // sensor delay, 0 to 3
    static boolean trueNorth = true;        // true north option
    static boolean useGps = true;           // GPS option
    static int coordinateType = 2;
    static int azimuthType = 0;             // azimuth type
    static int distanceUnit = 0;            // distance unit
    static boolean gpsSpeed = false;
    /**
     * Set in onCreate. hideBottomBar, grantAdFree and showRewardedAd dereference it, so they only
     * work once an activity has been created.
     */
    private static SmartCompass instance;       // running instance
    protected static boolean effectEnabled = true;      // sound effect option
    protected static boolean nightRed = true;           // night vision enable option
    /**
     * Incremented and stored as "smartcount" only when there is no saved state, so a recreation
     * after rotation is not counted. Launch 1 re-detects the magnetometer, launches 4 to 13 may
     * show calibration help, and from 3 on the consent update runs.
     */
    int launchCount = 0;                                // launch count
    /**
     * Written as strings on pause from the last known location and parsed back on start.
     * onMapReady uses them only when both are nonzero.
     */
    static double lastLat = 0.0, lastLong = 0.0;        // last latitude, longitude
    static boolean metalBarFilter = true;
    static AdView adView = null;                        // AdMob banner
    static BannerAdView adfitBanner = null;             // AdFit banner
    /**
     * Kept by onCreateOptionsMenu so the menu can be reached outside the menu callbacks.
     */
    protected static Menu optionsMenu;                  // options menu

    // views and state
    static CompassView compassView;
    /**
     * Editor created once in onCreate. Every change here is committed with apply.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private CompassSensors sensor;
    Map2View mapView;
    private View mapFragmentView;
    private View mapFragmentRoot;
    private Preview preview;
    /**
     * Set by exitApp and by onStart when the mode switches into or out of a map mode. onDestroy
     * posts DelayedRunnable(this, 0) while it is set and then clears it.
     */
    private static boolean exitPending = false;
    /**
     * Built during field initialization with this activity as context. It is initialized in
     * onCreate and released 100 ms after a destroy that is not a restart.
     */
    SoundPlayer effectPlayer = new SoundPlayer(this);
    /**
     * The 89.5 default is replaced by DeviceDetector on the first measurement and by the "pitch90"
     * preference on every start. It is passed to setPivotAngle on resume.
     */
    private float pitch90 = 89.5f;
    /**
     * Pixel heights of the top and bottom bars from AdUtils, computed in onCreate. onStart uses
     * them to place the map's buttons and padding.
     */
    private int topMargin, bottomMargin;
    /**
     * True when the requested orientation differs from the current one or a map-mode change is
     * finishing the activity. onStart, onResume, onPause and onDestroy skip most of their work
     * while it is set.
     */
    private boolean restarting = false;
    /**
     * Lets onStart compare the stored mode with the built mode only on starts after the first,
     * when settings may have changed while stopped.
     */
    private boolean firstStart = true;
    /**
     * 0 saves PNG and any other value saves JPG. It comes from "imageformat0" with default "1", so
     * JPG unless the setting is changed.
     */
    private int imageFormat = 0;
    /**
     * The navigation bar color in use before setBrightness painted it dark grey. 0 means nothing
     * has been captured yet.
     */
    private static int savedNavColor = 0;
    static RewardedAd rewardedAd;
    /**
     * Static and set by onMapReady. Until then setMapType, the capture snapshot and onDestroy's
     * clear do nothing with it.
     */
    private static GoogleMap googleMap;
    boolean adShown = false;
    final FullScreenContentCallback rewardCallback = new RewardCallback(this, 1);

    /**
     * Also used as the anchor view for the offline message shown when the ad-free item is picked.
     */
    NavigationView navigationView;      // navigation menu view

    //--------------------------------------------------------------------------------
    // setup navigation drawer
    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar here, because getSupportActionBar is
        // dereferenced below without a null check.
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the drawer to the toolbar's navigation icon. syncState makes the icon
        // match whether the drawer is open right now.
        ActionBarDrawerToggle drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.drawer_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header 0 holds the drawer_text view that shows the app version.
        View headerLayout = navigationView.getHeaderView(0);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // version display in DrawMenu
        PackageInfo pInfo;
        try {
            PackageManager packageManager = getPackageManager();
            pInfo = packageManager.getPackageInfo(getPackageName(), 0);

            TextView appVersion = headerLayout.findViewById(R.id.drawer_text);
            if (appVersion != null && pInfo != null) {
                // The label is the navigation_version string with the package's versionName
                // appended. It is skipped if the header has no such view.
                appVersion.setText(getString(R.string.navigation_version).concat(pInfo.versionName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // remove app bar shadow
        View appBar = findViewById(R.id.appBar);
        // A null outline provider gives the app bar no outline, so no elevation shadow is drawn
        // under it.
        appBar.setOutlineProvider(null);

        // Lock navigation color to black on dark system theme
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    //--------------------------------------------------------------------------------
    // Load AdMob / AdFit banner
    final void loadBanner(int type) {
        // Every step runs inside one try, so a failure while finding or loading a banner is
        // printed and leaves the screen without that banner.
        try {
            // Type 9 picks the network automatically. A default locale of exactly "ko_KR" while
            // online picks AdFit (1), and anything else picks AdMob (0); for example, "en_US"
            // picks 0. The choice is stored in adType.
            if (type == 9) {
                Locale current = Locale.getDefault();
                if (current.toString().equals("ko_KR") && AdUtils.isOnline(this)) {
                    type = 1;                     // AdFit (Korean locale)
                } else {
                    type = 0;
                }
                adType = type;
            }

            // AdFit needs the layout_adam container. If the current layout lacks it, the call
            // falls back to AdMob, which sets adType to 0. It then refreshes the map inset or the
            // compass bottom bar, because the bar height depends on adType.
            if (type == 1) {
                LinearLayout adLayout = findViewById(R.id.layout_adam);
                if (adLayout != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    adfitBanner = findViewById(R.id.adfit);
                    adfitBanner.setAdListener(new AdCallbacks(this));
                    // AdFit gets a fixed 320x50 unit size before loadAd.
                    String bannerSize = "320x50";
                    adfitBanner.setAdUnitSize(bannerSize);
                    adfitBanner.loadAd();
                } else {
                    loadBanner(0);
                    if (compassMode == 4 || compassMode == 5) {
                        if (mapView != null) { mapView.refreshInset(); }
                    } else if (compassView != null) {
                        compassView.updateBottomBar();
                    }
                }
            } else {
                adType = 0;
                AdRequest request;
                // Landscape layouts declare their own adview. In portrait a new adaptive AdView is
                // added to ad_container, and its unit id and size are set before loadAd, as an
                // AdMob banner needs.
                if (landscape) {
                    adView = findViewById(R.id.adview);
                    request = new AdRequest.Builder().build();
                    adView.loadAd(request);
                } else {
                    LinearLayout adContainer = findViewById(R.id.ad_container);
                    adContainer.setVisibility(View.VISIBLE);
                    adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.banner_adaptive_id));
                    adContainer.addView(adView);
                    request = new AdRequest.Builder().build();
                    adView.setAdSize(AdUtils.getAdaptiveAdSize(this));
                    adView.loadAd(request);
                }

                // The listener is attached after loadAd for both orientations.
                adView.setAdListener(new BannerLoadListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected static boolean isRewardedReady() {
        return rewardedAd != null;
    }

    //--------------------------------------------------------------------------------
    // setup Compass Mode views and fragments
    private void setupCompassView() {
        // Used as the fallback when map setup fails. It forces the basic mode 0 and persists it,
        // so the next start does not try the map again.
        int mode = 0;        // basic mode
        compassMode = mode;
        prefsEditor.putString("compassmode", Integer.toString(mode));
        prefsEditor.apply();

        try {
            if (useCamera) {
                setContentView(R.layout.drawer_compass_cam);
                compassView = findViewById(R.id.finder_compass);
            } else {
                setContentView(R.layout.drawer_compass);
                compassView = findViewById(R.id.view_compass);
            }

            // The listener, drawer and preview are wired only when the layout holds the expected
            // compass view. A NullPointerException from a missing view is printed and ignored.
            if (compassView != null) {
                if (useCamera) {
                    compassView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    compassView.setBackgroundResource(R.drawable.back_compass);
                }
                compassView.setListener(effectPlayer);

                setupDrawer();
                if (useCamera) {
                    preview = findViewById(R.id.preview_compass);
                    // resetMode runs only for the camera layout, after the preview reference has
                    // been taken.
                    compassView.resetMode();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the static instance, so it needs a created activity. In the map modes it only hides
     * st_bottom, and otherwise it also switches the compass view to its compact bottom bar.
     */
    static void hideBottomBar() {
        LinearLayout stBottom = instance.findViewById(R.id.st_bottom);
        if (stBottom != null) { stBottom.setVisibility(View.GONE); }

        if (compassMode != 4 && compassMode != 5 && compassView != null) {
            compassView.updateBottomBarCompact();
        }
    }

    //--------------------------------------------------------------------------------
    // Smart functions
    protected static void exitApp(Context context) {                    // exit UI and delay killing
        // finish only ends the activity after the current callback returns. The delayed step is
        // taken later by onDestroy because exitPending is set.
        exitPending = true;
        ((AppCompatActivity)context).finish();
    }

    //--------------------------------------------------------------------------------
    // show AdMob rewarded video ad
    protected static void showRewardedAd() {
        // Does nothing until a rewarded ad has been stored in rewardedAd. The ad is shown over the
        // running instance.
        if (rewardedAd != null) {
            rewardedAd.show(instance, new LocationAndRewardCallbacks());
        }
    }

    //--------------------------------------------------------------------------------
    // update Bottom Bar, setup and attach to main layout
    final void updateBottomBar(boolean forceStaticBar) {
        // The bar height comes from AdUtils for the current adType and orientation. st_bottom is
        // resized to that height and pinned to the bottom of its RelativeLayout.
        int bottomHeight = AdUtils.getBottomBarHeight(this, adType, landscape);
        RelativeLayout.LayoutParams bottomLayout =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout stLayout = findViewById(R.id.st_bottom);
        if (stLayout != null) { stLayout.setLayoutParams(bottomLayout); }

        // A static image fills the bar when the device is offline or the caller forces it. Map
        // modes use the images ending in _w and the other modes those ending in _b.
        if (!AdUtils.isOnline(this) || forceStaticBar) {
            // bottomHeight is in pixels and barHeightDp in dp. For example, 96 px at density 3.0
            // gives 32 dp, which picks the 32 landscape image. Anything from 50 dp up picks the 50
            // image.
            int barHeightDp = (int) (bottomHeight / getResources().getDisplayMetrics().density);
            if (compassMode == 4 || compassMode == 5) {
                if (landscape) {
                    stLayout.setBackgroundResource(barHeightDp < 50 ? R.drawable.st_land32_w : R.drawable.st_land50_w);
                } else {
                    // Portrait picks the image by screen size. Large or bigger screens take port50
                    // and smaller ones take port60.
                    stLayout.setBackgroundResource((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ?
                            R.drawable.st_port50_w : R.drawable.st_port60_w);
                }
            } else {
                if (landscape) {
                    stLayout.setBackgroundResource(barHeightDp < 50 ? R.drawable.st_land32_b : R.drawable.st_land50_b);
                } else {
                    stLayout.setBackgroundResource((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ?
                            R.drawable.st_port50_b : R.drawable.st_port60_b);
                }
            }

            // tap handler on the bottom bar
            if (AdUtils.isOnline(this) && forceStaticBar) {
                stLayout.setOnClickListener(new ToolbarNavigationClickListener(this, 1));
            }
        }
    }

    /**
     * With night true, the window goes back to the system brightness and the saved navigation
     * color is restored if the bar is still the dark grey. With night false, brightness is fixed
     * at 0.12 and the bar is painted dark grey.
     */
    protected static void setBrightness(Context context, boolean night) {
        Window window = ((Activity)context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (night) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            if (window.getNavigationBarColor() == 0xFF212121) window.setNavigationBarColor(savedNavColor);
        } else {
            layoutParams.screenBrightness = 0.12f;
            if (window.getNavigationBarColor() != 0xFF212121) {
                // Only the first color seen is saved while savedNavColor is 0, so later calls
                // cannot overwrite it with another value.
                if (savedNavColor == 0) { savedNavColor = window.getNavigationBarColor(); }
                window.setNavigationBarColor(0xFF212121);
            }
        }
        // The brightness change takes effect only once the modified attributes are set back on the
        // window.
        window.setAttributes(layoutParams);
    }

    /**
     * Both banners are torn down and released. The IndexOutOfBoundsException catch covers only the
     * AdMob teardown.
     */
    static void grantAdFree() {
        try {
            if (adView != null) {
                adView.removeAllViews();
                adView.destroy();
                adView = null;
            }
        } catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
        if (adfitBanner != null) {
            adfitBanner.destroy();
            adfitBanner = null;
        }

        // adFree and the hidden bar apply to this run. The saved "rewarded_time" lets onStart keep
        // banners off for 9 hours after the reward.
        adFree = true;
        hideBottomBar();

        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
        prefsEditor.putLong("rewarded_time", System.currentTimeMillis());      // save current time
        prefsEditor.apply();
    }

    /**
     * Loading is asynchronous, and the outcome is delivered to RewardLoadCallback for this
     * activity.
     */
    static void loadRewardedAd(SmartCompass context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, "ca-app-pub-0000000000000000/0000000000",
                adRequest, new RewardLoadCallback(context));
    }

    /**
     * Posts the same 500 ms DelayedRunnable(activity, 1) that onStart posts when the intro was
     * skipped.
     */
    static void postSkipIntroReset(SmartCompass activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DelayedRunnable(activity, 1), 500L);
    }

    /**
     * Mode 5 selects the hybrid type and any other value selects normal. The three UI controls are
     * enabled again each time, and nothing happens before onMapReady has stored the map.
     */
    protected static void setMapType(int type) {
        if (googleMap != null) {
            googleMap.setMapType(type == 5 ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    //--------------------------------------------------------------------------------
    // onCreate event
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // create the decor view before super.onCreate
        getWindow().getDecorView();

        super.onCreate(savedInstanceState);

        // finish only schedules the close, so the rest of onCreate still runs for this instance.
        if (!getString(R.string.app_compass_ver).contains("Smart")) {
            finish();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Must be set before any static helper that reads instance can run.
        instance = this;

        // Holds the orientation the user chose last. onOptionsItemSelected and the first device
        // measurement update it.
        landscape = prefs.getBoolean("islandscape", false);
        // get orientation state for mode change
        Configuration config = getResources().getConfiguration();
        // Configuration uses 1 for portrait, 2 for landscape and 0 for undefined, so an undefined
        // orientation also counts as landscape here.
        boolean isLandscape = config.orientation % 2 == 0;     // 0 or 2
        // A mismatch between the stored and the current orientation marks this instance as
        // restarting before the orientation is requested.
        if (landscape) {
            if (!isLandscape) {
                restarting = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = true;       // need here
        } else {
            if (isLandscape) {
                restarting = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // measure the device once and choose landscape for wide devices
        sensor30 = prefs.getBoolean("issensor30", false);
        // The width is kept as a string preference. The "0" default means it has never been
        // measured.
        deviceWidth = Float.parseFloat(prefs.getString("devicewidth", "0"));
        if (deviceWidth == 0) {
            DeviceDetector deviceDetector = new DeviceDetector(this);
            deviceWidth = deviceDetector.getDeviceWidth();
            pitch90 = deviceDetector.getPitch90();
            sensor30 = deviceDetector.isSensor30();
            hasMagnetometer = deviceDetector.hasMagneticSensor();

            // For example, a width of 180 forces landscape, and so does a sensor30 device
            // reporting -1 or 160. A width of 160 without sensor30 stays in portrait.
            if (deviceWidth > 170 || (sensor30 && (deviceWidth > 150 || deviceWidth < 0))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscape = true;
                restarting = true;
            }

            prefsEditor.putString("devicewidth", "" + deviceWidth);
            prefsEditor.putString("pitch90", "" + pitch90);
            prefsEditor.putBoolean("issensor30", sensor30);
            prefsEditor.putBoolean("ismagnetic", hasMagnetometer);
            prefsEditor.putBoolean("islandscape", landscape);

            // Only during this first measurement, a network country of "us" presets distanceUnit 1
            // and stores it as "1". onStart later reads the same value back.
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String country = telManager.getNetworkCountryIso();
            if (country.equals("us")) {
                prefsEditor.putString("distanceunit", "1");
                distanceUnit = 1;
            }
            prefsEditor.apply();
        }

        // getting launch count information
        launchCount = prefs.getInt("smartcount", 0);
        // A recreation with saved state does not count as a launch.
        if (savedInstanceState == null) {
            launchCount++;
            prefsEditor.putInt("smartcount", launchCount);
            prefsEditor.apply();
        }

        // A restarting instance stops here. It shows no dialogs, requests no permissions,
        // registers no back callback and leaves the effect player uninitialized.
        if (restarting) { return; }

        // Both heights are in pixels and depend on the orientation already settled above.
        topMargin = AdUtils.getTopBarHeight(this, landscape);
        bottomMargin = AdUtils.getBottomBarHeight(this, adType, landscape);

        hasMagnetometer = prefs.getBoolean("ismagnetic", true);  // magnetic availability from Preference (default: true)
        if (launchCount == 1) {
            // On the first launch the stored flag is replaced by a fresh detection. "ismagnetic"
            // itself is only written during the device measurement.
            hasMagnetometer = new DeviceDetector(this).hasMagneticSensor();        // set magnetic availability only at first launch
        }

        // display agreement or warning dialog for GPS collecting
        if (savedInstanceState == null) {
            // Dialogs appear only on a fresh create, so rotating does not show them again.
            if (hasMagnetometer) {
                String country = AdUtils.getCountryCode(this);
                // The Korean location-use notice appears when the country code is "kr",
                // "agreecompass" is unset or true, and location is already granted. Its buttons go
                // to DialogActionListener codes 3 and 4 and to DismissListener code 3.
                if (country.equals("kr") && prefs.getBoolean("agreecompass", true) &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    ScrollView scrollView = new ScrollView(this);
                    LinearLayout layout = new LinearLayout(this);
                    scrollView.addView(layout);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(40, 10, 20, 10);

                    AlertDialog.Builder locationDlg = new AlertDialog.Builder(this, R.style.MyDialog_LIGHT);
                    locationDlg.setTitle("■ 위치정보 이용에 대한 안내");
                    locationDlg.setCancelable(true);
                    locationDlg.setView(scrollView);

                    TextView textView = new TextView(this);
                    textView.setTextSize(5.0f);
                    textView.setText("\n");
                    textView.setContentDescription("void");
                    layout.addView(textView);

                    textView = new TextView(this);
                    textView.setTextAppearance(android.R.style.TextAppearance_Small_Inverse);
                    textView.setText("본 나침반 앱은 사용자의 GPS 위치정보를 화면에만 보여주고, 외부로 전송하지 않습니다." +
                            "\n\nGPS 사용을 위해서는 메뉴 > 설정에서 GPS를 선택해 주세요.");
                    layout.addView(textView);

                    locationDlg.setPositiveButton("확인", new DialogActionListener(this, 3));
                    locationDlg.setNegativeButton("나중에", new DismissListener(3));
                    locationDlg.setNeutralButton("설정 바로가기", new DialogActionListener(this, 4));

                    AlertDialog gpsWarning = locationDlg.create();
                    gpsWarning.show();
                } else {
                    // Outside that case, launches 4 to 13 may show the calibration help with a
                    // figure-eight image. It needs location permission and "visitcompass" unset or
                    // true.
                    if (launchCount >= 4 && launchCount <= 13) {
                        SharedPreferences compassPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED &&
                                compassPrefs.getBoolean("visitcompass", true)) {
                            // show calibration help
                            setTheme(R.style.MyTheme_LIGHT);
                            ScrollView scrollView = new ScrollView(this);
                            LinearLayout layout = new LinearLayout(this);
                            scrollView.addView(layout);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setPadding(40, 10, 20, 10);

                            AlertDialog.Builder helpDlg = new AlertDialog.Builder(this);
                            helpDlg.setView(scrollView);

                            ImageView imageView = new ImageView(this);
                            imageView.setImageResource(R.drawable.compass_8motion);
                            layout.addView(imageView);

                            TextView textView = new TextView(this);
                            textView.setTextSize(5.0f);
                            textView.setText("\n");
                            textView.setContentDescription("void");
                            layout.addView(textView);

                            textView = new TextView(this);
                            textView.setTextSize(15.0f);
                            textView.setText(R.string.info_msg_calibrate1);
                            layout.addView(textView);

                            helpDlg.setPositiveButton(R.string.close, new DismissListener(2));
                            // The negative button goes to DialogActionListener code 2. Its label
                            // is the "don't show" text.
                            helpDlg.setNegativeButton(R.string.noshow_msg, new DialogActionListener(this, 2));
                            AlertDialog helpCompassDlg = helpDlg.create();
                            helpCompassDlg.show();
                            setTheme(R.style.MyTheme_TRANSPARENT_d);
                        }
                    }
                }
            } else {    // Magnetic sensor not available
                // Without a magnetometer a warning with the device model is shown. Its negative
                // button goes to DialogActionListener code 5, labelled as exit.
                ScrollView scrollView = new ScrollView(this);
                LinearLayout layout = new LinearLayout(this);
                scrollView.addView(layout);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(20, 10, 20, 10);

                AlertDialog.Builder magneticDlg = new AlertDialog.Builder(this, R.style.MyDialog_LIGHT);
                magneticDlg.setView(scrollView);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.compass_magnet);
                layout.addView(imageView);

                TextView textView = new TextView(this);
                textView.setTextSize(5.0f);
                textView.setText("\n");
                layout.addView(textView);

                textView = new TextView(this);
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
                textView.setText(getString(R.string.no_magnetic_error) + " (" + Build.MODEL + ")");
                textView.setGravity(Gravity.CENTER);
                layout.addView(textView);

                magneticDlg.setPositiveButton(R.string.ok, new DismissListener(4));
                magneticDlg.setNegativeButton(R.string.menu_exit, new DialogActionListener(this, 5));

                AlertDialog magneticWarning = magneticDlg.create();
                magneticWarning.show();
            }
        }

        // compass mode and its theme
        compassMode = Integer.parseInt(prefs.getString("compassmode", "0"));
        // Only mode 4 gets the transparent light theme here. It has to be set before onStart calls
        // setContentView.
        if (compassMode == 4) setTheme(R.style.MyTheme_TRANSPARENT_LIGHT_d);

        // notify when more than a year has passed since the base date
        if (System.currentTimeMillis() > (AdUtils.baseDate.getTimeInMillis() + 31536000000L)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Notification");
            adb.setIcon(R.mipmap.icon);
            adb.setMessage(R.string.expire_error);
            adb.setPositiveButton(R.string.ok, new ExpireListener(this, 1));
            adb.setNegativeButton(R.string.rate_later, new DismissOnClickListener(1));
            adb.show();
        }

        // check existence of the pro version
        PackageManager pm = getPackageManager();
        // The promotion dialog is offered only on a fresh create and only when the package manager
        // returns a launch intent for the package named here.
        Intent appIntent = pm.getLaunchIntentForPackage("kr.aboy.compass");
        if ((savedInstanceState == null) && (appIntent != null)) {
            ScrollView scrollView = new ScrollView(this);
            LinearLayout layout = new LinearLayout(this);
            scrollView.addView(layout);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(20, 10, 20, 10);

            AlertDialog.Builder aboutDlg = new AlertDialog.Builder(this, R.style.MyDialog_LIGHT);
            aboutDlg.setCancelable(true);
            aboutDlg.setView(scrollView);

            TextView textView = new TextView(this);
            textView.setTextSize(5.0f);
            textView.setText("\n");
            layout.addView(textView);

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.go_pro_compass);
            layout.addView(imageView);

            textView = new TextView(this);
            textView.setTextSize(5.0f);
            textView.setText("\n");
            layout.addView(textView);

            textView = new TextView(this);
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
            textView.setText(getString(R.string.remove_thisfree));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF424242);
            layout.addView(textView);

            aboutDlg.setPositiveButton(getString(R.string.menu_getpro) + " " + '\u2192', new DialogActionListener(this, 0));
            aboutDlg.setNeutralButton(R.string.close, new DismissListener(0));
            AlertDialog gpsWarning = aboutDlg.create();
            gpsWarning.show();
        }

        // consent update check once camera permission is granted
        if (launchCount >= 3 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            ConsentManager consentManager = new ConsentManager(this);
            consentManager.requestConsentUpdate();
        }

        // register OnBackPressed
        OnBackPressedCallback backPressedCallback = new BackPressCallback(this, this);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        effectPlayer.initialize();

        // request camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        }

        // request location permission once the camera is allowed
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    4);
        }

    }

    @Override
    protected final void onDestroy() {
        // destroy adViews
        if (adView != null) { adView.destroy(); }
        super.onDestroy();

        if (adfitBanner != null) {
            adfitBanner.destroy();
            adfitBanner = null;
        }

        // Clears what was drawn on the stored map. The static reference itself is kept.
        if (googleMap != null) { googleMap.clear(); }

        // delayed exit, a little later for map modes
        if (exitPending) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The delay is 100 ms only when useCamera is true and the stored mode is "4" or "5".
            // Otherwise it is 0, which still runs the step after the current message.
            boolean mapMode = useCamera && (prefs.getString("compassmode", "0").equals(Integer.toString(4)) ||
                    prefs.getString("compassmode", "0").equals(Integer.toString(5)));
            handler.postDelayed(new DelayedRunnable(this, 0), mapMode ? 100L : 0);
            exitPending = false;
        }

        // A restarting instance keeps its sound player and its adFree value.
        if (restarting) { return; }

        if (effectPlayer != null) {
            // The player is released 100 ms later through SoundReleaser.
            new Handler(Looper.getMainLooper()).postDelayed(new SoundReleaser(effectPlayer), 100L);
        }

        // Cleared so the next start judges ad-free status again from "rewarded_time".
        adFree = false;
    }

    //--------------------------------------------------------------------------------
    // Options and Navigation menu events
    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            // intent stays null for calibrate, more apps, YouTube and an offline ad-free tap,
            // because those actions run directly. Only a non-null intent is started.
            Intent intent = null;
            int id = item.getItemId();

            if (id == R.id.drawer_share) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                // The shared text is share_msg followed by the store page address built from this
                // package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_msg) +
                                "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n");
                intent = Intent.createChooser(sendIntent, getString(R.string.menu_sharevia));
            } else if (id == R.id.drawer_feedback) {
                intent = new Intent(Intent.ACTION_SEND);
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String country = telManager.getNetworkCountryIso();
                // For example, with a comma separator and country "kr" the subject is "[name]
                // MODEL, kr", and without it "[name] MODEL. kr". An empty country gives a trailing
                // space or a period instead.
                String contentSubject = "[" + getString(R.string.app_compass_ver) + "] " + Build.MODEL
                        + (AdUtils.useCommaSeparator(this) ? (country.length() > 0 ? ", " + country : " ") : (country.length() > 0 ? ". " + country: "."));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.my_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, contentSubject);
                intent.putExtra(Intent.EXTRA_TEXT, "");
            } else if (id == R.id.drawer_calibrate) {
                AlertDialog dialog = CompassUtil.createCalibrationDialog(this);
                dialog.show();
            } else if (id == R.id.drawer_adfree) {
                if (AdUtils.isOnline(this)) {      // open the ad-free dialog
                    intent = new Intent(this, DialogAdFree.class);
                } else {
                    AdUtils.showMessageAt(this, navigationView, getString(R.string.ads_nointernet));
                }
            } else if (id == R.id.drawer_settings) {
                intent = new Intent(this, PrefActivity.class);
            } else if (id == R.id.drawer_moreapps) {
                AdUtils.openMoreApps(this);
            } else if (id == R.id.drawer_youtube) {
                AdUtils.openYoutube(this, getString(R.string.my_youtube_compass), "");
            } else if (id == R.id.drawer_blog) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.my_homepage_compass)));
            }

            if (intent != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The drawer closes whatever the item was or whether it failed. Returning true marks the
        // item as handled.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids 1, 2 and 3 are the items onCreateOptionsMenu adds.
        if (id == 1) {        // capture image
            // request storage permission below API 29
            boolean storagePermission = false;
            // Below Android 10 a missing storage permission is requested with code 2.
            // storagePermission then stays false, and the capture runs from case 2 of
            // onRequestPermissionsResult once the user grants it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                storagePermission = true;
            }

            if (storagePermission) {
                // play sound effect for screen captured
                if (ScreenshotSaver.isExternalStorageMounted() && effectEnabled && (effectPlayer != null)) {
                    effectPlayer.playSound(3);
                }

                // image format: 0: PNG, otherwise JPG
                ScreenshotSaver.setUsePng(imageFormat == 0 ? "png" : "jpg");

                Location location = LocationHelper.getLocation();       // get last location
                // Map modes capture through googleMap.snapshot. The bitmap arrives later in
                // MapSnapshotCallback, and nothing is captured if the map is not ready yet.
                if (compassMode == 4 || compassMode == 5) {
                    // call start callback to collect Map snapshot
                    MapSnapshotCallback snapshot = new MapSnapshotCallback(this, location);
                    if (googleMap != null) {
                        googleMap.snapshot(snapshot);
                    }
                } else {
                    if (compassView != null) {
                        if (useCamera) {
                            // Mode 3 hides the cross and asks for a redraw so the image leaves it
                            // out. The cross is shown again after saving.
                            if (compassMode == 3) {
                                compassView.setShowCross(false);
                                compassView.postInvalidate();
                            }

                            // put the camera frame behind the compass view
                            if (preview != null) {
                                // The decoded camera frame is placed behind the compass view so
                                // the saved image contains the scene. The background is cleared
                                // right after saving.
                                Bitmap frame = Preview.decodeFrame();
                                preview.setBackgroundDrawable(new BitmapDrawable(getResources(), frame));
                            }

                            // With a known location the capture carries it and the compass info
                            // text. Without one a plain image is saved. The final argument is
                            // false here and true in the permission-result path.
                            if (location != null) {
                                ScreenshotSaver.saveCapture(this, compassView, location,
                                        compassView.getInfoText(), false);
                            } else {
                                ScreenshotSaver.saveImage(this, compassView, null, false);
                            }
                            if (preview != null) {
                                preview.setBackgroundDrawable(null);
                            }
                            if (compassMode == 3) {
                                compassView.setShowCross(true);
                            }
                        } else {
                            if (location != null) {
                                ScreenshotSaver.saveCapture(this, compassView, location,
                                        compassView.getInfoText(), false);
                            } else {
                                ScreenshotSaver.saveImage(this, compassView, null, false);
                            }
                        }
                    }
                }

                // Shows where the last image went. CapturePathClearer runs after 8000 ms.
                TextView capturePath = findViewById(R.id.meter_capturepath);
                capturePath.setText(ScreenshotSaver.getLastPath());

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new CapturePathClearer(this, capturePath, 1), 8000L);
            }
            return true;
        } else if (id == 2) {                                       // landscape / portrait mode
            if (effectEnabled && (effectPlayer != null)) {
                effectPlayer.playSound(1);
            }

            // The toggled orientation is stored before it is requested, so the recreated activity
            // reads the new "islandscape" value in onCreate.
            landscape = !landscape;

            prefsEditor.putBoolean("islandscape", landscape);
            prefsEditor.apply();

            int orientation = landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setRequestedOrientation(orientation);
            return true;
        } else if (id == 3) {                                       // exit
            if (effectEnabled && (effectPlayer != null)) {
                effectPlayer.playSound(1);
            }
            // Finishes the activity and then ends the process directly.
            finish();
            System.exit(0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The cases match the request codes used in onCreate (1 and 4) and in
        // onOptionsItemSelected (2).
        switch (requestCode) {
            case 1:     // camera permission
                // Granting the camera makes the activity finish through exitApp. Because
                // exitPending is set, onDestroy then posts DelayedRunnable(this, 0).
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {     //  permission was granted, yay!
                    exitApp(this);
                } else {
                    // permission denied, boo!
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA)) {
                        AdUtils.showMessage(compassView, getString(R.string.permission_error) + " (camera)");
                    } else {
                        AdUtils.showPermissionMessage(this, getString(R.string.permission_camera), compassView);
                    }
                }
                return;
            case 2:     // storage permission for screen capture
                // Repeats the capture from onOptionsItemSelected with a final argument of true.
                // compassView is used here without a null check, so a NullPointerException is
                // caught and printed.
                try {
                    if (grantResults.length > 0 &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {     //  permission was granted, yay!
                        // play sound effect
                        if (ScreenshotSaver.isExternalStorageMounted() && effectEnabled && (effectPlayer != null)) {
                            effectPlayer.playSound(3);
                        }

                        ScreenshotSaver.setUsePng(imageFormat == 0 ? "png" : "jpg");
                        Location location = LocationHelper.getLocation();       // get last location
                        if (compassMode == 4 || compassMode == 5) {
                            // call start callback to collect Map snapshot
                            MapSnapshotCallback snapshot = new MapSnapshotCallback(this, location);
                            if (googleMap != null) {
                                googleMap.snapshot(snapshot);
                            }
                        } else {
                            if (useCamera) {
                                if (compassMode == 3) {
                                    compassView.setShowCross(false);
                                    compassView.postInvalidate();
                                }

                                // put the camera frame behind the compass view
                                if (preview != null) {
                                    Bitmap frame = Preview.decodeFrame();
                                    preview.setBackgroundDrawable(new BitmapDrawable(getResources(), frame));
                                }

                                if (location != null) {
                                    ScreenshotSaver.saveCapture(this, compassView, location, compassView.getInfoText(), true);
                                } else {
                                    ScreenshotSaver.saveImage(this, compassView, null, true);
                                }
                                if (preview != null) {
                                    preview.setBackgroundDrawable(null);
                                }

                                if (compassMode == 3) {
                                    compassView.setShowCross(true);
                                }
                            } else {
                                if (location != null) {
                                    ScreenshotSaver.saveCapture(this, compassView, location, compassView.getInfoText(), true);
                                } else {
                                    ScreenshotSaver.saveImage(this, compassView, null, true);
                                }
                            }
                        }
                    } else {
                        // permission denied, boo!
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AdUtils.showMessage(compassView, getString(R.string.permission_error) + " (storage)");
                        } else {
                            AdUtils.showPermissionMessage(this, getString(R.string.permission_storage), compassView);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return;
            case 4:     // location permission
                // Only a denial needs handling here, and an empty result array counts as a denial.
                if (grantResults.length <= 0 ||
                        grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission denied, boo!
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AdUtils.showMessage(compassView, getString(R.string.permission_error) + " (GPS)");
                    } else {
                        AdUtils.showPermissionMessage(this, getString(R.string.permission_location), compassView);
                    }
                }
        }
    }

    //--------------------------------------------------------------------------------
    // onStart event
    @Override
    protected final void onStart() {
        super.onStart();

        // A restarting instance builds no layout and loads no settings.
        if (restarting) { return; }

        useCamera = prefs.getBoolean("iscamera", true);

        // for mode changed AFTER auto pause or pause
        if (firstStart) {
            firstStart = false;
        } else {
            // storedMode holds the mode now stored in preferences, possibly changed in settings
            // while the activity was stopped. compassMode still holds the mode this screen was
            // built with.
            int storedMode = Integer.parseInt(prefs.getString("compassmode", "0"));
            useCamera = prefs.getBoolean("iscamera", true);

            // no camera and camera mode activation
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                useCamera = false;
            }

            // Switching between 4 and 5 changes the map type and resources in place. Any other
            // change into or out of a map mode finishes the activity with exitPending set, and so
            // does restarting. A change away from mode 2 recolors the existing compass view with
            // the new mode.
            if (compassMode != storedMode) {
                if (compassMode == 4 && storedMode == 5) {
                    setMapType(5);
                    if (mapView != null) { mapView.loadModeResources(5); }
                } else if (compassMode == 5 && storedMode == 4) {
                    setMapType(4);
                    if (mapView != null) { mapView.loadModeResources(4); }
                } else if (storedMode == 4 || storedMode == 5 || compassMode == 4 || compassMode == 5) {
                    // reset Map fragment and views
                    restarting = true;
                    exitPending = true;
                    finish();
                    return;
                } else if (compassMode == 2) {
                    // switch the existing compass view to the new mode
                    if (compassView != null) {
                        compassView.applyColorScheme(storedMode);
                    }
                }
            }
        }

        // From here every start reloads the settings from preferences. Numeric ones are stored as
        // strings and parsed, so they must hold plain numbers.
        compassMode = Integer.parseInt(prefs.getString("compassmode", "0"));
        pitch90 = Float.parseFloat(prefs.getString("pitch90", "89.5"));
        lensatic = prefs.getBoolean("islensatic", true);
        accelerometer = prefs.getBoolean("isaccel", true);
        metalBarFilter = prefs.getBoolean("ismetalbar", true);
        azimuth0 = Float.parseFloat(prefs.getString("azimuth0", "0"));
        sensorDelay = Integer.parseInt(prefs.getString("sensordelay", "2"));
        azimuthType = Integer.parseInt(prefs.getString("azimuthtype", "0"));
        useGps = prefs.getBoolean("isgps", true);
        trueNorth = prefs.getBoolean("istruenorth", true);
        coordinateType = Integer.parseInt(prefs.getString("coordinatetype", "2"));
        azimuthType = Integer.parseInt(prefs.getString("azimuthtype", "0"));

        // A malformed stored coordinate leaves the previous static value in place.
        try {
            lastLat = Double.valueOf(prefs.getString("lastlat", "0.0"));
            lastLong = Double.valueOf(prefs.getString("lastlong", "0.0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        distanceUnit = Integer.parseInt(prefs.getString("distanceunit", "0"));
        imageFormat = Integer.parseInt(prefs.getString("imageformat0", "1"));
        gpsSpeed = prefs.getBoolean("isgpsspeed", false);

        if (compassMode == 4 || compassMode == 5) {         // Compass Map modes
            // When the map views already exist, onStart returns here. That also skips the banner,
            // sound and intro steps below.
            if (mapFragmentView != null || mapFragmentRoot != null) { return; }
            try {
                // initialize Google Maps
                MapsInitializer.initialize(getApplicationContext());

                setContentView(R.layout.drawer_compass_map);
                mapView = findViewById(R.id.view_map);
                mapView.setListener(effectPlayer);

                setupDrawer();

                // google Map fragment created
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
                if (mapFragment != null) {
                    // getMapAsync calls onMapReady later, which stores the map and sets its type.
                    mapFragment.getMapAsync(this);

                    // move Google map buttons
                    if (!landscape) { findViewById(R.id.layout_map).setPadding(0, 0, 0, bottomMargin / 2); }
                    mapFragmentView = mapFragment.getView();
                    // The map's control views are found by the numeric ids used here, relative to
                    // the parent of the id 1 view. Each is repositioned only if it is found.
                    mapFragmentRoot = mapFragmentView.findViewById(1);
                    if (mapFragmentRoot != null) {
                        // For example, with bottomMargin 150 px the location button sits 195 px up
                        // in portrait (×1.3) and 315 px up in landscape (×2.1).
                        float mapBottomY = landscape ? 2.1f : 1.3f;

                        View zoomControls = ((View) mapFragmentView.findViewById(1).getParent()).findViewById(2);
                        RelativeLayout.LayoutParams zoomControlsLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        zoomControlsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        // With topMargin 100 px the zoom controls sit 115 px down and the compass
                        // button 215 px down, both 25 px from the right.
                        zoomControlsLayout.setMargins(0, (int) (topMargin * 1.15f), 25, 0);
                        if (zoomControls != null) { zoomControls.setLayoutParams(zoomControlsLayout); }

                        View locationButton = ((View) mapFragmentView.findViewById(1).getParent()).findViewById(1);
                        RelativeLayout.LayoutParams locationButtonLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        locationButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        locationButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        locationButtonLayout.setMargins(0, 0, 25, (int) (bottomMargin * mapBottomY));
                        if (locationButton != null) { locationButton.setLayoutParams(locationButtonLayout); }

                        View compassButton = ((View) mapFragmentView.findViewById(1).getParent()).findViewById(5);
                        RelativeLayout.LayoutParams compassButtonLayout = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        compassButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        compassButtonLayout.setMargins(0, (int) (topMargin * 2.15f), 25, 0);
                        if (compassButton != null) { compassButton.setLayoutParams(compassButtonLayout); }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                AdUtils.showToast(this, "Google Play services out of date!");
                setupCompassView();
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                setupCompassView();
            }
        } else {        // other modes except for Compass Map - Cam and Basic
            // The camera layout gets a transparent compass view over the preview. The plain layout
            // can show a user-chosen background image.
            if (useCamera) {
                setContentView(R.layout.drawer_compass_cam);
                compassView = findViewById(R.id.finder_compass);
                compassView.setBackgroundColor(Color.TRANSPARENT);  // transparent background
                compassView.setListener(effectPlayer);
                setupDrawer();
                preview = findViewById(R.id.preview_compass);
                compassView.resetMode();
            } else {
                setContentView(R.layout.drawer_compass);
                compassView = findViewById(R.id.view_compass);
                compassView.setListener(effectPlayer);
                setupDrawer();

                // load current background compass image
                String imageUriString = prefs.getString("compassbackurl", "");
                if (imageUriString.length() > 0) {
                    // Above Android 10 the image is decoded at full size. On older versions
                    // inSampleSize 2 halves each dimension.
                    int sampleSize = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? 1 : 2;
                    Bitmap image = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    try {
                        InputStream stream = getContentResolver().openInputStream(Uri.parse(imageUriString));
                        if (stream != null) {
                            try { image = BitmapFactory.decodeStream(stream, null, options); } finally { stream.close(); }
                        }

                        int rotate = 0;
                        // The orientation column supplies the rotation, and the size column
                        // decides whether to decode again at a smaller size.
                        String[] orientationColumn = { MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE };
                        Cursor cur = getContentResolver().query(
                                Uri.parse(imageUriString), orientationColumn, null, null, null);
                        if (cur != null && cur.moveToNext()) {
                            String orientationStr = cur.getString(cur.getColumnIndexOrThrow(
                                    MediaStore.Images.Media.ORIENTATION));
                            if (orientationStr != null) {
                                rotate = Integer.parseInt(orientationStr);
                            }
                            // smaller sample for large files
                            if (Integer.parseInt(cur.getString(cur.getColumnIndexOrThrow(
                                    MediaStore.Images.Media.SIZE))) > 10000000) {
                                options.inSampleSize = 4;
                                stream = getContentResolver().openInputStream(Uri.parse(imageUriString));
                                if (stream != null) {
                                    try { image = BitmapFactory.decodeStream(stream, null, options); } finally { stream.close(); }
                                }
                            }
                        }
                        if (cur != null) cur.close();

                        if (image != null) {
                            // The bitmap is rotated by the stored orientation in degrees. When
                            // nothing could be decoded, the default background is used.
                            image = Preview.rotateBitmap(image, rotate);
                            compassView.setBackground(new BitmapDrawable(getResources(), image));
                        } else {
                            compassView.setBackgroundResource(R.drawable.back_compass);
                        }
                    } catch (OutOfMemoryError e) {
                        // Out of memory triggers one retry at a quarter of the size per side
                        // again. For example, 2 becomes 8, or 4 becomes 16. This retry applies no
                        // rotation.
                        options.inSampleSize *= 4;          // retry with a smaller sample
                        try {
                            InputStream stream = getContentResolver().openInputStream(Uri.parse(imageUriString));
                            if (stream != null) {
                                try { image = BitmapFactory.decodeStream(stream, null, options); } finally { stream.close(); }
                            }

                            if (image != null) {
                                compassView.setBackground(new BitmapDrawable(getResources(), image));
                            } else {
                                compassView.setBackgroundResource(R.drawable.back_compass);
                            }
                        } catch (OutOfMemoryError | Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        SharedPreferences.Editor editor = prefs.edit();         // forget the saved image uri
                        editor.remove("compassbackurl");
                        editor.apply();
                    }
                } else {                                            // default ImageView
                    try {
                        compassView.setBackgroundResource(R.drawable.back_compass);
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                        // A failure to set the default drawable only triggers a garbage collection
                        // request.
                        System.gc();
                    }
                }
            }
        }

        // no banners within 9 hours of a rewarded ad
        long adTimeStamp = prefs.getLong("rewarded_time", 0L);
        if (System.currentTimeMillis() < (adTimeStamp + 32400000L)) {       // 32400000L = 9 hours
            adFree = true;
            hideBottomBar();
        } else {
            // Type 9 lets loadBanner pick AdFit or AdMob. The bar is then sized and filled, with
            // the static image used when offline.
            loadBanner(9);
            updateBottomBar(false);
        }

        effectEnabled = prefs.getBoolean("iseffectcompass", true);
        nightRed = prefs.getBoolean("isnightred", true);

        // Show intro activity when left off an hour ago
        if (System.currentTimeMillis() > (prefs.getLong("app_start_time", 0) + 3600000L)) {
            Intent intent = new Intent(getApplicationContext(), Intro.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        // deferred task after the intro
        if (Intro.skipIntro) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DelayedRunnable(this, 1), 500L);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // show the status bar on devices with a display cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            View decorView = getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = getWindowManager().getDefaultDisplay().getCutout();
            if (insets != null && (insets.getDisplayCutout() != null || cutout != null) &&
                    !landscape && !restarting) {
                // Android 12 and later use the insets controller. Older versions clear the
                // fullscreen window flag instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    WindowInsetsController controller = getWindow().getInsetsController();
                    if (controller != null) {
                        controller.show(WindowInsets.Type.statusBars());
                    }
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // capture menu
        menuItem = menu.add(0, 1, 0, R.string.menu_capture);
        int captureIcon;
        // Modes 2 and 4 get the grey capture icon and other modes the camera icon. Without mounted
        // storage the "off" icon is shown.
        if (ScreenshotSaver.isExternalStorageMounted()) {
            captureIcon = ((compassMode == 2 || compassMode == 4) ? R.drawable.action_capture_grey : R.drawable.action_capture_camera);
        } else {
            captureIcon = R.drawable.action_capture_off_dark;
        }
        menuItem.setIcon(captureIcon);
        // Capture always shows on the bar. The other two items set no show-as-action flag, so they
        // stay in the overflow menu.
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Add option menu for landscape and exit
        menuItem = menu.add(0, 2, 0, R.string.menu_landscape);
        menuItem.setIcon(R.drawable.drawer_mode);
        menuItem = menu.add(0, 3, 0, R.string.menu_exit);
        menuItem.setIcon(R.drawable.drawer_exit);

        optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    //--------------------------------------------------------------------------------
    // Map event
    @Override
    public final void onMapReady(@NonNull GoogleMap googleMap) {
        // Used only when there is no current location and no stored nonzero last position.
        LatLng currentPosition = new LatLng(37.422018, -122.084057);    // default location
        Location location = LocationHelper.getLocation();               // get last location
        // A live location wins. Otherwise the saved coordinates are used, but only when both are
        // nonzero.
        if (location != null) {
            currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
        } else if (lastLat != 0.0 && lastLong != 0.0) {
            currentPosition = new LatLng(lastLat, lastLong);
        }
        // Mode 4 uses the normal map at zoom 15 and mode 5 the satellite map at zoom 14. Other
        // modes leave the camera and type unchanged.
        if (compassMode == 4) {             // MAP_TYPE_NORMAL
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
        } else if (compassMode == 5) {      // MAP_TYPE_SATELLITE
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 14));
        }

        // The parameter shadows the static field, so the class-qualified name is needed to store
        // it for setMapType and the capture snapshot.
        SmartCompass.googleMap = googleMap;

        // my-location button listener
        googleMap.setOnMyLocationButtonClickListener(new SmartCompassCallback(this));

        // The my-location layer is enabled only with fine location granted. A SecurityException
        // raised anyway is printed and ignored.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------------------------------------
    // onPause event
    @Override
    protected final void onPause() {
        // The AdMob banner is paused before super.onPause, and the AdFit banner after it.
        if (adView != null) { adView.pause(); }
        super.onPause();

        if (adfitBanner != null) { adfitBanner.pause(); }

        // A restarting instance never started sensors or location updates, so there is nothing to
        // stop.
        if (restarting) { return; }

        // remove listeners when going to background
        try {
            // Stops the CompassSensors created in onResume. Any exception in this block is printed
            // so the pause still completes.
            sensor.stopListening();

            if (useGps) {            // stop location update when going to Paused
                Location location = LocationHelper.getLocation();
                if (location != null) {
                    // Stored as strings, because onStart parses them back with Double.valueOf into
                    // lastLat and lastLong.
                    prefsEditor.putString("lastlat", Double.toString(location.getLatitude()));
                    prefsEditor.putString("lastlong", Double.toString(location.getLongitude()));
                    prefsEditor.apply();
                }
                LocationHelper.releaseUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // Index 1 is the orientation item. Its title names the orientation a tap would switch
            // to, so landscape shows the portrait label.
            if (menu.size() > 1) {
                MenuItem item = menu.getItem(1);
                item.setTitle(landscape ? R.string.menu_portrait : R.string.menu_landscape);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // A restarting instance starts no ads, sensors or location updates.
        if (restarting) { return; }

        // Resume Ads services
        if (adView != null) { adView.resume(); }
        if (adfitBanner != null) { adfitBanner.resume(); }

        // A new sensor object is made on every resume and stopped again in onPause.
        sensor = new CompassSensors(getApplicationContext());

        // Map modes release the object's default handling and route readings to the map view. The
        // other modes route them to the compass view.
        if (compassMode == 4 || compassMode == 5) {         // CompassMap (drawer_compass_map.xml)
            // move sensor handler to MapView
            sensor.release();
            sensor.setMap2View(mapView);
        } else {                                            // other Compass modes
            sensor.setCompassView(compassView);
        }

        // Declination, accelerometer use, delay and pivot angle are all set before listening
        // starts.
        sensor.setDeclination(azimuth0);
        sensor.setUseAccelMag(accelerometer);
        sensor.setSensorDelay(sensorDelay);
        sensor.setPivotAngle(pitch90);
        sensor.startListening();

        // activate setting options
        if (useGps) {                                                // GPS on
            LocationHelper.initLocation(this);
            // GPS update interval according to sensor delay
            int timerDelay = sensorDelay != 0 ? (sensorDelay != 1 ? (sensorDelay != 2 && sensorDelay == 3 ? 8000 : 5000) : 3000) : 1500;
            LocationHelper.requestUpdates(timerDelay, this);
        }
    }

}
