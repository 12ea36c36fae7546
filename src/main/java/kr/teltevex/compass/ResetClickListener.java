/*
 * Confirms a settings reset from PrefActivity's dialog. The constructor keeps the preferences
 * editor, and the OK tap clears every key through it and then closes the screen.
 */
package kr.teltevex.compass;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** The reset's OK: clears the settings and closes the screen, so SmartCompass runs on the defaults. */
final class ResetClickListener implements DialogInterface.OnClickListener {
    final PrefActivity activity;
    final SharedPreferences.Editor editor;

    ResetClickListener(PrefActivity activity, SharedPreferences prefs, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // clear marks all keys for removal, and apply commits that in memory at once and writes to
        // disk in the background, so the finish below does not wait on storage.
        this.editor.clear();
        this.editor.apply();
        this.activity.finish();
    }
}
