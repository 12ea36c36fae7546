// Stand-in for Google Play services' location Priority.
package com.google.android.gms.location;

/**
 * The SDK also has balanced, low-power and passive priorities.
 */
public final class Priority {
    /** High accuracy. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
