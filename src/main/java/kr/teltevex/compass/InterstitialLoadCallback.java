/*
 * Receives the result of loading the Intro interstitial and reports it to Intro.
 */
package kr.teltevex.compass;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final Intro intro;
    final IntroAdTask task;

    InterstitialLoadCallback(Intro intro, IntroAdTask task) {
        this.intro = intro;
        this.task = task;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        // The ad is stored before task.run, because run returns at once while intro.interstitialAd
        // is null.
        this.intro.interstitialAd = interstitialAd;
        Intro.setAdLoaded(this.intro);
        this.task.run();
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Nothing is shown, and the pending launch is left in place.
        Intro.setAdFailed(this.intro);
    }
}
