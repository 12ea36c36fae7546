/*
 * Follows the camera path of SmartCompass: a permission request on first start, then a restart
 * once access is granted. After that, a Preview surface opens the back camera, and the zoom
 * changes with the volume keys and the compass view's on-screen buttons. Zoom is read back from
 * the camera's parameters after each batch of input, so every assertion checks a cumulative value.
 * The camera info is registered before launch, and zoom support is set on the opened camera before
 * surfaceChanged.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: the camera permission, then the camera behind the compass, zoomed by volume keys and buttons. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

    /**
     * Sends only key-down events and returns the camera's zoom after all of them.
     */
    private static int pressForZoom(SmartCompass compass, Camera camera, int... keys) {
        for (int key : keys) {
            compass.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        return camera.getParameters().getZoom();
    }

    private static int tapForZoom(Camera camera, RectF button, int times) {
        for (int i = 0; i < times; i++) {
            // Sends only ACTION_DOWN at the centre of the button's drawn rectangle, through the
            // static compassView.
            SmartCompass.compassView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    button.centerX(), button.centerY(), 0));
        }
        return camera.getParameters().getZoom();
    }

    @Test
    public void permissionDeniedThenGrantedRestartsAndTheCameraZoomsByKeysAndButtons() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0, facing back and mounted at 90°, is the only camera the shadow reports.
        ShadowCamera.addCameraInfo(0, back);
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.prefs().edit().putBoolean("isgps", false).apply();       // the camera view is on by default
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // as after a tap on the launcher

        // first start: the camera permission is asked for, and a denial says why it is needed
        ActivityController<SmartCompass> first = Host.compass();
        ShadowActivity.PermissionsRequest asked = shadowOf(first.get()).getLastRequestedPermission();
        // The camera request uses code 1, and the result calls below pass the same code back.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // onRequestPermissionsResult is called directly, as the system would call it after the
        // prompt.
        first.get().onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        TextView message = first.get().findViewById(R.id.snackbar_text);
        assertEquals(first.get().getString(R.string.permission_camera), message.getText().toString());
        assertFalse(first.get().isFinishing());

        // allowed: the screen closes and starts again
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        first.get().onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        // Idling runs the posted work, so the restart intent is recorded.
        ShadowLooper.idleMainLooper();
        Intent again = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SmartCompass.class.getName(), again.getComponent().getClassName());
        // The new screen is built from that exact intent.
        SmartCompass compass = Robolectric.buildActivity(SmartCompass.class, again).setup().get();

        // the surface comes up: the back camera (zoom 0 to 10) previews behind the compass
        Preview preview = compass.findViewById(R.id.preview_compass);
        // The test drives the surface callbacks by hand; surfaceCreated opens the camera that is
        // then read from the private camera field.
        preview.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(preview, "camera");
        // Zoom support and a maximum of 10 are set after the camera opens and before
        // surfaceChanged starts the preview.
        camera.getParameters().set("zoom-supported", "true");
        camera.getParameters().set("max-zoom", "10");
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        assertTrue(shadowOf(camera).isPreviewing());
        // The 90° mounting comes out as a display orientation of 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // volume up shows the zoom buttons, then steps in; volume down steps out
        assertEquals(4, pressForZoom(compass, camera,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume-down step takes 2 off, from 4 to 2.
        assertEquals(2, pressForZoom(compass, camera, KeyEvent.KEYCODE_VOLUME_DOWN));

        // the on-screen buttons, drawn last: in, then out past the widest view (no change there)
        List<RectF> bitmaps = Host.draw().bitmaps;
        // The second-to-last drawn bitmap is the zoom-in button: 2 plus one step is 4.
        assertEquals(4, tapForZoom(camera, bitmaps.get(bitmaps.size() - 2), 1));
        // The last bitmap is zoom-out: 4 goes to 2 and then 0, and the third tap leaves 0 because
        // the widest view cannot go lower.
        assertEquals(0, tapForZoom(camera, bitmaps.get(bitmaps.size() - 1), 3));
    }
}
