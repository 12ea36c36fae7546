// Stand-in for the consent service behind the User Messaging Platform.
package stubs.consent;

import com.google.android.ump.ConsentInformation.ConsentStatus;

/**
 * What a consent info update reports. By default the update succeeds, consent is not required
 * and no form is available.
 */
public final class ConsentService {
    private static int status = ConsentStatus.NOT_REQUIRED;
    private static boolean formAvailable;

    private ConsentService() {
    }

    /** For tests only: the consent status and form availability the service reports from now on. */
    public static void set(int status, boolean formAvailable) {
        ConsentService.status = status;
        ConsentService.formAvailable = formAvailable;
    }

    public static int getStatus() {
        return status;
    }

    public static boolean isFormAvailable() {
        return formAvailable;
    }

    /** The user answered the form: consent is obtained. */
    public static void consentGiven() {
        status = ConsentStatus.OBTAINED;
    }
}
