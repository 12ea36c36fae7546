package kr.teltevex.compass;

import android.view.View;
import android.widget.LinearLayout;

import com.kakao.adfit.ads.AdListener;

/**
 * One class serves both the consent callbacks and the ad listener. owner must be a ConsentManager
 * for the consent methods and a SmartCompass for the ad methods. Any other owner fails with
 * ClassCastException.
 */
final class AdCallbacks implements consent.ConsentInfoUpdateCallback,
        consent.ConsentFormLoadCallback,
        consent.ConsentInfoCallback,
        consent.ConsentFormListener,
        AdListener {
    final Object owner;

    public AdCallbacks(Object obj) {
        this.owner = obj;
    }

    @Override
    public final void onConsentFormLoadFailure(consent.ConsentFormError error) {
    }

    @Override
    public final void onAdClicked() {
        Object obj = this.owner;
        SmartCompass activity = (SmartCompass) obj;
        SmartCompass.postDelayedRestart(activity);
        Intro.skipIntro = true;
    }

    @Override
    public final void onConsentFormLoadSuccess(consent.ConsentForm consentForm) {
        Object obj = this.owner;
        ConsentManager consentUpdateRequest = (ConsentManager) obj;
        // 2: consent is required
        if (consentUpdateRequest.consentInformation.getConsentStatus() == 2) {
            ConsentFormCallback consentFormCallback = new ConsentFormCallback((AdCallbacks) this);
            consentForm.show(consentUpdateRequest.activity, consentFormCallback);
        }
    }

    @Override
    public final void onConsentInfoUpdateFailure(consent.ConsentFormError error) {
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        Object obj = this.owner;
        ConsentManager consentUpdateRequest = (ConsentManager) obj;
        if (consentUpdateRequest.consentInformation.isConsentFormAvailable()) {
            ConsentManager.loadAndShowForm(consentUpdateRequest);
        }
    }

    @Override
    public final void onAdFailed(int errorCode) {
        Object obj = this.owner;
        SmartCompass mainActivity = (SmartCompass) obj;
        // The ad container may be absent from the current layout, hence the null check.
        LinearLayout adContainer = (LinearLayout) mainActivity.findViewById(R.id.layout_adam);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        // After a failed banner, a rewarded ad is requested. The bottom area of whichever view is
        // active is then redrawn without the hidden banner.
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
