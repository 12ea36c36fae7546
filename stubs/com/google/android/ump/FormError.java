// Stand-in for the User Messaging Platform's FormError.
package com.google.android.ump;

/** An error code and a message. */
public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public interface ErrorCode {
        int INVALID_OPERATION = 3;
    }
}
