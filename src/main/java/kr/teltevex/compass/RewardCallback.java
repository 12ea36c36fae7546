/*
 * Reacts to the end of a rewarded ad's full-screen show. It empties the static
 * SmartCompass.rewardedAd, which it shares with RewardLoadCallback, and asks SmartCompass for
 * another load.
 */
package kr.teltevex.compass;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Once the rewarded ad is closed or fails to show, it is dropped and the next one is loaded.
 */
final class RewardCallback extends FullScreenContentCallback {
    final SmartCompass activity;

    public RewardCallback(SmartCompass activity, int action) {
        this.activity = activity;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        // Clearing before the reload means no code sees the used ad until the new load's
        // onAdLoaded stores a fresh one.
        SmartCompass.rewardedAd = null;
        SmartCompass.loadRewardedAd(activity);
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        SmartCompass.rewardedAd = null;
        SmartCompass.loadRewardedAd(activity);
    }
}
