/*
 * Receives the picker's result on behalf of PhotoList.
 */
package kr.teltevex.compass;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

/** PhotoList's pick result: stores the picked image's Uri under PhotoList.galleryFolder; a cancelled pick (null) just finishes. */
public final class PhotoPickCallback implements ActivityResultCallback<Uri> {
    public final PhotoList activity;
    public final SharedPreferences.Editor editor;

    public PhotoPickCallback(PhotoList activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri != null) {
            this.editor.putString(PhotoList.galleryFolder, uri.toString());
            // apply stores the value in the background; the Uri is kept as its string form.
            this.editor.apply();
        }
        // Finishing in both cases closes PhotoList after any pick, including a cancelled one.
        this.activity.finish();
    }
}
