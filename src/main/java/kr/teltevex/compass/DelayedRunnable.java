/*
 * A Runnable whose action number picks one of two jobs, so one class can be posted for both.
 */
package kr.teltevex.compass;

import android.content.Context;
import android.content.Intent;

/**
 * action 0 starts SmartCompass anew after exitApp. 1 clears Intro.skipIntro and stamps
 * "app_start_time", so the return from an ad does not replay the intro.
 */
final class DelayedRunnable implements Runnable {
    public final int action;
    final SmartCompass activity;

    public DelayedRunnable(SmartCompass activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every action other than 0 takes the default branch.
        switch (this.action) {
            case 0: {
                // The finished activity can no longer start anything, so the application does.
                Context appContext = activity.getApplicationContext();
                Intent intent = new Intent(appContext, SmartCompass.class);
                // Starting an activity from a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                return;
            }
            default:
                Intro.skipIntro = false;
                activity.prefsEditor.putLong("app_start_time", System.currentTimeMillis());
                // apply writes in the background, so the stamp need not be on disk when run
                // returns.
                activity.prefsEditor.apply();
        }
    }
}
