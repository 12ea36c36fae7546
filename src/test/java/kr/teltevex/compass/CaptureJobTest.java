/*
 * Drives the compass screen's capture menu item 1 through three cases and checks what each writes
 * to the media store. With no location fix it writes only a PNG to the images collection. With a
 * fix and the JPEG format it also writes a text log to the downloads collection, and that log ends
 * with the clipboard text. In map mode it writes a third PNG and no log. The second test finishes
 * the activity before capturing, then searches every live thread's stack for a WaitDialogRunnable
 * frame. files and head read back what the app wrote.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: menu item 1 saves the screen, and with a fix a .txt log and the clipboard text. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobTest {

    @Test
    public void captureSavesImageAndWithAFixTheLog() throws Exception {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Format "0" yields the .png checked below; the coordinate type is set so that the
        // clipboard text has a known shape.
        Host.prefs().edit().putBoolean("iscamera", false).putString("imageformat0", "0")
                .putString("coordinatetype", "0").apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // noFix is called before the screen is built, and the downloads collection is expected to
        // stay empty for this first capture.
        Host.noFix();
        ActivityController<SmartCompass> controller = Host.compass();
        SmartCompass activity = controller.get();
        TextView path = activity.findViewById(R.id.meter_capturepath);

        // no location yet: the PNG image only, its path for 8 s, and the message
        shadowOf(activity).clickMenuItem(1);
        // Runs the work the capture queued on the main thread, so the rows exist before files()
        // queries the store.
        ShadowLooper.idleMainLooper();
        List<File> images = files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, images.size());
        // Eight digits, an underscore and six digits; the wait loop in map mode relies on these
        // names being stamped to the second.
        assertTrue(images.get(0).getName().matches("compass_\\d{8}_\\d{6}\\.png"));
        // The leading bytes are compared as well as the extension, so the file content must really
        // be PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(images.get(0)));
        assertTrue(files(MediaStore.Downloads.EXTERNAL_CONTENT_URI).isEmpty());
        assertTrue(path.getText().toString().endsWith("/smart-tools/" + images.get(0).getName()));
        assertEquals("Screen saved.", ShadowToast.getTextOfLatestToast());
        // Eight seconds of looper time clear the label, which the assertion above still saw set.
        ShadowLooper.idleMainLooper(8, SECONDS);
        assertEquals("", path.getText().toString());

        // a fix and JPG: image, .txt log of heading, coordinates and map link, clipboard
        controller.pause().stop();
        Host.prefs().edit().putString("imageformat0", "1").apply();
        controller.restart().resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAltitude(38);
        fix.setTime(System.currentTimeMillis());
        // The clipboard text repeats this fix with six decimals: 37.5665 becomes N 37.566500,
        // 126.978 becomes E 126.978000, and altitude 38 becomes 38.0 m.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Each pass sleeps 35 ms of wall clock, so every pair of readings falls outside the 30 ms
        // redraw limit; twenty passes bring the heading to the 45˚ NE that the clipboard assertion
        // expects.
        for (int i = 0; i < 20; i++) {           // phone held upright, facing north-east
            Host.feed(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
            Host.feed(Sensor.TYPE_MAGNETIC_FIELD, -21f, -40f, -21f);
            Thread.sleep(35);                    // the screen redraws at most every 30 ms
            ShadowLooper.idleMainLooper(40, MILLISECONDS);
        }
        // compassView is drawn once onto an off-screen 1080 x 1920 canvas before the capture is
        // requested.
        SmartCompass.compassView.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        images = files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(2, images.size());
        assertTrue(images.get(1).getName().endsWith(".jpg"));
        // A JPEG begins with FF D8, so only the first two of the four head bytes are compared.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(head(images.get(1)), 2));
        List<File> logs = files(MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        assertEquals(1, logs.size());
        String log = new String(Files.readAllBytes(logs.get(0).toPath()));
        String clip = clipboard(activity);
        assertTrue(log.startsWith("Smart Compass 1.0 "));
        // The log is a header line, a blank line, then exactly the clipboard text.
        assertTrue(log.endsWith("\n\n" + clip));
        assertTrue(clip.startsWith("45˚NE  ("));
        assertTrue(clip.contains("\nN 37.566500\nE 126.978000\nAltitude 38.0 m"));
        assertTrue(clip.contains("Google Maps link : http://maps.google.com/?q=N37.5665,E126.978"));
        assertEquals("Screen saved. (txt)", ShadowToast.getTextOfLatestToast());
        path = activity.findViewById(R.id.meter_capturepath);
        assertTrue(path.getText().toString().endsWith("/smart-tools/" + images.get(1).getName()));
        // The current second is noted so that the map-mode capture can wait for the clock to move
        // on; otherwise the third name could repeat the second.
        long second = System.currentTimeMillis() / 1000;

        // map mode: the capture goes through the map's snapshot
        controller.pause().stop().destroy();
        // Mode "4" is the map mode of this section; the format goes back to "0" so the third file
        // is a PNG.
        Host.prefs().edit().putString("compassmode", "4").putString("imageformat0", "0").apply();
        activity = Host.compass().get();
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(50);                    // image names are stamped to the second
        }
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        images = files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(3, images.size());
        assertTrue(images.get(2).getName().endsWith(".png"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(images.get(2)));
        path = activity.findViewById(R.id.meter_capturepath);
        assertTrue(path.getText().toString().endsWith("/smart-tools/" + images.get(2).getName()));
        // Still one log: the map-mode capture added an image but no .txt.
        assertEquals(1, files(MediaStore.Downloads.EXTERNAL_CONTENT_URI).size());
    }

    /** A PNG capture asked for as the screen closes shows no wait dialog, and its thread ends. */
    @Test
    public void captureFromAClosingScreenLeavesNoWaitingThread() throws Exception {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA);
        Host.prefs().edit().putBoolean("iscamera", false).putString("imageformat0", "0").apply();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SmartCompass activity = Host.compass().get();
        // Finishing first means the menu click arrives on a screen that is already closing.
        activity.finish();
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        // The image is still written even though the activity is finishing.
        assertEquals(1, files(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        // Half a second gives any background thread time to end before every live thread's stack
        // is searched.
        Thread.sleep(500);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(Arrays.toString(thread.getStackTrace()).contains("WaitDialogRunnable"));
        }
    }

    private static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The files of the media store's rows in this collection, oldest first. */
    private static List<File> files(Uri collection) {
        List<File> files = new ArrayList<>();
        // Rows are sorted by _ID, so index 0 is the earliest insert, and the test indexes images
        // by capture order.
        try (Cursor cursor = Host.app().getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns._ID)) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested, which holds the file path.
                files.add(new File(cursor.getString(0)));
            }
        }
        return files;
    }

    private static byte[] head(File file) throws Exception {
        // Arrays.copyOf pads a file shorter than four bytes with zeros, so a short file fails the
        // comparison instead of throwing.
        return Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
    }
}
