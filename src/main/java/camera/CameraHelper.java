/*
 * Turns legacy camera info and the current display rotation into a display orientation, and picks
 * a preview size from the camera's supported list. Neither method keeps state between calls.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.WindowManager;

/**
 * Display orientation and preview size for the old camera API.
 */
public final class CameraHelper {
    private final Context context;

    public CameraHelper(Context context) {
        this.context = context;
    }

    /**
     * Degrees for Camera.setDisplayOrientation, from the camera's mounting and the display
     * rotation. A front camera is mirrored, so its angle is turned the other way.
     */
    public int getDisplayRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera mounted at 270 with the display unrotated gives (360 - 270) % 360 =
            // 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // A back camera at 90 with the display turned 90 gives (90 - 90 + 360) % 360 = 0; adding
        // 360 keeps the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The supported size within 0.1 of the w/h ratio whose height is closest to h, or null when
     * no size has that ratio.
     */
    public static Camera.Size getOptimalPreviewSize(int w, int h, Camera.Parameters parameters) {
        if (parameters == null || parameters.getSupportedPreviewSizes() == null) return null;
        double ratio = (double) w / h;
        Camera.Size optimalSize = null;
        int minDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // For 1920x1080 the target ratio is about 1.78, so 1440x1080 (1.33) is skipped.
            if (Math.abs((double) size.width / size.height - ratio) > 0.1) continue;
            // Strict less-than keeps the first of several equally close sizes.
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        return optimalSize;
    }
}
