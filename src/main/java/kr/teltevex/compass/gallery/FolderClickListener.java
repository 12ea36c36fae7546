/*
 * Turns a tap on GalleryFolder's folder list into a GalleryList launch, passing the tapped
 * bucket's id and image count as extras. The progress dialog goes into GalleryList's static field
 * so that the next activity can reach it.
 */
package kr.teltevex.compass.gallery;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import adapters.FolderAdapter;

/** Opens the tapped folder's image list, with a progress dialog that GalleryList dismisses once shown. */
final class FolderClickListener implements AdapterView.OnItemClickListener {
    final GalleryFolder folder;
    final FolderAdapter adapter;

    FolderClickListener(GalleryFolder folder, FolderAdapter adapter) {
        this.folder = folder;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is created and shown before startActivity, so it covers the gap until the
        // list appears.
        GalleryList.progressDialog = new ProgressDialog(this.folder);
        GalleryList.progressDialog.show();
        Intent intent = new Intent(this.folder, GalleryList.class);
        // The adapter item is cast to String, so it must be the bucket id itself; getImageCount
        // gives the count for the same position.
        intent.putExtra("Bucket ID", (String) this.adapter.getItem(position));
        intent.putExtra("Bucket Count", this.adapter.getImageCount(position));
        this.folder.startActivity(intent);
    }
}
