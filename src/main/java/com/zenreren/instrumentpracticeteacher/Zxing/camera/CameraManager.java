package com.zenreren.instrumentpracticeteacher.Zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera: created by init, it opens the camera on a preview surface, hands one
 * preview frame at a time to a callback and gives the square frame in which a code is read.
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private final Context context;
	private Rect framingRect;
	private Camera camera;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call creates the manager. Later calls change nothing, so sizes come from the
	 * first context.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	/**
	 * Null until init has been called.
	 */
	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// An open camera is reused. Each call points the preview at the holder and starts it.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Cleared so that the next openDriver opens the camera again.
			camera = null;
		}
	}

	/**
	 * Asks for the next preview frame (NV21, preview size of the camera's parameters).
	 */
	public void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			// One-shot: the callback gets a single frame and must call again for the next one.
			camera.setOneShotPreviewCallback(callback);
		}
	}

	/**
	 * @return a centred square two thirds of the screen width wide
	 */
	public Rect getFramingRect() {
		// Computed once and kept, so later changes to the screen size are not picked up.
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// On a 1080x1920 screen: size 720, left 180, top (1920 - 720) / 3 = 400.
			int size = metrics.widthPixels * 2 / 3;
			int left = (metrics.widthPixels - size) / 2;
			int top = (metrics.heightPixels - size) / 3;
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}
}
