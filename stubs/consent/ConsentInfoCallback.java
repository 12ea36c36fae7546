// Stand-in for the User Messaging Platform's OnConsentInfoUpdateFailureListener.
package consent;

public interface ConsentInfoCallback {
    void onConsentInfoUpdateFailure(ConsentFormError error);
}
