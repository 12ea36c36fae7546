// Stand-in for the User Messaging Platform's entry point (internal name).
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/** Gives the consent information and the form loader. */
public final class zza {
    private zza() {
    }

    public static zza zza(Context context) {
        return new zza();
    }

    /** The consent information. */
    public zzj zzb() {
        return new zzj();
    }

    /** The consent form loader. */
    public ConsentFormLoader zzc() {
        return new ConsentFormLoader();
    }
}
