/*
 * Checks both ways of choosing a photo for the compass dial background, then checks that the
 * compass draws on it. photo inserts a blank PNG of a given size into the media store under a
 * relative path, so folders and sizes are known. pick opens PhotoList, expects it to launch the
 * system photo picker and feeds back a result. GalleryFolder and GalleryList are driven by grid
 * clicks. Both routes store the chosen URI under the preference key passed as the "Gallery Folder"
 * extra. The second test checks that GalleryList keeps its page across a stop and restart.
 */
package kr.teltevex.compass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import kr.teltevex.compass.gallery.GalleryFolder;
import kr.teltevex.compass.gallery.GalleryList;

@RunWith(RobolectricTestRunner.class)
public class DialBackgroundJobTest {
    /** A photo of width x height in the media store, in the folder of relativePath. */
    private static Uri photo(String name, String relativePath, int width, int height) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        // The insert returns the row's URI, and the image bytes are then written through it so
        // that the stored image decodes at the requested size.
        Uri uri = Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = Host.app().getContentResolver().openOutputStream(uri)) {
            // A blank image is enough, because only its width and height are checked later.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        return uri;
    }

    private static PhotoList pick(int resultCode, Uri picked) {
        // The extra names the preference key that the chosen image's URI is stored under.
        Intent intent = new Intent(Host.app(), PhotoList.class).putExtra("Gallery Folder", "compassbackurl");
        PhotoList list = Robolectric.buildActivity(PhotoList.class, intent).setup().get();
        // PhotoList starts the picker for a result during setup; the action is checked before a
        // result is fed back.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.getAction());
        // A null pick sends no data Intent, as a cancelled picker would.
        shadowOf(list).receiveResult(request, resultCode, picked == null ? null : new Intent().setData(picked));
        return list;
    }

    @Test
    public void pickedImageBecomesTheDial() throws Exception {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_MEDIA_IMAGES);
        Uri beach = photo("beach.png", "Pictures/Trips", 60, 40);
        Uri hill = photo("hill.png", "Pictures/Trips", 50, 70);
        // A photo in a second folder makes the gallery show two folders.
        photo("cat.png", "DCIM/Camera", 20, 20);

        // the photo picker: a cancelled pick stores nothing, a picked image is stored
        assertTrue(pick(Activity.RESULT_CANCELED, null).isFinishing());
        assertFalse(Host.prefs().contains("compassbackurl"));
        assertTrue(pick(Activity.RESULT_OK, beach).isFinishing());
        assertEquals(beach.toString(), Host.prefs().getString("compassbackurl", ""));

        // the older gallery: two folders, the one of two photos opens on its page, a tap stores that photo
        Intent intent = new Intent(Host.app(), GalleryFolder.class).putExtra("Gallery Folder", "compassbackurl");
        GalleryFolder folders = Robolectric.buildActivity(GalleryFolder.class, intent).setup().get();
        GridView folderGrid = folders.findViewById(R.id.gridview_folder);
        assertEquals(2, folderGrid.getAdapter().getCount());
        // Cell 1 is the Trips folder; its second child is the label with the name and photo count.
        ViewGroup cell = (ViewGroup) folderGrid.getAdapter().getView(1, null, folderGrid);
        assertEquals("Trips (2)", ((TextView) cell.getChildAt(1)).getText().toString());
        folderGrid.performItemClick(cell, 1, 1);
        GalleryList page = Robolectric.buildActivity(GalleryList.class, shadowOf(folders).getNextStartedActivity())
                .setup().get();
        GridView imageGrid = page.findViewById(R.id.gridview_list);
        assertEquals(2, imageGrid.getAdapter().getCount());
        // Position 0 on the Trips page is hill.png, as the stored URI below confirms.
        imageGrid.performItemClick(null, 0, 0);
        assertEquals(hill.toString(), Host.prefs().getString("compassbackurl", ""));
        // Storing the choice finishes both the list page and the folder screen behind it.
        assertTrue(page.isFinishing());
        assertTrue(folders.isFinishing());

        // the basic compass without camera now draws on the stored photo
        Host.prefs().edit().putBoolean("iscamera", false).commit();
        Host.compass();
        Bitmap dial = ((BitmapDrawable) SmartCompass.compassView.getBackground()).getBitmap();
        // The dial keeps hill's 50 x 70 size, which tells it apart from beach at 60 x 40.
        assertEquals(50, dial.getWidth());
        assertEquals(70, dial.getHeight());
    }

    /** The older gallery keeps its later page when the screen is left and shown again. */
    @Test
    public void galleryPageStaysWhenTheScreenComesBack() throws Exception {
        Host.device();
        Host.grant(Manifest.permission.READ_MEDIA_IMAGES);
        // 42 photos in one folder: the label "41 ~ 42" and a count of 2 show that the second page
        // holds the last two, so a page holds 40.
        for (int i = 0; i < 42; i++) {
            photo("p" + i + ".png", "Pictures/Many", 4, 4);
        }
        Intent intent = new Intent(Host.app(), GalleryFolder.class).putExtra("Gallery Folder", "compassbackurl");
        GalleryFolder folders = Robolectric.buildActivity(GalleryFolder.class, intent).setup().get();
        ((GridView) folders.findViewById(R.id.gridview_folder)).performItemClick(null, 0, 0);
        ActivityController<GalleryList> list = Robolectric.buildActivity(GalleryList.class,
                shadowOf(folders).getNextStartedActivity()).setup();
        list.get().findViewById(R.id.button_right).performClick();
        // Stopping and restarting the list must not send it back to the first page.
        list.pause().stop().restart().resume();
        assertEquals(2, ((GridView) list.get().findViewById(R.id.gridview_list)).getAdapter().getCount());
        assertEquals("41 ~ 42", ((TextView) list.get().findViewById(R.id.button_center1)).getText().toString());
    }
}
