package app.capture;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;

import kr.teltevex.compass.AdUtils;
import kr.teltevex.compass.CompassView;
import kr.teltevex.compass.R;

/**
 * Saves a screenshot of the compass view and, optionally, a matching log file
 * to the device's storage.
 */
public abstract class ScreenshotSaver {

    /**
     * Flag that tells whether the image format is PNG.
     */
    static boolean usePng;

    /**
     * Flag that tells an attempt to save has been started and has not completed.
     */
    static boolean saving;

    /**
     * Path to the image file that was most recently saved.
     */
    static String lastPath = "";

    /**
     * Root view whose drawing cache holds the capture until finishSave.
     */
    private static View cachedRoot;

    /**
     * Converts the given coordinate into a rational "degrees/1,minutes/1,seconds/1000," string.
     */
    static String formatGpsCoordinate(double coordinate) {
        StringBuilder buffer = new StringBuilder(20);

        // The sign is dropped, so the hemisphere must be carried separately. Example: -37.5125
        // gives 37 degrees, 30 minutes (0.5125 × 60 = 30.75) and 45000/1000 seconds (0.75 × 60 =
        // 45). Seconds are truncated, not rounded, and the result keeps a trailing comma.
        double val = Math.abs(coordinate);
        int degrees = (int) val;
        val *= 60;
        val -= (degrees * 60.0d);
        int minutes = (int) val;
        val *= 60;
        val -= (minutes * 60.0d);
        int seconds = (int) (val * 1000.0d);
        buffer.setLength(0);
        return buffer.append(degrees).append("/1,")
                .append(minutes).append("/1,")
                .append(seconds).append("/1000,").toString();
    }

    /**
     * Shows a message with feedback about the result of the screenshot.
     *
     * @param context Screenshot context
     * @param view    Any ui element inside this app
     * @param text    Result text
     */
    static void showNotice(Context context, String text, View view) {
        // This is always a non-error notice, so the device never vibrates here.
        showFeedback(context, view, text, false);
    }

