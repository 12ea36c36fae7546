/*
 * Click listener for the expiry dialog that opens the store listing of the running package, so the
 * link follows the package name at run time.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The expiry notice's OK: opens the app's store page to update.
 */
final class ExpireListener implements DialogInterface.OnClickListener {
    final SmartCompass activity;

    public ExpireListener(SmartCompass activity, int action) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String pkgName = activity.getPackageName();
        try {
            // The store app's scheme comes first; without a handler the web listing opens, and if
            // neither can open, the failure is only logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkgName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    }
}
