/*
 * Shows a camera preview on a SurfaceView and keeps its newest frame. The surface callbacks set
 * the order. surfaceCreated opens the remembered camera and attaches the holder. The first
 * surfaceChanged picks a preview size, starts the preview and builds the CameraController.
 * surfaceDestroyed stops and frees the camera and resets the flag, so the next create and change
 * set it up again. The preview size, rotation and newest frame stay in static fields after the
 * surface is destroyed.
 */
package kr.teltevex.compass;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import camera.CameraController;
import camera.CameraHelper;

/**
 * Camera preview on a SurfaceView. The latest frame, preview size, rotation and camera id are
 * static, so decodeFrame and setZoomLevel work without an instance.
 */
public final class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	
	private final SurfaceHolder holder;
	private 		Camera			camera;
	private			Camera.Parameters parameters;
	private			static boolean	landscape = true; // 카메라 촬영 방향
	private 		static int		previewWidth=0, previewHeight=0;
	private 		static int 		cameraId = -1; // 0: 후면, 1: 전면

	private 		static byte[]	frameData = null; // 프리뷰 프레임 데이터
	private final 	Context 		context; // 생성자로 바로 초기화
	private 		static CameraController cameraController; // 카메라 컨트롤 클래스
	private 		boolean 		previewStarted=false;

	// 장치 회전
	private 		static int		rotation=0;
	/**
	 * Stays true until a CameraController exists and reports its own state.
	 */
	private 		static boolean	ready = true;

	public	static  boolean isReady() { return ready; }
	
	@Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Only the first size change after surfaceCreated configures the camera. Later changes are
		// ignored until the surface is destroyed and created again.
		if ( previewStarted ) return;
        try {
            if (camera != null) {
                CameraHelper cameraHelper = new CameraHelper(context);
                try {
                    parameters = camera.getParameters();
					rotation  = cameraHelper.getDisplayRotation(cameraId);
					// When the display is turned by 90 or 270, width and height are swapped so
					// they match the camera's sensor axes. For example, a 1080x1920 surface
					// becomes 1920x1080.
					landscape = rotation == 0 || rotation == 180;

					if (rotation != 0) camera.setDisplayOrientation(rotation);

					// 스마트폰 회전 시 처리
					if (!landscape) {
						int temp = w; w = h; h = temp; // swap(w, h)
					}
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

				// The loop below runs only when the helper finds no size.
				Camera.Size previewSize = CameraHelper.getOptimalPreviewSize(w, h, parameters);
				// 지원하는 크기 중 화면 비율과 크기가 가장 가까운 것을 선택
				if (previewSize == null && parameters != null) {
					float ratio = (float)w / h;
					int penalty, minPenalty=100000;
					for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
						float sizeRatio = (float)size.width / size.height;
						// The size gap is weighted by the aspect-ratio gap. For a 1920x1080
						// target, 1280x720 scores 0 because its ratio matches, while 640x480
						// scores (1280+600)*0.444, which is 835.
						penalty = (int)((Math.abs(w - size.width)+Math.abs(h - size.height)) * Math.abs(sizeRatio - ratio));
						// Ties keep the size listed first, because the comparison is strict.
						if (previewSize == null || penalty < minPenalty) {
							minPenalty  = penalty;
							previewSize = size;
						}
					}
				}
				// With no size available, the surface size is asked for as it is.
				if (previewSize == null) {
					previewWidth  = w;
					previewHeight = h;
				} else {
					previewWidth  = previewSize.width;
					previewHeight = previewSize.height;
				}

				try {
					parameters.setPreviewSize(previewWidth, previewHeight);
					camera.setParameters(parameters);
					camera.startPreview();
					previewStarted = true;
				} catch (RuntimeException e) { // 지원하지 않는 크기이면 640x480으로 재시도
					previewWidth  = 640;
					previewHeight = 480;
					try {
						parameters.setPreviewSize(previewWidth, previewHeight);
						camera.setParameters(parameters);
						camera.startPreview();
						previewStarted = true;
					} catch (RuntimeException e2) {
						e2.printStackTrace();
						return;
					}
				}
            } else {
                // With permission granted and no warning given yet, the toast is shown and the
                // flag is left alone. In every other case the flag is set and no toast is shown.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && !permissionWarned) {
                    Toast.makeText(context, context.getString(R.string.camera_busy_error), Toast.LENGTH_LONG).show();
                } else {
                    permissionWarned = true;
                }
            }

            if (camera != null) {
				// Each started preview gets a new controller, and its readiness replaces the
				// static ready flag.
				cameraController = new CameraController(camera, parameters, context);
                cameraController.initialize();
                ready = cameraController.isReady();
                camera.setPreviewCallback(this);  // @override onPreviewFrame()

				float previewRatio, screenRatio, diff;
				previewRatio	= (float) previewWidth / previewHeight; // 카메라 방향
				screenRatio		= (float) w / h; // 스마트폰 방향
				diff 			= Math.abs(previewRatio - screenRatio);
				// The layout changes only when the ratios differ by more than 0.115 and the
				// preview is also wider than the screen or differs by more than 0.1725. A 640x480
				// preview on a 1920x1080 surface differs by 0.444, so updateLayout runs.
				if(diff > 0.115F) {
					previewRatio = (float) previewWidth / previewHeight;
					if (previewRatio > screenRatio || Math.abs(previewRatio-screenRatio) > 0.1725F) updateLayout(w, h);
				}
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }  
  
    @Override  
    public void surfaceCreated(SurfaceHolder holder) { 
		previewStarted = false;
		// If opening fails, the camera is released and set to null, so surfaceChanged takes its
		// no-camera branch.
		if (camera == null) try {
			if(cameraId >= 0) {
				camera = Camera.open(cameraId);
			} else {
				camera = Camera.open();
				// With no id chosen yet, the default camera is opened and recorded as id 0.
				cameraId = 0;
			}
			camera.setPreviewDisplay(this.holder);
		} catch (Exception e) {
			if (camera != null) camera.release();
			camera = null;
			e.printStackTrace();
		}
    }  
  
    @Override  
    public void surfaceDestroyed(SurfaceHolder holder) {  
    	if ( camera == null ) {
    		previewStarted = false;
    		return;
    	}
        try {
			// The frame callback is cleared before stopPreview and release, so no frame arrives
			// for a camera that is gone.
			camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (RuntimeException e) {
			e.printStackTrace();
        }
        camera = null;
        parameters = null;
		if(cameraController!=null) cameraController.release();
		previewStarted = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
    	// Keeps the buffer reference without copying. A null frame leaves the last good one in
    	// place.
    	if ( data != null ) frameData = data;
	}

	private boolean permissionWarned = false;

	// 프리뷰 데이터를 이용하여 정적으로 Bitmap으로 변환
	public static Bitmap decodeFrame()  {
		int width = previewWidth, height = previewHeight;
		byte[] data = frameData;
		// Returns null until surfaceChanged has set a size and at least one frame has arrived.
		if(width==0 || height==0 || data == null) return null;
		
		int frameSize = width * height;
		int r, g, b, y1192, y, i, uvp, u, v;
		int rgb[];
		Bitmap bitmap = null;

		try {
			rgb = new int[frameSize];
			i = 0;
			for(int j = 0; j < height; j++) {
				// The buffer is read as width*height luma bytes followed by interleaved V,U pairs.
				// Each pair covers two pixels across and two rows down. For width 4, rows 2 and 3
				// read chroma from frameSize+4.
				uvp = frameSize + (j >> 1) * width;
				u = 0;
				v = 0;
				for (int k = 0; k < width; k++) {
					y = (255 & data[i]) - 16;
					if (y < 0) 	y = 0;
					if ((k & 1) == 0) {
						// If the chroma runs past the end of the buffer, the rest of that row
						// keeps the value 0.
						if(uvp > data.length-1) {
							break;
						}
						v = (255 & data[uvp++]) - 128;
						u = (255 & data[uvp++]) - 128;
					}
					y1192 = 1192 * y;
					r 	  = y1192 + 1634 * v;
					g 	  = y1192 -  833 * v - 400 * u;
					b 	  = y1192 + 2066 * u;

					// The clamp keeps each channel within 18 bits, so bits 10 to 17 hold the 8-bit
					// value. The shifts move those bits to blue 0–7, green 8–15 and red 16–23,
					// with alpha set to full.
					r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
					g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
					b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
					rgb[i++] = ((b >> 10) & 0xff) | ((g >> 2) & 0xff00) | ((r << 6) & 0xff0000) | 0xff000000;
				}
			}
			
			CreateBitmap:
			{
				bitmap = Bitmap.createBitmap(rgb, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

				// 90°, 270°, 좌우 반전 처리
				if (rotation != 0)
					bitmap = rotateBitmap(bitmap, rotation);
				// Odd camera ids are mirrored across the vertical axis after rotation. If
				// mirroring runs out of memory, the break leaves the rotated bitmap as it is.
				if (cameraId % 2 == 1 && bitmap != null) { // 전면 카메라
					try {
						Matrix flip = new Matrix();
						flip.preScale(-1, 1);
						Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, true);
						if (bitmap != flippedBitmap) {
							bitmap.recycle();
							bitmap = flippedBitmap;
						}
					} catch (java.lang.OutOfMemoryError e) {
						break CreateBitmap;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace(); // 메모리 부족
			if ( bitmap != null) bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Returns the input when degrees is 0 or the bitmap is null. On success the input is recycled,
	 * so callers must use only the returned bitmap. Out of memory returns the original bitmap
	 * without rotation.
	 */
	public 			static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// 비트맵을 중심 기준으로 회전
		if (degrees == 0 || bitmap == null) return bitmap;

		Matrix m = new Matrix();
		m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

		try {
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			if (bitmap != rotatedBitmap) {
				bitmap.recycle();
				bitmap = rotatedBitmap;
			}
		} catch (OutOfMemoryError e) {
			return bitmap; // Out of Memory 오류에 대비
		}
		return bitmap;
	}
	/**
	 * In landscape the view takes the full height, and its width follows the preview ratio with
	 * equal side margins. For example, h=1080 with a 640x480 preview gives a width of 1440, and
	 * w=1920 leaves 240 on each side.
	 */
	private void updateLayout(int w, int h) {
		RelativeLayout.LayoutParams lp;
		if(landscape) { // 가로 방향
			lp = new RelativeLayout.LayoutParams((int)(h / (float)previewHeight * previewWidth), h);
			lp.leftMargin = lp.rightMargin = (w - (int)(h / (float)previewHeight * previewWidth))/2;
		} else { // 세로 방향
			lp = new RelativeLayout.LayoutParams(h, (int)(h / (float)previewHeight * previewWidth));
			lp.topMargin = lp.bottomMargin = (w - (int)(h / (float)previewHeight * previewWidth))/2;
		}
		this.setLayoutParams(lp);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus) return;
		// When the window regains focus, the controller is asked to focus again after 2500.
		if (cameraController!=null) cameraController.focusDelayed(2500);
	}
	/**
	 * Does nothing until surfaceChanged has built a controller.
	 */
	public static void setZoomLevel(int zoomLevel) {
    	if (cameraController != null) cameraController.setZoomLevel(zoomLevel);
	}
	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		// Registering this view as the holder's callback is what drives the create, change and
		// destroy sequence above.
		holder.addCallback(this); // @override surfaceCreated()
	}	  
}