    /**
     * Checks whether the external storage is mounted.
     *
     * @return True if the external storage is available for read/write
     */
    public static boolean isExternalStorageMounted() {
        // A NullPointerException from the state query is logged and reported as not mounted.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates and saves a screenshot of the UI, and creates a log file with
     * the given text.
     *
     * @param context    Screenshot context
     * @param view       Any ui element inside the desired app
     * @param myLocation GPS location
     * @param infoText   Text to write to the log file and copy to the clipboard; if empty, only the image is saved
     * @param notifyInline Option passed on to the result handler
     */
    public static void saveCapture(Context context, CompassView view, Location myLocation, String infoText, boolean notifyInline) {
        String[] paths = new String[1];
        long now = System.currentTimeMillis();

        // Null or empty text saves only the image through saveImage. The location is not passed
        // on, and no log file or clipboard copy is made.
        if (infoText == null || infoText.length() == 0) {
            saveImage(context, view, null, notifyInline);
            return;
        }

        StringBuilder deviceInfo = new StringBuilder(500);
        deviceInfo.append(AdUtils.getFooterText(context));
        deviceInfo.append("\n\n");

        // Start checks and create directory if not existing
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showFeedback(context, view, context.getString(R.string.save_unmounted), true);
            return;
        }
        String curPath = getSaveDirectory();
        // Both names come from the same timestamp so the image and its log share one stem. The
        // name only resolves to seconds, so two saves within one second produce the same names.
        String shortImageFileName = "compass_" + DateFormat.format("yyyyMMdd_kkmmss", now) + (usePng ? ".png" : ".jpg");
        String shortTextFileName = "compass_" + DateFormat.format("yyyyMMdd_kkmmss", now) + ".txt";
        File aImageFile = new File(curPath + shortImageFileName);
        File aTextFile = new File(curPath + shortTextFileName);
        // Below API 29 the files are written directly, so the folder must exist. From 29
        // MediaStore places the files by RELATIVE_PATH and no folder is created here.
        if (Build.VERSION.SDK_INT < 29) {
            File curFolder = new File(curPath);
            if (!curFolder.isDirectory()) {
                if (!curFolder.mkdirs()) {
                    showFeedback(context, view, context.getString(R.string.save_nofolder), true);
                    return;
                }
            }
        }
        // This returns without any feedback while another save is running or while a file with
        // this name already exists.
        if (saving || aImageFile.exists() || aTextFile.exists()) {
            return;
        }

        // Capture the current state of the screen
        cachedRoot = view.getRootView();
        view.getRootView().setDrawingCacheEnabled(true);
        view.getRootView().buildDrawingCache();
        Bitmap bitmap = view.getRootView().getDrawingCache();
        drawWatermark(context, bitmap);

        // Show a wait dialog from a separate thread if saving as PNG
        ProgressDialog[] dialog = new ProgressDialog[1];
        if (usePng) {
            Thread t = new Thread(new WaitDialogRunnable(context, dialog, 1));
            t.start();
        }

        // Handler that reports the result on the main thread
        Handler saveHandler = new SaveResultHandler(Looper.getMainLooper(), dialog, myLocation, curPath, shortImageFileName, paths, notifyInline, context, view, 1);
        // This is reset after the try on both the success and the failure path. Every write below
        // runs on the calling thread.
        saving = true;
        try {
            if (Build.VERSION.SDK_INT < 29) {
                try (FileOutputStream fOut = new FileOutputStream(aImageFile.getAbsolutePath())) {
                    // Quality 100 applies to JPEG; PNG is lossless and ignores it.
                    bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                // This is set only after the image stream is closed.
                paths[0] = curPath + shortImageFileName;
                try (FileOutputStream textOut = new FileOutputStream(aTextFile.getAbsolutePath())) {
                    // The log file holds the footer text, a blank line, then the info text, all
                    // encoded with the default charset.
                    textOut.write(deviceInfo.toString().getBytes());
                    textOut.write(infoText.getBytes());
                }
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, shortImageFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/smart-tools");
                String mimeType = usePng ? "image/png" : "image/jpeg";
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                // IS_PENDING 1 keeps the item hidden from other apps until it is set back to 0
                // after the write.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // When insert returns null, no image is written and paths[0] stays null. The text
                // file and the success report still follow.
                if (uri != null) {
                    try (ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(uri, "w", null);
                         FileOutputStream out = new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                        bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    paths[0] = uri.toString();
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, contentValues, null, null);
                }
                ContentValues valuesdown = new ContentValues();
                valuesdown.put(MediaStore.MediaColumns.DISPLAY_NAME, shortTextFileName);
                // The log goes to Downloads/smart-tools while the image goes to
                // Pictures/smart-tools.
                valuesdown.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/smart-tools");
                valuesdown.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                valuesdown.put(MediaStore.MediaColumns.IS_PENDING, 1);
                ContentResolver contentResolver = context.getContentResolver();
                Uri uridown = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, valuesdown);
                if (uridown != null) {
                    try (ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uridown, "w", null);
                         FileOutputStream out = new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                        out.write(deviceInfo.toString().getBytes());
                        out.write(infoText.getBytes());
                    }
                    valuesdown.clear();
                    valuesdown.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uridown, valuesdown, null, null);
                }
            }
            // Success is reported before the clipboard copy. The clipboard gets only the info
            // text, not the footer.
            saveHandler.sendEmptyMessage(0);
            // Copy the log text to the clipboard
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("compass", infoText));
        } catch (Exception e) {
            // Any exception from the writes, the MediaStore calls or the clipboard is logged, sent
            // to the handler as -1 and shown as an error with vibration.
            e.printStackTrace();
            saveHandler.sendEmptyMessage(-1);
            showFeedback(context, view, context.getString(R.string.save_nofile), true);
        }
        saving = false;

        // Remember the user-facing path of the image
        String curUserPath = curPath.indexOf("/storage/emulated/0/") == 0 ? curPath.replace("/storage/emulated/0/", "/" + context.getString(R.string.menu_storage) + "/") : curPath;
        lastPath = curUserPath + shortImageFileName;
    }

    /**
     * Creates and saves a screenshot of the Compass view.
     *
     * @param context      Screenshot context
     * @param view         Any ui element inside the desired app
     * @param myLocation   GPS location
     * @param notifyInline Option passed on to the result handler
     * @return True if saving was attempted
     */
    public static boolean saveImage(Context context, View view, Location myLocation, boolean notifyInline) {
        String[] paths = new String[1];
        // This returns false on a null context or view, unmounted storage, a folder that cannot be
        // made, a save already in progress or an existing file. Once writing starts it returns
        // true, even if the write fails.
        if (context == null || view == null) return false;

        // Check the environment and create the directory if not existing
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showFeedback(context, view, context.getString(R.string.save_unmounted), true);
            return false;
        }
        String curPath = getSaveDirectory();
        String shortFileName = "compass_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + (usePng ? ".png" : ".jpg");
        File aFile = new File(curPath + shortFileName);
        if (Build.VERSION.SDK_INT < 29) {
            File curFolder = new File(curPath);
            if (!curFolder.isDirectory()) {
                if (!curFolder.mkdirs()) {
                    showFeedback(context, view, context.getString(R.string.save_nofolder), true);
                    return false;
                }
            }
        }
        if (saving || aFile.exists()) {
            return false;
        }

        // Capture the current state and save to file
        cachedRoot = view.getRootView();
        view.getRootView().setDrawingCacheEnabled(true);
        view.getRootView().buildDrawingCache();
        Bitmap bitmap = view.getRootView().getDrawingCache();
        drawWatermark(context, bitmap);

        // Show a wait dialog from a separate thread if saving as PNG
        ProgressDialog[] dialog = new ProgressDialog[1];
        if (usePng) {
            Thread t = new Thread(new WaitDialogRunnable(context, dialog, 0));
            t.start();
        }

        // Handler that reports the result on the main thread
        Handler saveHandler = new SaveResultHandler(Looper.getMainLooper(), dialog, myLocation, curPath, shortFileName, paths, notifyInline, context, view, 0);
        saving = true;
        try {
            if (Build.VERSION.SDK_INT < 29) {
                try (FileOutputStream fOut = new FileOutputStream(aFile.getAbsolutePath())) {
                    bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                paths[0] = curPath + shortFileName;
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, shortFileName);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/smart-tools");
                String mimeType = usePng ? "image/png" : "image/jpeg";
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    try (ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(uri, "w", null);
                         FileOutputStream out = new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                        bitmap.compress(usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    paths[0] = uri.toString();
                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, contentValues, null, null);
                }
            }
            saveHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            saveHandler.sendEmptyMessage(-1);
            showFeedback(context, view, context.getString(R.string.save_nofile), true);
        }
        saving = false;
        String curUserPath = curPath.indexOf("/storage/emulated/0/") == 0 ? curPath.replace("/storage/emulated/0/", "/" + context.getString(R.string.menu_storage) + "/") : curPath;
        lastPath = curUserPath + shortFileName;
        return true;
    }

    /**
     * Draws the footer text centered at the top of the given bitmap.
     */
    private static void drawWatermark(Context context, Bitmap saveBitmap) {
        // A null bitmap (NullPointerException) or an immutable one (IllegalStateException from
        // Canvas) is logged, and the bitmap is left unmarked.
        try {
            float density = context.getResources().getDisplayMetrics().density;
            String message = AdUtils.getFooterText(context);
            Canvas c = new Canvas(saveBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.LTGRAY);
            // The text size is 15 dp in pixels, so density 2.0 gives 30 px.
            paint.setTextSize((int) (15 * density));
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
            if (message != null) {
                int xPos;
                Rect bounds = new Rect();
                paint.getTextBounds(message, 0, message.length(), bounds);
                // Text wider than the bitmap gets a negative x and is clipped on both sides.
                xPos = (saveBitmap.getWidth() - bounds.width()) / 2;
                // yPos is the text baseline: the text height plus (int)(1.6 × density) − 1. With
                // density 2.0 that is the text height plus 2 px.
                int yPos = bounds.height() + (int) (1.6f * density) - 1;
                c.drawText(message, xPos, yPos, paint);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * End of a save: clears the saving state and the captured view's drawing cache.
     */
    static void finishSave() {
        saving = false;
        if (cachedRoot != null) {
            cachedRoot.destroyDrawingCache();
            cachedRoot.setDrawingCacheEnabled(false);
            cachedRoot = null;
        }
    }

    public static String getLastPath() {
        return lastPath;
    }

    /**
     * From API 29 this path only names the image for the exists check and lastPath, while the
     * write goes through MediaStore to Pictures/smart-tools. The trailing slash is needed because
     * file names are appended directly.
     */
    private static String getSaveDirectory() {
        return (Build.VERSION.SDK_INT >= 29 ? (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)) : (Environment.getExternalStorageDirectory().getAbsolutePath())) + "/smart-tools/";
    }

    /**
     * Shows a message with feedback about the result of the screenshot.
     *
     * @param context Screenshot context
     * @param view    Any ui element inside this app
     * @param text    Result text
     * @param error   True if this notice corresponds to an error condition (the device vibrates)
     */
    static void showFeedback(Context context, View view, String text, Boolean error) {
        try {
            // Use a snackbar when toasts cannot be shown because notifications are disabled
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } else {
                // A Snackbar message is shown on one line, so newlines become two spaces.
                Snackbar.make(view, text.replace("\n", "  "), Snackbar.LENGTH_LONG).show();
            }
            // A null error unboxes with a NullPointerException, which the catch below absorbs
            // after the message has been shown.
            if (error) {
                // Below API 26 the vibration is a fixed 150 ms.
                if (Build.VERSION.SDK_INT >= 26) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(PlatformApiUtils.createDefaultVibration());
                } else {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
                }
            }
        } catch (RuntimeException e) {
            // This covers a missing vibrator service or a SecurityException when the vibrate
            // permission is absent; the message may already be visible.
            e.printStackTrace();
        }
    }

    public static void setUsePng(String picType) {
        // Any value other than png, in any letter case, selects JPEG. A null picType throws.
        usePng = picType.equalsIgnoreCase("png");
    }
}
