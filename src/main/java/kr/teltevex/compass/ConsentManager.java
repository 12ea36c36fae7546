package kr.teltevex.compass;

import android.app.Activity;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

/**
 * Drives the consent flow. requestConsentUpdate fetches the status, a form is loaded when one is
 * available, and it is shown while consent is required. It is reloaded after each dismissal.
 */
public final class ConsentManager {
    final Activity activity;
    final zzj consentInformation;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = zza.zza(activity).zzb();
    }

    static void loadAndShowForm(ConsentManager consentUpdateRequest) {
        // A separate AdCallbacks is created for each callback role; each one only reads the owner.
        AdCallbacks onConsentFormLoadSuccessListener = new AdCallbacks((ConsentManager) consentUpdateRequest);
        AdCallbacks onConsentFormLoadFailureListener = new AdCallbacks((ConsentManager) consentUpdateRequest);
        zza.zza(consentUpdateRequest.activity).zzc().zzb(onConsentFormLoadSuccessListener, onConsentFormLoadFailureListener);
    }

    public final void requestConsentUpdate() {
        consent.ConsentRequestBuilder builder = new consent.ConsentRequestBuilder();
        builder.applyDefaults();
        consent.ConsentRequestParameters params = builder.build();
        AdCallbacks onConsentInfoUpdateSuccessListener = new AdCallbacks(this);
        AdCallbacks onConsentInfoUpdateFailureListener = new AdCallbacks(this);
        zzj info = this.consentInformation;
        Activity act = this.activity;
        info.requestConsentInfoUpdate(act, params, onConsentInfoUpdateSuccessListener, onConsentInfoUpdateFailureListener);
    }
}
