/*
 * Feeds a hand-built NV21 camera frame into Preview and checks the colours from
 * Preview.decodeFrame against the BT.601 YUV-to-RGB formulas. The shadow camera is given one
 * back-facing camera. The surface callbacks are called in the order a real surface uses: created,
 * changed, destroyed.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** Expected colour from the BT.601 formulas in floating point, clamped to 0..255. */
    private static void assertYuv(int y, int u, int v, int pixel) {
        // Worked example for luma 120, U 100 and V 170: l = 1.164 × 104 = 121.06, red = 121.06 +
        // 1.596 × 42 = 188.1, green = 121.06 − 34.15 + 10.95 = 97.9, blue = 121.06 − 56.50 = 64.6.
        double l = 1.164 * (y - 16);
        double[] rgb = {l + 1.596 * (v - 128), l - 0.813 * (v - 128) - 0.391 * (u - 128), l + 2.018 * (u - 128)};
        int[] got = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        assertEquals(255, Color.alpha(pixel));
        for (int c = 0; c < 3; c++) {
            // The tolerance of 1.5 leaves room for integer arithmetic and rounding in the decoder.
            assertEquals("channel " + c, Math.max(0, Math.min(255, rgb[c])), got[c], 1.5);
        }
    }

    @Test
    public void decodeFrameTurnsAnNv21FrameIntoColours() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Preview preview = new Preview(RuntimeEnvironment.getApplication(), null);
        preview.surfaceCreated(preview.getHolder());
        // The camera offers 320x240 and 640x480; a 320x240 surface picks 320x240.
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 320, 240);

        // NV21: 320x240 luma, then one V,U pair per 2x2 block. Luma 120 on the left half and 60 on
        // the right; chroma V=170,U=100 for rows 0-119 and neutral below.
        int w = 320, h = 240;
        // 320 × 240 × 3 / 2 = 115200 bytes: 76800 of luma followed by 38400 of chroma.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int k = 0; k < w; k++) frame[j * w + k] = (byte) (k < w / 2 ? 120 : 60);
        }
        for (int j = 0; j < h / 2; j++) {
            for (int k = 0; k < w; k += 2) {
                // Chroma row j serves luma rows 2j and 2j+1, so j < 60 covers rows 0 to 119.
                // (byte) 170 is stored as −86, so the decoder must read the bytes as unsigned to
                // get V = 170.
                frame[w * h + j * w + k] = (byte) (j < h / 4 ? 170 : 128);
                frame[w * h + j * w + k + 1] = (byte) (j < h / 4 ? 100 : 128);
            }
        }
        preview.onPreviewFrame(frame, null);

        Bitmap bitmap = Preview.decodeFrame();
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
        assertYuv(120, 100, 170, bitmap.getPixel(0, 0));
        // (319, 119) is the last coloured row, on the right half; (159, 120) below is the first
        // neutral row, still left of the split at x = 160.
        assertYuv(60, 100, 170, bitmap.getPixel(319, 119));
        assertYuv(120, 128, 128, bitmap.getPixel(159, 120));
        assertYuv(60, 128, 128, bitmap.getPixel(160, 239));
        preview.surfaceDestroyed(preview.getHolder());
    }
}
