// Stand-in for the User Messaging Platform's entry point.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.consent.ConsentService;

/** Gives the consent information and loads the consent form. */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /** Loads the form on the main looper: success when one is available, failure otherwise. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        // The answer rests only on ConsentService's flag at call time, with no network request,
        // unlike the real load, which fetches the form from the server.
        Handler handler = new Handler(Looper.getMainLooper());
        if (ConsentService.isFormAvailable()) {
            handler.post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
        } else {
            handler.post(() -> failure.onConsentFormLoadFailure(
                    new FormError(FormError.ErrorCode.INVALID_OPERATION, "No consent form is available.")));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
