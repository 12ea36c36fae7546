// Stand-in for the Google Mobile Ads SDK's RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import stubs.ads.AdNetwork;

public final class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdNetwork.answer(() -> callback.onAdLoaded(new RewardedAd()),
                () -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** The ad is watched to its end, so the user earns the reward (one "reward") before it closes. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The activity is ignored here; in the SDK the reward's amount and type come from the ad
        // unit's settings.
        AdNetwork.showFullScreen(fullScreenContentCallback,
                () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
