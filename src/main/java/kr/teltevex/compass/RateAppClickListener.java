/*
 * Handles the two buttons of a rate-the-app dialog: action 0 opens this app's store page and
 * action 1 closes the current activity. Both set the smartcomment preference to false through the
 * editor passed in. Which constructor is called sets action, and the two differ only in argument
 * order.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

final class RateAppClickListener implements DialogInterface.OnClickListener {
    public final int action;
    final Context context;
    final SharedPreferences.Editor editor;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                String pkgName = context.getPackageName();

                // 구글 플레이로 연결
                try {
                    // The market: scheme needs a store app; without one the code falls back to the
                    // store's web page, and a second failure is only logged.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkgName)));
                } catch (ActivityNotFoundException e) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + pkgName)));
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
                editor.putBoolean("smartcomment", false);
                editor.apply();
                return;
            }
            default: {
                editor.putBoolean("smartcomment", false);
                editor.apply();
                // The context must be an AppCompatActivity, or this cast throws.
                AppCompatActivity parentActivity = (AppCompatActivity) context;
                parentActivity.finish();
                return;
            }
        }
    }

    /**
     * Context first gives action 0, so new RateAppClickListener(ctx, editor) opens the store.
     */
    public RateAppClickListener(Context context, SharedPreferences.Editor editor) {
        this.action = 0;
        this.context = context;
        this.editor = editor;
    }

    /**
     * Editor first gives action 1, the close path.
     */
    public RateAppClickListener(SharedPreferences.Editor editor, Context context) {
        this.action = 1;
        this.editor = editor;
        this.context = context;
    }
}
