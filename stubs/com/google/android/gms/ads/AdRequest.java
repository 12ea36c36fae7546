// Stand-in for the Google Mobile Ads SDK's AdRequest.
package com.google.android.gms.ads;

/** A request carries no targeting here. */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = stubs.ads.AdNetwork.NO_FILL;

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * The SDK's Builder also takes keywords and extras; this one takes nothing.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
