/*
 * Supplies the keep-on-screen condition that the androidx SplashScreen checks before it removes
 * the splash.
 */
package kr.teltevex.compass;

import androidx.core.splashscreen.SplashScreen;

/** Intro's splash condition: the system splash is never kept on screen, as Intro shows its own layout. */
public final class SplashKeepCondition implements SplashScreen.KeepOnScreenCondition {
    public final int id;

    public SplashKeepCondition(int id) {
        this.id = id;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return false;
    }
}
