/*
 * Adapts AdMob banner events to the shared AdCallbacks, so both banner types end in the same
 * failure and click handling.
 */
package kr.teltevex.compass;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The AdMob banner's listener: it hides the banner and then does what AdCallbacks does for the
 * AdFit banner.
 */
final class BannerLoadListener extends AdListener {
    private final AdCallbacks bannerCallbacks;

    public BannerLoadListener(SmartCompass activity) {
        this.bannerCallbacks = new AdCallbacks(activity);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // The static view may be null when no AdMob banner was created; GONE also removes the
        // banner's space from the layout before the failure is handled.
        if (SmartCompass.adView != null) {
            SmartCompass.adView.setVisibility(View.GONE);
        }
        bannerCallbacks.onAdFailed(error.getCode());
    }

    @Override
    public final void onAdClicked() {
        bannerCallbacks.onAdClicked();
    }
}
