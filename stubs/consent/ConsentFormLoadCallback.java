// Stand-in for the User Messaging Platform's OnConsentFormLoadSuccessListener.
package consent;

public interface ConsentFormLoadCallback {
    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
