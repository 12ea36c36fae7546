/*
 * Dismisses the dialog only when action is 0; for any other action value the click has no effect
 * here.
 */
package kr.teltevex.compass;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissOnClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }
}
