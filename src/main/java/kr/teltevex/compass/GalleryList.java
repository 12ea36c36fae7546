/*
 * Shows a grid of the device's photos so the user can pick one, whose file path is saved to
 * default shared preferences under "compassbackurl" before the screen closes. Each time the screen
 * resumes with storage write permission granted, a fresh ImageAdapter queries MediaStore. It lists
 * images named compass.png or compass.jpg first, then other images with the most recently modified
 * first. The adapter keeps two parallel lists, media IDs and file paths, whose indices match grid
 * positions, and a tap passes its position to selectImage, which reads the path again for that ID.
 * A denied storage permission result closes the screen, and any change in window focus dismisses a
 * progress dialog held statically by PrefActivity.
 */
package kr.teltevex.compass;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class GalleryList extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_list);
        ActionBar actionBar = getSupportActionBar();
        // Needs a theme that supplies an action bar, since the result is used without a null
        // check.
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActivityHelper.setUpActivity(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2 is handled. An empty grantResults array counts as a denial, so the
        // storage error is shown and the screen closes.
        switch (requestCode) {
            case 2: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getString(R.string.permission_error) + " (storage)", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The grid is rebuilt on every resume, so photos added in the meantime appear. Without
        // write-storage permission nothing is queried and the grid stays empty.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            GridView gallery = findViewById(R.id.ImgGridView);
            final ImageAdapter adapter = new ImageAdapter(this);
            gallery.setAdapter(adapter);

            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The grid position indexes straight into the adapter's id list, because grid
                    // order is the order in which entries were added.
                    adapter.selectImage(position);
                }
            });


        }
    }

    /**
     * Builds its whole list of entries in the constructor and decodes each thumbnail only when
     * getView asks for it.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * paths and id are parallel: index n in both is the same MediaStore row and grid position
         * n. getCount reads id while getView reads paths, so every add goes to both lists
         * together.
         */
        private ArrayList<String> paths;
        private ArrayList<String> id;

        /**
         * Screen density factor that turns the 82 and 4 dp sizes in getView into pixels.
         */
        private float density;

        ImageAdapter(Context context) {
            this.context = context;
            paths = new ArrayList<String>();
            id = new ArrayList<String>();
            density = context.getResources().getDisplayMetrics().density;
            int i;

            // i counts entries across both queries, so the limit of 50 in the second loop includes
            // the compass-named images. For example, if the first pass finds 2, at most 48 more
            // photos are taken.
            i = 0;
            // First pass: images whose display name is exactly compass.png or compass.jpg, with no
            // sort order and no size filter, so they head the grid.
            Cursor imagecursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATE_MODIFIED
                    }, MediaStore.Images.Media.DISPLAY_NAME + " = ? OR " + MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{"compass.png", "compass.jpg"}, null);
            if (imagecursor != null) {

                try {
                    if (imagecursor.moveToFirst()) {
                        String image_id;
                        String display_name;
                        String image;
                        String size;
                        int image_column_index = imagecursor
                                .getColumnIndex(MediaStore.Images.Media._ID);
                        int column_data = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        int display_name_column = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int size_column = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.SIZE);
                        imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

                        do {
                            image_id = imagecursor.getString(image_column_index);
                            image = imagecursor.getString(column_data);
                            display_name = imagecursor.getString(display_name_column);
                            size = imagecursor.getString(size_column);

                            if ((display_name != null)
                                    ) {
                                id.add(image_id);
                                paths.add(image);
                                i++;
                            }

                            // Stops instead of calling moveToNext if the cursor has been closed
                            // during the loop.
                            if (imagecursor.isClosed()) break;
                        } while (imagecursor.moveToNext());
                    }
                    imagecursor.close();

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }


            // Second pass: every other image, most recently modified first, so these photos follow
            // the compass images.
            imagecursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DATE_MODIFIED
                    }, MediaStore.Images.Media.DISPLAY_NAME + " <> ? AND " +
                    MediaStore.Images.Media.DISPLAY_NAME + " <> ?", new String[]{
                            "compass.png", "compass.jpg"
                    },
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (imagecursor != null) {

                try {
                    if (imagecursor.moveToFirst()) {
                        String image_id;
                        String display_name;
                        String image;
                        String size;
                        int image_column_index = imagecursor
                                .getColumnIndex(MediaStore.Images.Media._ID);
                        int column_data = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DATA);
                        int display_name_column = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        int size_column = imagecursor
                                .getColumnIndex(MediaStore.Images.Media.SIZE);
                        imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);

                        // Photos below 1 KB are skipped; at most 50 entries are listed
                        do {
                            image_id = imagecursor.getString(image_column_index);
                            image = imagecursor.getString(column_data);
                            display_name = imagecursor.getString(display_name_column);
                            size = imagecursor.getString(size_column);

                            // SIZE is read as text and then parsed. A value that fails to parse
                            // raises a RuntimeException, which is caught below; that ends the
                            // listing but keeps the entries already added.
                            if ((display_name != null)
                                    && (Integer.valueOf(size).intValue() >= 1024)) {
                                id.add(image_id);
                                paths.add(image);
                                i++;
                            }

                            // The cursor advances only while fewer than 50 entries are held, and
                            // the loop exits when the cursor runs out. For example, after the 50th
                            // accepted photo i is 50, so the move is skipped and the next check
                            // breaks.
                            if (i < 50) {
                                if (imagecursor.isClosed()) break;
                                if (!imagecursor.moveToNext()) break;
                            }
                            if (i >= 50) break;
                        } while (true);

                    } else {
                        // The toast appears only when the second query has no rows and the first
                        // pass found nothing. An empty second query with compass images already
                        // listed shows no toast.
                        if (i == 0) {
                            Toast.makeText(this.context, "No photo!!",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    imagecursor.close();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    imagecursor.close();
                }

            } else {
                // With a null cursor from the second query, the toast is shown whatever the first
                // pass found.
                Toast.makeText(this.context, "No photo!!",
                        Toast.LENGTH_LONG).show();
            }


        }

        /**
         * Looks the chosen ID up again in MediaStore to get its DATA path at tap time, saves it
         * and closes the activity. idx must be a valid grid position. If the row is missing or the
         * query fails, url stays null and null is what gets stored.
         */
        public final void selectImage(int idx) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String image_id = id.get(idx);
            String url = null;
            // managedQuery ties the cursor to this activity's lifecycle. The selection matches a
            // single _ID value, quoted as text.
            Cursor imagecursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.SIZE
                    },
                    (new StringBuilder(
                            "_ID='")).append(image_id).append("'")
                            .toString(), null, null);

            if (imagecursor != null) {

                try {
                    if (imagecursor.moveToFirst()) {
                        if (imagecursor.getCount() > 0) {

                            int data_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            url = imagecursor.getString(data_column_index);
                        }

                    }
                    imagecursor.close();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }


            // apply writes in the background, so the finish that follows does not wait for the
            // disk.
            editor.putString("compassbackurl", url);
            editor.apply();
            finish();
        }

        private Context context;

        @Override
        public int getCount() {
            return id.size();
        }

        @Override
        public Object getItem(int index) {
            // Both the item and its ID are just the position; the real data comes from id and
            // paths.
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewgroup) {


            ImageView imageView;

            // New cells are 82 dp square with 4 dp padding; on a density 2.0 screen that is 164 by
            // 164 pixels with 8 pixel padding. Recycled views keep these settings.
            if (view == null) {
                imageView = new ImageView(this.context);
                imageView.setLayoutParams(new GridView.LayoutParams((int) (82 * this.density), (int) (82 * this.density)));
                imageView.setAdjustViewBounds(true);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageView.setPadding((int)(4 * this.density), (int)(4 * this.density), (int)(4 * this.density), (int)(4 * this.density));
            } else {
                imageView = (ImageView) view;
            }

            try {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sampling decodes a far smaller bitmap than the file holds, to save memory. The
                // result is then scaled to exactly the cell size.
                options.inSampleSize = 12;
                bitmap = BitmapFactory.decodeFile(paths.get(index), options);

                if(bitmap != null) {
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int) (82 * this.density), (int) (82 * this.density), true));
                } else {
                    // Clearing the image matters for recycled views, which would otherwise keep
                    // the previous cell's photo when a file can't be decoded.
                    imageView.setImageBitmap(null);
                }

            } catch (OutOfMemoryError e) {

                // On OutOfMemoryError the view is returned unchanged, so a recycled cell keeps its
                // earlier image, and a garbage collection is requested.
                e.printStackTrace();
                System.gc();

            }

            return imageView;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Any gain or loss of window focus dismisses PrefActivity's shared progress dialog if
            // it is still showing. An IllegalArgumentException from dismiss is caught and logged.
            if(PrefActivity.progressDialog != null && PrefActivity.progressDialog.isShowing()) {
                PrefActivity.progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
