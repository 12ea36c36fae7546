// Stand-in for the Google Mobile Ads SDK's LoadAdError.
package com.google.android.gms.ads;

/** Why a load failed. */
public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The answer of an ad server that has no ad (or can't be reached). */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
