/*
 * Wraps a Throwable in a final field so that a failed result can be serialized and passed on.
 */
package app.util;

import java.io.Serializable;

/**
 * A failed result: holds the exception that Result.exceptionOf returns.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
