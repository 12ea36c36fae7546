// Stand-in for Google Play services' location Priority (internal name).
package com.google.android.gms.location;

public final class l_2 {
    /** High accuracy. */
    public static final int a = 100;

    private l_2() {
    }
}
