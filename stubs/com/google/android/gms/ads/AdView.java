// Stand-in for the Google Mobile Ads SDK's AdView (the AdMob banner).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import stubs.ads.StandInBanner;

public final class AdView extends StandInBanner {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** A banner inflated from a layout without a size set in code is a standard banner. */
    public AdSize getAdSize() {
        return adSize != null ? adSize : AdSize.BANNER;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener is read when the answer arrives, so it may be set after loadAd. */
    public void loadAd(AdRequest request) {
        // The request is ignored here and nothing is checked, while the SDK throws
        // IllegalStateException when the size or ad unit ID is unset.
        request(getAdSize().getWidth(), getAdSize().getHeight());
    }

    @Override
    protected void onFilled() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void onNoFill() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }
}
