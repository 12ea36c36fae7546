// Stand-in for the User Messaging Platform's consent form loader.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

import consent.ConsentForm;
import consent.ConsentFormError;
import consent.ConsentFormListener;
import consent.ConsentFormLoadCallback;
import stubs.consent.ConsentService;

public final class ConsentFormLoader {
    ConsentFormLoader() {
    }

    /** Loads the form on the main looper: success when one is available, failure otherwise. */
    public void zzb(ConsentFormLoadCallback success, ConsentFormListener failure) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (ConsentService.isFormAvailable()) {
            handler.post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
        } else {
            handler.post(() -> failure.onConsentFormLoadFailure(
                    new ConsentFormError(ConsentFormError.INVALID_OPERATION, "No consent form is available.")));
        }
    }
}
