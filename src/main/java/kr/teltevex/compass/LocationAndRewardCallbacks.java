/*
 * Serves as the success and failure callback of LocationHelper's last-location task, and as the
 * reward callback of a rewarded ad.
 */
package kr.teltevex.compass;

import android.location.Location;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

final class LocationAndRewardCallbacks implements OnSuccessListener<Location>,
        OnFailureListener,
        OnUserEarnedRewardListener {
    @Override
    public final void onSuccess(Location location) {
        // The fused provider can deliver null when it has no cached location, so lastLocation may
        // become null.
        LocationHelper.lastLocation = location;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        SmartCompass.grantAdFree();
        // A rewarded ad can be shown only once, so the spent ad is dropped after the grant.
        SmartCompass.rewardedAd = null;
    }

    @Override
    public final void onFailure(Exception exception) {
        LocationHelper.lastLocation = null;
        exception.printStackTrace();
    }
}
