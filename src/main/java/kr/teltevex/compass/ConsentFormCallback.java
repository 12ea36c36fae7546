package kr.teltevex.compass;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

final class ConsentFormCallback implements ConsentForm.OnConsentFormDismissedListener {
    final AdCallbacks parent;

    ConsentFormCallback(AdCallbacks adCallbacks) {
        this.parent = adCallbacks;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // The status read here is discarded. The form is loaded again, and it is shown only while
        // consent is still required.
        ((ConsentManager) this.parent.owner).consentInformation.getConsentStatus();
        ConsentManager.loadAndShowForm((ConsentManager) this.parent.owner);
    }
}
