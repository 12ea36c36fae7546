// Stand-in for the User Messaging Platform's FormError.
package consent;

/** An error code and a message. */
public final class ConsentFormError {
    public static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    public ConsentFormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
