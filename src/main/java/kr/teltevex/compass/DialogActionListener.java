/*
 * Handles a dialog button press, with action choosing one of six responses. These are: launch
 * another app and close this screen after a delay, open a calibration video, set one of two stored
 * flags to false, set a flag to false and open the settings screen, or start uninstalling this app
 * and end the process. The flags are written with apply, so they reach disk asynchronously.
 */
package kr.teltevex.compass;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    final Context context;

    public DialogActionListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                try {
                    // Targets a launcher activity of another package by explicit component; a
                    // DelayedActionRunnable then finishes this context after 4 s.
                    ComponentName componentName = new ComponentName("kr.aboy.compass",
                            "kr.aboy.compass.IntroCheck");
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setComponent(componentName);
                    context.startActivity(launchIntent);
                    // Reached only when startActivity succeeds; an ActivityNotFoundException skips
                    // the delayed finish and leaves this screen open.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new DelayedActionRunnable(this, 1),
                            4000L
                    );
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                AdUtils.openYoutube(this.context,
                        this.context.getString(R.string.my_youtube_calibrate),
                        "calibrate");
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; the exception is only logged.
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("visitcompass", false);
                editor.apply();
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                sp = PreferenceManager.getDefaultSharedPreferences(context);
                editor = sp.edit();
                // Actions 3 and 4 write the same flag; action 4 also opens PrefActivity after
                // dismissing.
                editor.putBoolean("agreecompass", false);
                editor.apply();
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                sp = PreferenceManager.getDefaultSharedPreferences(context);
                editor = sp.edit();
                editor.putBoolean("agreecompass", false);
                editor.apply();
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                context.startActivity(new Intent(context, PrefActivity.class));
                break;
            default:
                String pkg = context.getPackageName();
                // Uninstall request for this app's own package, built as a package: URI.
                Uri uninstallUri = Uri.fromParts("package", pkg, null);
                context.startActivity(
                        new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uninstallUri));
                // Ends the process right after handing off the uninstall intent, so the break
                // below is never reached.
                java.lang.System.exit(0);
                break;
        }
    }
}
