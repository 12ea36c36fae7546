/*
 * One callback class serves two activities, and the constructor used decides the branch. The Intro
 * constructor leaves activity and context null, and the SmartCompass constructor leaves intro
 * null. Because it is constructed enabled, it takes every back press while it is attached.
 */
package kr.teltevex.compass;

import android.app.AlertDialog;
import android.content.Context;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Back on SmartCompass closes an open drawer, then asks for a rating while "smartcomment" is true,
 * and otherwise finishes. Back on Intro cancels the pending launch and finishes.
 */
final class BackPressCallback extends OnBackPressedCallback {
    final SmartCompass activity;
    final Context context;
    final Intro intro;

    public BackPressCallback(SmartCompass activity, Context context) {
        super(true);
        this.activity = activity;
        this.context = context;
        this.intro = null;
    }

    public BackPressCallback(Intro intro) {
        super(true);
        this.activity = null;
        this.context = null;
        this.intro = intro;
    }

    @Override
    public final void handleOnBackPressed() {
        if (intro != null) {
            // Removing the pending launch first keeps the main screen from opening after Intro has
            // finished.
            intro.splashHandler.removeCallbacks(intro.launchMainTask);
            intro.finish();
            return;
        }

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (activity.prefs.getBoolean("smartcomment", true)) {
            AlertDialog.Builder rateDlg = new AlertDialog.Builder(context);
            rateDlg.setTitle(R.string.rate_title);
            rateDlg.setMessage(R.string.rate_msg);
            // The two RateAppClickListener constructors are picked by argument order, which gives
            // the two buttons different actions over the same editor.
            rateDlg.setPositiveButton(R.string.rate_now, new RateAppClickListener(context, activity.prefsEditor));
            rateDlg.setNegativeButton(R.string.rate_later, new RateAppClickListener(activity.prefsEditor, context));
            rateDlg.show();
        } else {
            activity.finish();
        }
    }
}
