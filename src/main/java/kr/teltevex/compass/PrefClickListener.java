/*
 * Dispatches taps on PrefActivity's preferences. The constructor's which value picks the branch,
 * so one class serves several entries. Every branch only starts a dialog or an activity on that
 * activity, and the click is always reported as handled.
 */
package kr.teltevex.compass;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.webkit.WebView;

import kr.teltevex.compass.gallery.GalleryFolder;

/**
 * which: 0 shows the terms of use, 1 opens the background picker, 2 asks to reset the settings.
 */
@SuppressWarnings("deprecation")
final class PrefClickListener implements Preference.OnPreferenceClickListener {
    final PrefActivity activity;
    final int which;

    PrefClickListener(PrefActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Any which other than 0 or 1, negatives included, reaches the default branch.
        switch (this.which) {
            case 0:
                WebView webView = new WebView(this.activity);
                webView.setWebViewClient(new NoNavWebViewClient());
                webView.loadUrl(this.activity.getString(R.string.termsofuse_url));
                // The dialog reuses the tapped preference's title, and OK has no listener, so it
                // only dismisses the dialog.
                new AlertDialog.Builder(this.activity).setTitle(preference.getTitle()).setView(webView)
                        .setPositiveButton(R.string.ok, null).show();
                break;
            case 1:
                // From API 30 the photo picker needs no storage permission.
                Intent intent = new Intent(this.activity,
                        Build.VERSION.SDK_INT >= 30 ? PhotoList.class : GalleryFolder.class);
                // Both picker activities get the same extra, so either one reads it under this
                // single key.
                intent.putExtra("Gallery Folder", "compassbackurl");
                this.activity.startActivity(intent);
                break;
            default:
                // showDialog leaves building dialog 0 to the activity's own onCreateDialog.
                this.activity.showDialog(0);
                break;
        }
        // True tells the preference framework that the click is consumed.
        return true;
    }
}
