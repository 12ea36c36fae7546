package kr.teltevex.compass;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The AdMob banner's listener; AdCallbacks does the same for the AdFit banner.
 */
final class BannerLoadListener extends AdListener {
    final SmartCompass activity;

    public BannerLoadListener(SmartCompass activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        if (SmartCompass.adView != null) {
            SmartCompass.adView.setVisibility(View.GONE);
        }
        // A rewarded ad is requested instead, and the bottom area is redrawn without the banner.
        SmartCompass.loadRewardedAd(activity);
        int compassMode = SmartCompass.compassMode;
        if (compassMode != 4 && compassMode != 5) {
            if (SmartCompass.compassView != null) {
                SmartCompass.compassView.updateBottomBar();
            }
        } else if (activity.mapView != null) {
            activity.mapView.refreshInset();
        }
    }

    @Override
    public final void onAdClicked() {
        SmartCompass.postDelayedRestart(activity);
        Intro.skipIntro = true;
    }
}
