// Stand-in for the User Messaging Platform's ConsentForm.
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import stubs.consent.ConsentService;

public final class ConsentForm {
    /** The user gives consent and closes the form; the dismissal comes on the main looper. */
    public void show(Activity activity, ConsentFormDismissCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentService.consentGiven();
            callback.onConsentFormDismissed();
        });
    }
}
