// Stand-in for the Google Mobile Ads SDK's InitializationStatus.
package com.google.android.gms.ads.initialization;

/** The stand-in has no mediation adapters to report on. */
public final class InitializationStatus {
}
