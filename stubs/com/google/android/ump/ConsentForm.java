// Stand-in for the User Messaging Platform's ConsentForm.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stubs.consent.ConsentService;

public final class ConsentForm {
    ConsentForm() {
    }

    /** The user gives consent and closes the form; the dismissal comes on the main looper. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // No form appears, and consent is recorded as obtained without any user choice, unlike the
        // real form, which waits for the user's answer.
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentService.consentGiven();
            listener.onConsentFormDismissed(null);
        });
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
