// Stand-in for the User Messaging Platform's OnConsentFormLoadFailureListener.
package consent;

public interface ConsentFormListener {
    void onConsentFormLoadFailure(ConsentFormError error);
}
