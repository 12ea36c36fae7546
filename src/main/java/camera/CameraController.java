/*
 * Wraps an open legacy Camera and one shared Parameters object. initialize reads the zoom range,
 * setZoomLevel writes the zoom through those parameters, and focusDelayed schedules autofocus on
 * the main thread. release cancels anything still scheduled and drops the camera, after which zoom
 * and focus calls do nothing.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Zoom and focus of an open camera. The zoom step 0-5 is scaled to the camera's max zoom.
 */
public final class CameraController {
    private Camera camera;
    private final Camera.Parameters parameters;
    private final Handler handler;
    private boolean ready = false;
    private int maxZoom = 0;
    private int zoomLevel = 0;

    public CameraController(Camera camera, Camera.Parameters parameters, Context context) {
        this.camera = camera;
        this.parameters = parameters;
        // The main looper makes the delayed autofocus run on the UI thread.
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Ready means the camera supports zoom, so the zoom buttons and volume keys can step it.
     */
    public void initialize() {
        if (parameters != null && parameters.isZoomSupported()) {
            maxZoom = parameters.getMaxZoom();
            ready = true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void release() {
        // Removes every pending focus post so none fires after release.
        handler.removeCallbacksAndMessages(null);
        camera = null;
        ready = false;
    }

    public void focusDelayed(int ms) {
        handler.postDelayed(() -> {
            try {
                if (camera != null) camera.autoFocus(null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, ms);
    }

    /**
     * Sets the zoom step 0-5; -99 applies the current step again.
     */
    public void setZoomLevel(int level) {
        if (!ready) return;
        if (level != -99) zoomLevel = level;
        try {
            // Multiplying before dividing keeps precision: a maxZoom of 99 at step 3 gives 297/5 =
            // 59, and step 5 gives the full 99.
            parameters.setZoom(maxZoom * zoomLevel / 5);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
