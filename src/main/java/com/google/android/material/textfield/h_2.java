package com.google.android.material.textfield;

import androidx.core.splashscreen.SplashScreen;

/** Intro's splash condition: the system splash is never kept on screen, as Intro shows its own layout. */
public final class h_2 implements SplashScreen.KeepOnScreenCondition {
    public final int id;

    public h_2(int id) {
        this.id = id;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
