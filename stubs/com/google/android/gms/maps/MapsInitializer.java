// Stand-in for the Google Maps SDK's MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * initialize returns nothing here, while the SDK's version returns a status code.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** The stand-in draws no tiles and has no renderer to load, so there is nothing to set up. */
    public static void initialize(Context context) {
    }
}
