/*
 * A single click listener class used for two views, with the action given at construction choosing
 * the behaviour; it acts only on the Activity passed in.
 */
package kr.teltevex.compass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * action 0 finishes the activity (toolbar back), and 1 opens the ad-free dialog (a tap on the
 * bottom bar's placeholder).
 */
final class ToolbarNavigationClickListener implements View.OnClickListener {
    public final int action;
    final Activity activity;

    public ToolbarNavigationClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Every action other than 0 takes the default branch and starts DialogAdFree.
        switch (this.action) {
            case 0:
                activity.finish();
                // Returning here keeps case 0 from falling through into the default branch.
                return;
            default:
                activity.startActivity(new Intent(activity, DialogAdFree.class));
        }
    }
}
