/*
 * Runs one of four deferred jobs posted to a Handler, chosen by action, with owner cast to the
 * type that job needs. Action 0 polls a DialogAdFree for a ready rewarded ad, 1 finishes a
 * DialogActionListener's activity, 2 moves an Intro on to the main screen, and any other value
 * redraws a SmartCompassCallback's map view.
 */
package kr.teltevex.compass;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

final class DelayedActionRunnable implements Runnable {
    public final int action;
    final Object owner;

    public DelayedActionRunnable(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                try {
                    DialogAdFree dialog = (DialogAdFree) owner;
                    // Once an ad is ready, the removeAdsView text is recoloured and the handler
                    // cleared, which stops the polling.
                    if (SmartCompass.isRewardedReady()) {
                        dialog.removeAdsView.setTextColor(dialog.getResources().getColor(R.color.md_grey_850));
                        if (dialog.delayHandler != null) {
                            DialogAdFree.clearDelayHandler(dialog);
                        }
                    } else if (++dialog.retryCount < 20) {
                        // check again every 500 ms, at most 20 times
                        dialog.delayHandler.postDelayed(dialog.adsCheckTask, 500L);
                    } else {
                        // If retryCount starts at 0, the 20th run that finds no ad lands here and
                        // shows the empty-ads message instead of posting again.
                        View contentView = dialog.findViewById(android.R.id.content);
                        String emptyMsg = dialog.getString(R.string.ads_empty);
                        AdUtils.showMessage(contentView, emptyMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Posted by DialogActionListener 4 s after it launches another app; that listener's
            // context must be an AppCompatActivity.
            case 1:
                ((AppCompatActivity) ((DialogActionListener) owner).context).finish();
                return;
            case 2: {
                Intro intro = (Intro) owner;
                // paused skips the launch if the intro was left before the delay ran out.
                if (!intro.paused) {
                    Intro.launchMain(intro);
                    Intro.closeIntro(intro);
                    intro.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return;
            }
            default:
                ((SmartCompassCallback) owner).activity.mapView.redraw();
                return;
        }
    }
}
