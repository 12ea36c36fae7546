/*
 * Serves both as the Runnable that shows the ad and as the callback that hears how showing ended,
 * so a single object carries Intro through the ad.
 */
package kr.teltevex.compass;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Shows the launch interstitial once it has loaded, unless the splash was paused (left or already
 * launched). The pending launch waits for the ad: when it closes, or fails to show, the normal
 * launch task runs.
 */
final class IntroAdTask extends FullScreenContentCallback implements Runnable {
    final Intro intro;
    final int action;

    IntroAdTask(Intro intro, int action) {
        this.intro = intro;
        this.action = action;
    }

    @Override
    public final void run() {
        if (this.intro.paused || this.intro.interstitialAd == null) {
            return;
        }
        // The pending launch is removed so it cannot open the main screen under the ad; launch
        // runs it later instead.
        this.intro.splashHandler.removeCallbacks(this.intro.launchMainTask);
        // The callback is set before show, so both dismissal and failure to show reach launch.
        this.intro.interstitialAd.setFullScreenContentCallback(this);
        this.intro.interstitialAd.show(this.intro);
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        launch();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        launch();
    }

    // The ad's screen paused the splash; the mark is cleared so the launch task runs.
    private void launch() {
        Intro.clearPaused(this.intro);
        this.intro.launchMainTask.run();
    }
}
