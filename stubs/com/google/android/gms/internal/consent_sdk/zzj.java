// Stand-in for the User Messaging Platform's ConsentInformation (internal name).
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentInfoCallback;
import consent.ConsentInfoUpdateCallback;
import consent.ConsentRequestParameters;
import stubs.consent.ConsentService;

public final class zzj {
    zzj() {
    }

    /** 1 not required, 2 required, 3 obtained (see ConsentService). */
    public int getConsentStatus() {
        return ConsentService.getStatus();
    }

    public boolean isConsentFormAvailable() {
        return ConsentService.isFormAvailable();
    }

    /** The update succeeds; the success callback comes on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            ConsentInfoUpdateCallback success, ConsentInfoCallback failure) {
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }
}
