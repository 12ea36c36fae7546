package kr.teltevex.compass;

import android.location.Location;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Shared callbacks. Location success and failure set LocationHelper.lastLocation, and the reward
 * callback grants ad-free use.
 */
final class LocationAndRewardCallbacks implements tasks.OnSuccessListener,
        tasks.OnFailureListener,
        OnUserEarnedRewardListener {
    @Override
    public final void onSuccess(Object result) {
        Object obj = result;
        LocationHelper.lastLocation = (Location) obj;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        SmartCompass.grantAdFree();
        // The rewarded ad is dropped once the reward has been granted.
        SmartCompass.rewardedAd = null;
    }

    @Override
    public final void onFailure(Exception exception) {
        Object obj = null;
        // On failure the cached location becomes null, so getLocation returns null until a later
        // success.
        LocationHelper.lastLocation = (Location) obj;
        Exception e = exception;
        e.printStackTrace();
    }
}
