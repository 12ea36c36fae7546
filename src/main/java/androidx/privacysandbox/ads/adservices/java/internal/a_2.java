package androidx.privacysandbox.ads.adservices.java.internal;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kr.teltevex.compass.PhotoList;

/** PhotoList's pick result: stores the picked image's Uri under PhotoList.galleryFolder; a cancelled pick (null) just finishes. */
public final class a_2 implements ActivityResultCallback<Uri> {
    public final PhotoList activity;
    public final SharedPreferences.Editor editor;

    public a_2(PhotoList activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri != null) {
            this.editor.putString(PhotoList.galleryFolder, uri.toString());
            this.editor.apply();
        }
        this.activity.finish();
    }
}
