/*
 * Runnable for a thread without its own Looper, which blocks that thread while a wait dialog is
 * up. It prepares a Looper, shows an indeterminate, cancelable ProgressDialog on context, stores
 * it in dialogs[0] and loops until the dialog is dismissed. If the activity is finishing it stores
 * null and returns at once. context must be an AppCompatActivity, or the cast throws
 * ClassCastException.
 */
package app.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import kr.teltevex.compass.R;

final class WaitDialogRunnable implements Runnable {

    final Context context;
    final ProgressDialog[] dialogs;

    /**
     * Both switch branches run the same steps, so the value does not change behavior.
     */
    public final int mode;


    public WaitDialogRunnable(Context context, ProgressDialog[] dialogs, int mode) {
        this.mode = mode;
        this.context = context;
        this.dialogs = dialogs;
    }


    @Override
    public final void run() {

        switch (mode) {
            case 0:

                // The dialog needs a Looper on this thread. loop() blocks until that looper quits:
                // when the dialog is dismissed, or at once when no dialog is shown.
                Looper.prepare();
                if (!((AppCompatActivity) context).isFinishing()) {
                    // Empty title, indeterminate and cancelable: back or an outside touch also
                    // dismisses it, and that quits the loop.
                    dialogs[0] = ProgressDialog.show(context, "", context.getString(R.string.waiting), true, true);
                    dialogs[0].setOnDismissListener(dialog -> Looper.myLooper().quit());
                } else {
                    // Null tells readers of slot 0, such as SaveResultHandler's null check, that
                    // no dialog exists.
                    dialogs[0] = null;
                    Looper.myLooper().quit();
                }
                Looper.loop();
                break;

            default:

                // Same sequence as case 0: prepare, show or skip, then block in loop().
                Looper.prepare();
                if (!((AppCompatActivity) context).isFinishing()) {
                    dialogs[0] = ProgressDialog.show(context, "", context.getString(R.string.waiting), true, true);
                    dialogs[0].setOnDismissListener(dialog -> Looper.myLooper().quit());
                } else {
                    dialogs[0] = null;
                    Looper.myLooper().quit();
                }
                Looper.loop();
                break;
        }

    }

}
