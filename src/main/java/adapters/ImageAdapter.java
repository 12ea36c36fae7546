/*
 * Lists one bucket's images from a MediaStore query filtered by bucket id and sorted newest first,
 * keeping only their ids. A page number selects a window of 40 ids. getCount, getItemId and
 * getItem all derive from that window, so setPage must be called before the grid asks for items of
 * another page. getView decodes each cell through the static loadThumbnail, which FolderAdapter
 * also uses for its folder thumbnails.
 */
package adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** One bucket's images, newest first, 40 to a page. getItem gives the image's content Uri. */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Long> imageIds = new ArrayList<>();
    private final int cellSize;
    /**
     * Zero-based page; page p covers the ids at list indexes p*40 to p*40+39.
     */
    private int page = 0;

    public ImageAdapter(Context context, String bucketId) {
        this.context = context;
        this.cellSize = (int) (82 * context.getResources().getDisplayMetrics().density);
        // The bucket id is bound as a selection argument rather than joined into the clause.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{bucketId}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imageIds.add(cursor.getLong(0));
            }
            cursor.close();
        }
    }

    public void setPage(int page) {
        // notifyDataSetChanged makes the grid ask getCount and getView again for the new window.
        this.page = page;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With 95 images, pages 0 and 1 hold 40 each, and page 2 gets min(40, 95 - 80) = 15.
        return Math.min(40, imageIds.size() - page * 40);
    }

    @Override
    public Object getItem(int position) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getItemId(position));
    }

    @Override
    public long getItemId(int position) {
        // Maps a position within the page to a list index; on page 2, position 3 reads index 83.
        return imageIds.get(page * 40 + position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // New views get a fixed square size; recycled ones keep the size they were given.
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(cellSize / 20, cellSize / 20, cellSize / 20, cellSize / 20);
        }
        // getItem turns the stored id back into a content Uri for the decoder.
        imageView.setImageBitmap(loadThumbnail(context, (Uri) getItem(position), cellSize));
        return imageView;
    }

    /** Decodes the image downsampled to about size px on its short side; null if it can't be read. */
    static Bitmap loadThumbnail(Context context, Uri uri, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only the dimensions, so no pixel memory is allocated for it.
            options.inJustDecodeBounds = true;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // A 4000x3000 image with size 246 gives 3000/246 = 12, which the decoder rounds down
            // to the power of two 8. An image smaller than size keeps a sample size of 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            // The bounds pass consumed the first stream, so a second stream is opened for the real
            // decode.
            stream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
