// Stand-in for the User Messaging Platform's OnConsentInfoUpdateSuccessListener.
package consent;

public interface ConsentInfoUpdateCallback {
    void onConsentInfoUpdateSuccess();
}
