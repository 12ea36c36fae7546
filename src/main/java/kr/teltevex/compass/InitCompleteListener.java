/*
 * Receives the ad SDK's initialization-complete callback and takes no action on the status it
 * reports.
 */
package kr.teltevex.compass;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

final class InitCompleteListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        // Ad SDK 초기화 과정 콜백
    }
}
