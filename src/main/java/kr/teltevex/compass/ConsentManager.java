/*
 * Starts the consent flow. requestConsentUpdate asks the User Messaging Platform for fresh status,
 * and its callbacks lead to loadAndShowForm, which loads the form for AdCallbacks to show while
 * consent is required. AdCallbacks and ConsentFormCallback read the activity and
 * consentInformation fields while the flow runs.
 */
package kr.teltevex.compass;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentManager {
    final Activity activity;
    final ConsentInformation consentInformation;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * Static and taking the manager, so the callback classes can start a form load; it runs after
     * a status update and again on each form dismissal.
     */
    static void loadAndShowForm(ConsentManager consentManager) {
        AdCallbacks onConsentFormLoadSuccessListener = new AdCallbacks(consentManager);
        AdCallbacks onConsentFormLoadFailureListener = new AdCallbacks(consentManager);
        UserMessagingPlatform.loadConsentForm(consentManager.activity, onConsentFormLoadSuccessListener, onConsentFormLoadFailureListener);
    }

    public final void requestConsentUpdate() {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        // Requests are marked as not for users under the age of consent.
        builder.setTagForUnderAgeOfConsent(false);
        ConsentRequestParameters params = builder.build();
        AdCallbacks onConsentInfoUpdateSuccessListener = new AdCallbacks(this);
        AdCallbacks onConsentInfoUpdateFailureListener = new AdCallbacks(this);
        this.consentInformation.requestConsentInfoUpdate(this.activity, params, onConsentInfoUpdateSuccessListener, onConsentInfoUpdateFailureListener);
    }
}
