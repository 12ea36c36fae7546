/*
 * Splash activity that installs the platform splash screen, plays two intro animations and later
 * launches SmartCompass. It first requests the orientation stored in "islandscape"; if the current
 * orientation differs, onCreate, onStart and onPause all return early. onStart sets up the mobile
 * ads SDK and chooses the splash delay from the last rewarded-ad time and the "smartcount" value.
 * It may also start an interstitial load, then posts launchMainTask on splashHandler, and onPause
 * removes that post and sets paused. Static helpers let the runnables and callbacks set the ad
 * flags, shorten longSplashDelay, launch the main screen and clear the handler.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Intro extends AppCompatActivity {
    public static final int NONE = 0;
    protected static boolean skipIntro = false;
    Runnable launchMainTask;
    long startTime;
    /**
     * Fixed to SmartCompass in the constructor and used only by launchMain.
     */
    private final Class mainActivity;
    boolean adLoaded;
    boolean adFailed;
    boolean paused;
    /**
     * 2200 ms by default; onStart lowers it to 1100 after a recent rewarded ad or raises it to
     * 3600 when an interstitial load starts.
     */
    private int splashDelay;
    /**
     * 6300 ms at construction, 4600 after shortenLongSplashDelay.
     */
    int longSplashDelay;
    private boolean isLandscape;
    private boolean orientationMismatch;
    InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    Handler splashHandler;

    public Intro() {
        this.splashDelay = 2200;
        this.longSplashDelay = 6300;
        this.isLandscape = false;
        this.orientationMismatch = false;
        this.splashHandler = new Handler(Looper.getMainLooper());
        this.launchMainTask = new DelayedActionRunnable(this, 2);
        this.mainActivity = SmartCompass.class;
        this.interstitialAd = null;
    }

    static void setAdLoaded(Intro intro) {
        intro.adLoaded = true;
    }

    static void setAdFailed(Intro intro) {
        intro.adFailed = true;
    }

    static void launchMain(Intro intro) {
        intro.getClass();
        try {
            // If the launch throws, the trace is printed and finish still runs, so the splash
            // closes either way.
            intro.startActivity(new Intent(intro.getApplicationContext(), intro.mainActivity));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        intro.finish();
    }

    static void shortenLongSplashDelay(Intro intro) {
        intro.longSplashDelay = 4600;
    }

    static void clearPaused(Intro intro) {
        intro.paused = false;
    }

    /** Stops the splash's pending work once the main screen is launched. */
    static void closeIntro(Intro intro) {
        // A null token removes every callback and message on this handler, including a pending
        // launchMainTask.
        intro.splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, which the splash screen library requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setKeepOnScreenCondition(new SplashKeepCondition(5));
        super.onCreate(savedInstanceState);
        this.startTime = System.currentTimeMillis();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.isLandscape = this.prefs.getBoolean("islandscape", false);
        Configuration config = getResources().getConfiguration();
        // A stored landscape preference makes orientation 1 (portrait) a mismatch. In the else
        // branch, both 0 (undefined) and 2 (landscape) count as a mismatch. The needed orientation
        // is then requested.
        if (this.isLandscape) {
            if (!(config == null || config.orientation % 2 != 1)) {
                this.orientationMismatch = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.isLandscape = true;
        } else {
            if (!(config == null || config.orientation % 2 != 0)) {
                this.orientationMismatch = true;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A mismatch skips the layout, animations, flag reset and back callback; onStart and
        // onPause also check this flag.
        if (this.orientationMismatch) {
            return;
        }
        setContentView(R.layout.intro);
        // A NullPointerException while setting up animations is only logged, and the splash
        // continues without them.
        try {
            ImageView icon = findViewById(R.id.intro_icon);
            ImageView title = findViewById(R.id.intro_smarttools);
            if (icon != null) {
                Animation animUpDown = AnimationUtils.loadAnimation(this, R.anim.intro_updown);
                if (animUpDown != null) {
                    animUpDown.setRepeatCount(0);
                    icon.startAnimation(animUpDown);
                }
            }
            if (title != null) {
                Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.intro_fadein);
                if (animFadeIn != null) {
                    animFadeIn.setRepeatCount(0);
                    title.startAnimation(animFadeIn);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        this.paused = false;
        this.adFailed = false;
        this.adLoaded = false;
        skipIntro = false;
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        // Registered with this activity as lifecycle owner, so the dispatcher drops it when the
        // activity is destroyed.
        BackPressCallback backPressCallback = new BackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        if (this.orientationMismatch) {
            return;
        }
        // With no stored values, the launch count is 0 and effect sounds are treated as on.
        int launchCount = this.prefs.getInt("smartcount", 0);
        boolean isEffectCompass = this.prefs.getBoolean("iseffectcompass", true);

        try {
            MobileAds.initialize(this, new InitCompleteListener());
            if (isEffectCompass) {
                // Ad audio plays at 0.17 volume when compass effect sounds are on, and is muted
                // otherwise.
                MobileAds.setAppVolume(0.17f);
            } else {
                MobileAds.setAppVolume(0.0f);
            }
        } catch (Exception | NoClassDefFoundError | ExceptionInInitializerError e) {
            e.printStackTrace();
            // Forcing the count to 1 keeps it below 4, so the interstitial branch below is skipped
            // when the SDK fails to start.
            launchCount = 1;
        }

        // Defaults to 0, so with no rewarded ad ever recorded, the current time is far past 0 +
        // 32400000 and the short splash is not used.
        long rewardedTime = this.prefs.getLong("rewarded_time", 0);
        // Short splash within 9 hours of a rewarded ad
        if (System.currentTimeMillis() < rewardedTime + 32400000) {
            this.splashDelay = 1100;
        } else if (launchCount >= 4) {
            if (AdUtils.canShowAds(this)) {
                try {
                    IntroAdTask task = new IntroAdTask(this, 0);
                    InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                            new InterstitialLoadCallback(this, task));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The longer delay is set even when the load call throws, because the assignment
                // follows the try block.
                this.splashDelay = 3600;
            }
        }

        // onPause removes this callback, so a pause cancels the pending launch and sets paused; a
        // new start clears paused and posts the launch again.
        clearPaused(this);
        if (this.splashHandler != null && this.launchMainTask != null) {
            this.splashHandler.postDelayed(this.launchMainTask, this.splashDelay);
        }
        // Written on every start that passes the orientation check.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("app_start_time", System.currentTimeMillis());
        editor.apply();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (this.orientationMismatch) {
            return;
        }
        if (!(this.splashHandler == null || this.launchMainTask == null)) {
            this.splashHandler.removeCallbacks(this.launchMainTask);
        }
        this.paused = true;
    }
}
