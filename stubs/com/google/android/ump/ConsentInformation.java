// Stand-in for the User Messaging Platform's ConsentInformation.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stubs.consent.ConsentService;

public final class ConsentInformation {
    ConsentInformation() {
    }

    /** What ConsentService reports. */
    public int getConsentStatus() {
        return ConsentService.getStatus();
    }

    public boolean isConsentFormAvailable() {
        return ConsentService.isFormAvailable();
    }

    /** The update succeeds; the success callback comes on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // The activity and parameters are ignored and failure is never called, unlike the real
        // update, which asks the consent server and can fail.
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
