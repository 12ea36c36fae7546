/*
 * Builds a grid of image folders from one MediaStore query over all external images, sorted
 * newest-modified first. The constructor walks the cursor once and fills four parallel lists
 * indexed by folder position. The first row seen for a bucket fixes its name and thumbnail; later
 * rows for that bucket only raise its count. getView reads those lists by position and decodes the
 * thumbnail through ImageAdapter.loadThumbnail. The lists are filled only in the constructor, so
 * images added later appear only in a new adapter.
 */
package adapters;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The image folders (MediaStore buckets) with their name, image count and newest image as the
 * thumbnail. getItem gives the bucket id.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Parallel lists: the same index in bucketIds, names, counts and thumbIds describes one
     * folder.
     */
    private final ArrayList<String> bucketIds = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Integer> counts = new ArrayList<>();
    private final ArrayList<Long> thumbIds = new ArrayList<>();
    private final int cellSize;

    public FolderAdapter(Context context) {
        this.context = context;
        // 82 dp in px; at density 3.0 it is 246.
        this.cellSize = (int) (82 * context.getResources().getDisplayMetrics().density);
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves every list empty, so getCount returns 0.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A linear search for each row; -1 means the bucket has not been seen yet.
                int index = bucketIds.indexOf(cursor.getString(0));
                if (index < 0) {
                    bucketIds.add(cursor.getString(0));
                    names.add(cursor.getString(1));
                    counts.add(1);
                    // Rows arrive newest first, so the first row of a bucket is its newest image
                    // and becomes the thumbnail.
                    thumbIds.add(cursor.getLong(2));
                } else {
                    counts.set(index, counts.get(index) + 1);
                }
            }
            cursor.close();
        }
    }

    public int getImageCount(int position) {
        return counts.get(position);
    }

    @Override
    public int getCount() {
        return bucketIds.size();
    }

    @Override
    public Object getItem(int position) {
        return bucketIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids; they stay stable because the lists never change after
        // construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        // A recycled cell already holds the ImageView at child 0 and the TextView at child 1, and
        // the lines below rely on that order.
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            // The padding is a twentieth of the cell, which is 12 px when cellSize is 246.
            cell.setPadding(cellSize / 20, cellSize / 20, cellSize / 20, cellSize / 20);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(imageView, new LinearLayout.LayoutParams(cellSize, cellSize));
            TextView textView = new TextView(context);
            textView.setSingleLine(true);
            cell.addView(textView);
        }
        ((ImageView) cell.getChildAt(0)).setImageBitmap(ImageAdapter.loadThumbnail(context,
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, thumbIds.get(position)), cellSize));
        ((TextView) cell.getChildAt(1)).setText(names.get(position) + " (" + counts.get(position) + ")");
        return cell;
    }
}
