/*
 * Reads the exception out of a Failure value; any other value, including null, yields null.
 */
package app.util;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Throwable exceptionOf(Object value) {
        if (value instanceof Failure) {
            return ((Failure) value).exception;
        } else {
            return null;
        }
    }
}
