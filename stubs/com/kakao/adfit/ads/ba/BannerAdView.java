// Stand-in for Kakao AdFit's BannerAdView.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.util.AttributeSet;

import com.kakao.adfit.ads.AdListener;

import stubs.ads.AdNetwork;
import stubs.ads.StandInBanner;

public final class BannerAdView extends StandInBanner {
    private int widthDp = 320;
    private int heightDp = 50;
    private AdListener adListener;

    public BannerAdView(Context context) {
        this(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The size as "WIDTHxHEIGHT" in dp, e.g. "320x50". */
    public void setAdUnitSize(String size) {
        String[] parts = size.split("x");
        widthDp = Integer.parseInt(parts[0].trim());
        heightDp = Integer.parseInt(parts[1].trim());
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        request(widthDp, heightDp);
    }

    /**
     * Only onAdLoaded and onAdFailed are ever sent; the placeholder takes no clicks, so
     * onAdClicked never fires, unlike a real AdFit banner.
     */
    @Override
    protected void onFilled() {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    @Override
    protected void onNoFill() {
        if (adListener != null) {
            adListener.onAdFailed(AdNetwork.NO_FILL);
        }
    }
}
