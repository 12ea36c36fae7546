// Stand-in for the ad servers of AdMob and AdFit.
package stubs.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;

/** Unreachable here, so every load answers "no fill" unless a test switches fill on. */
public final class AdNetwork {
    /** The error code of a load that got no ad. */
    public static final int NO_FILL = 3;

    private static boolean fill;

    private AdNetwork() {
    }

    /** For tests only: true makes the following ad loads fill, false (the default) answers no fill. */
    public static void setFill(boolean fill) {
        AdNetwork.fill = fill;
    }

    /** Answers a load on the main looper, by the switch as it stands when the load is made. */
    public static void answer(Runnable filled, Runnable noFill) {
        new Handler(Looper.getMainLooper()).post(fill ? filled : noFill);
    }

    /** Shows a full-screen ad on the main looper: shown, watched to its end (whileShown, may be null), closed. */
    public static void showFullScreen(FullScreenContentCallback callback, Runnable whileShown) {
        // Showing, the whileShown step and dismissal all run in one main-looper task, so the ad
        // closes before any other posted work runs, whereas a real full-screen ad stays up until
        // the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (whileShown != null) {
                whileShown.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
