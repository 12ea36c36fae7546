// Stand-in for the User Messaging Platform's ConsentRequestParameters.Builder.
package consent;

public final class ConsentRequestBuilder {
    private boolean tagForUnderAgeOfConsent;

    /** The defaults: the user is not tagged as under the age of consent. */
    public ConsentRequestBuilder applyDefaults() {
        tagForUnderAgeOfConsent = false;
        return this;
    }

    public ConsentRequestParameters build() {
        return new ConsentRequestParameters(tagForUnderAgeOfConsent);
    }
}
