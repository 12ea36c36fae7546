/*
 * Receives the outcome of a rewarded ad load and links a loaded ad back into SmartCompass, which
 * reads it from the static field.
 */
package kr.teltevex.compass;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Keeps the loaded rewarded ad in SmartCompass.rewardedAd; a failed load leaves it null.
 */
final class RewardLoadCallback extends RewardedAdLoadCallback {
    final SmartCompass activity;

    public RewardLoadCallback(SmartCompass activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        SmartCompass.rewardedAd = ad;
        // Attaching the activity's rewardCallback closes the cycle: when this ad is dismissed or
        // fails to show, that callback clears it and starts the next load.
        ad.setFullScreenContentCallback(activity.rewardCallback);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        SmartCompass.rewardedAd = null;
    }
}
