/*
 * Completes a capture save on the looper passed in. On each message it dismisses the wait dialog
 * when PNG is in use, writes GPS EXIF tags into a JPEG below API 29, and if msg.what is 0 reports
 * success, requests a media scan below API 29 and destroys the root view's drawing cache. It then
 * calls ScreenshotSaver.finishSave(). mode, fixed at construction, picks the branch: 0 reports a
 * plain capture, any other value runs the same steps with a "(txt)" suffix on the message.
 */
package app.capture;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import kr.teltevex.compass.R;

final class SaveResultHandler extends Handler {

    /**
     * Only slot 0 is read, and it may be null when no dialog was shown; WaitDialogRunnable fills
     * the same slot of its array.
     */
    final ProgressDialog[] dialogs;
    /**
     * A null location skips the EXIF step entirely.
     */
    final Location location;
    /**
     * Joined to fileName with no separator in between, so it must already end with one.
     */
    final String directory;
    final String fileName;
    /**
     * True shows a notice with the full path through ScreenshotSaver.showNotice; false shows a
     * short Toast or Snackbar.
     */
    final boolean notifyInline;
    final Context context;
    final View view;

    public final int mode;

    public SaveResultHandler(Looper looper, ProgressDialog[] dialogs, Location location, String directory, String fileName, String[] paths,
                             boolean notifyInline, Context context, View view, int mode) {

        // Messages are delivered on the thread that owns this looper, so the dialog, Toast and
        // Snackbar calls run there.
        super(looper);

        this.mode             = mode;
        this.dialogs          = dialogs;
        this.location         = location;
        this.directory        = directory;
        this.fileName         = fileName;
        this.notifyInline     = notifyInline;
        this.context          = context;
        this.view             = view;

    }

    @Override
    public final void handleMessage(Message msg) {

        // The branch depends on the instance's mode, not on the message; msg.what only separates
        // success from other results.
        switch (mode) {

            case 0:

                // IllegalArgumentException is caught because dismissing a dialog whose window is
                // no longer attached throws it; the save still goes on.
                try { if (ScreenshotSaver.usePng) if (dialogs[0] != null && dialogs[0].isShowing()) dialogs[0].dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }

                // Jpeg로 저장 된 경우에만 정보 첨부를 시도
                if (!ScreenshotSaver.usePng && location != null && Build.VERSION.SDK_INT < 29) {
                    // Example: latitude 37.5 and longitude -122.3 give the refs "N" and "W";
                    // formatGpsCoordinate receives the signed values unchanged.
                    try {
                        ExifInterface exif = new ExifInterface(directory + fileName);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ScreenshotSaver.formatGpsCoordinate(location.getLatitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0.0d ? "S" : "N");
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ScreenshotSaver.formatGpsCoordinate(location.getLongitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0.0d ? "W" : "E");
                        // Rewrites the file's tags; an IOException is only logged, and the notice
                        // and finishSave still follow.
                        exif.saveAttributes();
                    } catch (IOException e) { e.printStackTrace(); }
                }

                try {

                    // Any other value skips the notice, scan and cache release, but finishSave
                    // below still runs.
                    if (msg.what == 0) {

                        if (notifyInline) {
                            ScreenshotSaver.showNotice(context, context.getString(R.string.capture_done) + "\n" + ScreenshotSaver.lastPath, view);
                        } else {
                            final String SMALL_MSG = context.getString(R.string.capture_done);
                            // A Toast when the app's notifications are enabled, otherwise a
                            // Snackbar anchored to view.
                            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                                Toast.makeText(context, SMALL_MSG, Toast.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(view, SMALL_MSG, Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        // The scan client's connection field is set before connect() so its
                        // connected callback can call scanFile.
                        if (Build.VERSION.SDK_INT < 29) {
                            MediaScanClient scanClient = new MediaScanClient(directory + fileName, ScreenshotSaver.usePng ? "image/png" : "image/jpeg");
                            MediaScannerConnection connection = new MediaScannerConnection(context, scanClient);
                            try {
                                scanClient.connection = connection;
                                scanClient.connection.connect();
                            } catch (Exception e) { e.printStackTrace(); }
                        }

                        // A null view ends up here, and the user is told through showFeedback with
                        // the save_nofile text.
                        try { view.getRootView().destroyDrawingCache(); } catch (NullPointerException e) { e.printStackTrace(); ScreenshotSaver.showFeedback(context, view, context.getString(R.string.save_nofile), true); }

                    }

                } catch (NullPointerException e) { e.printStackTrace(); ScreenshotSaver.showFeedback(context, view, context.getString(R.string.save_nofile), true); }

                // Reached after the success path and after any caught exception, but not if some
                // other exception escapes.
                ScreenshotSaver.finishSave();
                break;

            default:
                // Repeats case 0 step for step; only the text of the success message differs.
                try { if (ScreenshotSaver.usePng) if (dialogs[0] != null && dialogs[0].isShowing()) dialogs[0].dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }

                // Jpeg로 저장 된 경우에만 정보 첨부를 시도
                if (!ScreenshotSaver.usePng && location != null && Build.VERSION.SDK_INT < 29) {
                    try {
                        ExifInterface exif = new ExifInterface(directory + fileName);
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, ScreenshotSaver.formatGpsCoordinate(location.getLatitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0.0d ? "S" : "N");
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, ScreenshotSaver.formatGpsCoordinate(location.getLongitude()));
                        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0.0d ? "W" : "E");
                        exif.saveAttributes();
                    } catch (IOException e) { e.printStackTrace(); }
                }

                try {

                    if (msg.what == 0) {

                        if (notifyInline) {
                            // The inline notice adds " (.txt)" after the path.
                            ScreenshotSaver.showNotice(context, context.getString(R.string.capture_done) + "\n" + ScreenshotSaver.lastPath + " (.txt)", view);
                        } else {
                            final String SMALL_MSG = context.getString(R.string.capture_done) + " (txt)";
                            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                                Toast.makeText(context, SMALL_MSG, Toast.LENGTH_SHORT).show();
                            } else {
                                Snackbar.make(view, SMALL_MSG, Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        if (Build.VERSION.SDK_INT < 29) {
                            // The MIME type still comes from usePng, the same as in case 0.
                            MediaScanClient scanClient = new MediaScanClient(directory + fileName, ScreenshotSaver.usePng ? "image/png" : "image/jpeg");
                            MediaScannerConnection connection = new MediaScannerConnection(context, scanClient);
                            try {
                                scanClient.connection = connection;
                                scanClient.connection.connect();
                            } catch (Exception e) { e.printStackTrace(); }
                        }

                        try { view.getRootView().destroyDrawingCache(); } catch (NullPointerException e) { e.printStackTrace(); ScreenshotSaver.showFeedback(context, view, context.getString(R.string.save_nofile), true); }
                    }

                } catch (NullPointerException e) { e.printStackTrace(); ScreenshotSaver.showFeedback(context, view, context.getString(R.string.save_nofile), true); }

                // Runs as the last step of this branch, as in case 0.
                ScreenshotSaver.finishSave();
                break;
        }

    }

}
