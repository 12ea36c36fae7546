// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback.
package com.google.android.gms.ads;

/** Full-screen ad events, each ignored unless overridden. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
