/*
 * Contract for anything that exposes one stored value through getValue.
 */
package app.util;

public interface ValueHolder {
    Object getValue();
}
