/*
 * Handles both the consent-form callbacks and the banner-ad callbacks in one class. It casts owner
 * to ConsentManager for the consent ones and to SmartCompass for the ad ones, so each instance
 * must be built with the owner that matches the callbacks it is registered for. The consent chain
 * runs from requestConsentUpdate to onConsentInfoUpdateSuccess, then loadAndShowForm, then
 * onConsentFormLoadSuccess, which shows the form. Both failure callbacks are empty, so a failure
 * ends the chain quietly.
 */
package kr.teltevex.compass;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.kakao.adfit.ads.AdListener;

final class AdCallbacks implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
        UserMessagingPlatform.OnConsentFormLoadSuccessListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener,
        UserMessagingPlatform.OnConsentFormLoadFailureListener,
        AdListener {
    /**
     * Either a ConsentManager or a SmartCompass; the wrong type fails with ClassCastException at
     * the first cast.
     */
    final Object owner;

    public AdCallbacks(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError error) {
    }

    @Override
    public final void onAdClicked() {
        SmartCompass.postSkipIntroReset((SmartCompass) this.owner);
        Intro.skipIntro = true;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        ConsentManager consentManager = (ConsentManager) this.owner;
        // Dismissing the form loads it again, so this check is what ends the show and dismiss loop
        // once consent is no longer required.
        if (consentManager.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            ConsentFormCallback consentFormCallback = new ConsentFormCallback(this);
            consentForm.show(consentManager.activity, consentFormCallback);
        }
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError error) {
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ConsentManager consentManager = (ConsentManager) this.owner;
        if (consentManager.consentInformation.isConsentFormAvailable()) {
            ConsentManager.loadAndShowForm(consentManager);
        }
    }

    @Override
    public final void onAdFailed(int errorCode) {
        SmartCompass mainActivity = (SmartCompass) this.owner;
        // Hides the ad area when no ad arrived, then loads a rewarded ad and refreshes whichever
        // view is active.
        LinearLayout adContainer = mainActivity.findViewById(R.id.layout_adam);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        SmartCompass.loadRewardedAd(mainActivity);
        int compassMode = SmartCompass.compassMode;
        // modes 4 and 5 are shown on the map view
        if (compassMode != 4 && compassMode != 5) {
            if (SmartCompass.compassView != null) {
                SmartCompass.compassView.updateBottomBar();
            }
        } else if (mainActivity.mapView != null) {
            mainActivity.mapView.refreshInset();
        }
    }

    @Override
    public final void onAdLoaded() {
    }
}
