package kr.teltevex.compass;

final class ConsentFormCallback implements consent.ConsentFormDismissCallback {
    final AdCallbacks parent;

    ConsentFormCallback(AdCallbacks adCallbacks) {
        this.parent = adCallbacks;
    }

    @Override
    public final void onConsentFormDismissed() {
        // The status read here is discarded. The form is loaded again, and it is shown only while
        // the status is still 2.
        Object obj = this.parent.owner;
        ((ConsentManager) obj).consentInformation.getConsentStatus();
        Object obj2 = this.parent.owner;
        ConsentManager.loadAndShowForm((ConsentManager) obj2);
    }
}
