/*
 * Shows the ad-free choice screen with three buttons: remove ads by watching a rewarded ad, open
 * the pro version link, or close. While SmartCompass reports no rewarded ad ready, each window
 * focus change greys the remove option and posts adsCheckTask on a main-looper handler. onDestroy
 * removes that pending check. Clicks finish the screen, except a remove click with no ad ready,
 * which shows a message and keeps the screen open.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DialogAdFree extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created once in the constructor. It is posted from onWindowFocusChanged and removed there
     * and in onDestroy.
     */
    Runnable adsCheckTask;
    Handler delayHandler;
    TextView removeAdsView;
    /**
     * Reset to 0 at the start of each new check round.
     */
    int retryCount;

    public DialogAdFree() {
        this.delayHandler = null;
        this.retryCount = 0;
        this.adsCheckTask = new DelayedActionRunnable(this, 0);
    }

    /**
     * After this runs, onDestroy finds no handler and has nothing to remove.
     */
    static void clearDelayHandler(DialogAdFree dialog) {
        dialog.delayHandler = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adfree);
        this.removeAdsView = findViewById(R.id.ads_remove);
        this.removeAdsView.setOnClickListener(this);
        findViewById(R.id.ads_getpro).setOnClickListener(this);
        findViewById(R.id.button_close).setOnClickListener(this);
    }

    /**
     * While no rewarded ad is ready, the remove option is greyed and adsCheckTask runs after 500
     * ms. Every focus change cancels the pending check and starts the count again.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!SmartCompass.isRewardedReady()) {
            this.removeAdsView.setTextColor(getResources().getColor(R.color.md_grey_500));
            if (this.delayHandler != null) this.delayHandler.removeCallbacks(this.adsCheckTask);
            // A fresh handler is created on every focus change; the previous handler's pending
            // check was removed on the line before.
            this.delayHandler = new Handler(Looper.getMainLooper());
            this.retryCount = 0;
            if (this.adsCheckTask != null) {
                this.delayHandler.postDelayed(this.adsCheckTask, 500);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        int viewID = v.getId();
        try {
            switch (viewID) {
                case R.id.ads_remove:
                    if (SmartCompass.isRewardedReady()) {
                        SmartCompass.showRewardedAd();
                        break;
                    } else {
                        AdUtils.showMessage(findViewById(android.R.id.content), getString(R.string.ads_empty));
                        // Returns instead of breaking, so finish is skipped and the screen stays
                        // open with the message.
                        return;
                    }
                case R.id.ads_getpro:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_pro_ver))));
                    break;
                case R.id.button_close:
                    // Close only breaks, so it reaches the shared finish below.
                    break;
                default:
                    return;
            }
            // Reached after the remove, pro and close buttons. If opening the pro link throws
            // ActivityNotFoundException, the catch skips this and the screen stays.
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (this.delayHandler != null) {
            if (this.adsCheckTask != null) {
                this.delayHandler.removeCallbacks(this.adsCheckTask);
            }
        }
    }
}
