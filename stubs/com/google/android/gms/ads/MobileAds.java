// Stand-in for the Google Mobile Ads SDK's MobileAds.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Start-up and the ads' sound volume. */
public final class MobileAds {
    private static float appVolume = 1f;

    private MobileAds() {
    }

    /** No mediation adapters here, so initialization completes with no adapters on the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static float getAppVolume() {
        return appVolume;
    }
}
