/*
 * One shared instance marks the absence of a result; its text form is fixed.
 */
package app.util;

public final class Void {
    public static final Void instance = new Void();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
