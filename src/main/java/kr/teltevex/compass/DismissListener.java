/*
 * Dismisses the dialog on click; action is stored, but each of its branches does the same thing.
 */
package kr.teltevex.compass;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Read only by the switch below.
     */
    public final int action;

    public DismissListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // An IllegalArgumentException from dismiss, raised when the dialog's window is
                // already detached, is logged rather than rethrown, here and in each branch below.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            case 2:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                return;
            default:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
        }
    }
}
