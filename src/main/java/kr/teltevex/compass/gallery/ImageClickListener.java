/*
 * Saves the image picked in GalleryList to the default SharedPreferences and ends the gallery
 * flow.
 */
package kr.teltevex.compass.gallery;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

/** Stores the tapped image's content Uri under GalleryFolder.prefKey and closes both gallery screens. */
final class ImageClickListener implements AdapterView.OnItemClickListener {
    final GalleryList list;

    ImageClickListener(GalleryList list) {
        this.list = list;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.list).edit();
        // The stored value is whatever toString returns for the adapter's item at that position.
        editor.putString(GalleryFolder.prefKey, parent.getItemAtPosition(position).toString());
        // apply writes asynchronously, so finishing right after does not block on disk.
        editor.apply();
        // folderActivity may be null, so the folder screen is closed only when one exists;
        // otherwise back would return to it.
        if (this.list.folderActivity != null) this.list.folderActivity.finish();
        this.list.finish();
    }
}
