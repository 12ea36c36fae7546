// Stand-in for Kakao AdFit's AdListener.
package com.kakao.adfit.ads;

/** Banner events. */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
