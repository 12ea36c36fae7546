// Stand-in for a banner ad view (AdMob's AdView, AdFit's BannerAdView).
package stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A filled banner shows a plain placeholder, a coloured box with the word "Ad". */
public abstract class StandInBanner extends FrameLayout {
    private boolean paused;
    private boolean destroyed;
    private Runnable held;

    protected StandInBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads a banner of the given size in dp; the answer is held while paused and dropped once destroyed. */
    protected final void request(int widthDp, int heightDp) {
        // No request leaves the device: AdNetwork's switch alone decides fill, and a fill shows
        // the placeholder instead of a creative served by the network.
        AdNetwork.answer(() -> deliver(() -> {
            showPlaceholder(widthDp, heightDp);
            onFilled();
        }), () -> deliver(this::onNoFill));
    }

    private void deliver(Runnable answer) {
        if (destroyed) {
            return;
        }
        if (paused) {
            held = answer;
        } else {
            answer.run();
        }
    }

    private void showPlaceholder(int widthDp, int heightDp) {
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFD54F);
        removeAllViews();
        addView(ad, new LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density), Gravity.CENTER));
    }

    protected abstract void onFilled();

    protected abstract void onNoFill();

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        Runnable answer = held;
        held = null;
        if (answer != null) {
            deliver(answer);
        }
    }

    public void destroy() {
        destroyed = true;
        held = null;
        removeAllViews();
    }
}
