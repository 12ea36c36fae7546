/*
 * Opens a system settings screen on click: action 1 shows this app's details page, action 2 the
 * Wi-Fi settings, and any other value does nothing. A missing settings activity or a refused start
 * is logged instead of crashing.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    final int action;
    final Context context;

    /**
     * Takes action before context, the reverse of the order in DialogActionListener and
     * DelayedActionRunnable.
     */
    LinkClickListener(int action, Context context) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (action == 1) {
                Uri pkgUri = Uri.parse("package:" + context.getPackageName());
                Intent appDetails = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkgUri);
                context.startActivity(appDetails);
            } else if (action == 2) {
                Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(wifiSettings);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
    }
}
