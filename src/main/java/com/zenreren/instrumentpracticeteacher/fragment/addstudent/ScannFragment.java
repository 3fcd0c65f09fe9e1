/*
 * Decodes the camera preview one frame at a time: startScan opens the camera and asks for a single
 * frame, and onPreviewFrame asks for another only when that frame holds no code. A found code goes
 * to NameFragment.findStudent, whose onCancel resumes the loop. The camera opens only when the
 * surface exists and the fragment is resumed, tracked by hasSurface, and it is closed on every
 * pause.
 */
package com.zenreren.instrumentpracticeteacher.fragment.addstudent;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.Zxing.camera.CameraManager;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

/**
 * Reads a student's QR code through the camera: each preview frame is decoded with zxing until a
 * code is found, then the student is looked up and offered for binding as NameFragment does.
 * Scanning starts again in onResume (also when ScannDialog is cancelled).
 */
public class ScannFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = ScannFragment.class.getSimpleName();
	public static ScannFragment scannFragment;
	private SurfaceHolder holder;
	private boolean hasSurface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_student_by_scann, container, false);
		CameraManager.init(getActivity().getApplicationContext());
		holder = ((SurfaceView) view.findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		scannFragment = this;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a surface the camera cannot preview yet; surfaceCreated starts the scan instead.
		if (hasSurface) {
			startScan();
		}
	}

	@Override
	public void onPause() {
		CameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cleared only if it still points here, so a newer instance that has replaced it stays
		// set.
		if (scannFragment == this) {
			scannFragment = null;
		}
		super.onDestroy();
	}

	private void startScan() {
		try {
			CameraManager.get().openDriver(holder);
			CameraManager.get().requestPreviewFrame(this);
		} catch (Exception e) {
			MyLog.e(TAG, "camera: " + e);
			CustomToast.show(getActivity(), R.drawable.toast_worning, "无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera for each frame, since decode needs the frame's real
		// width and height.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// Each request delivers one frame, so the loop continues only by asking again.
			CameraManager.get().requestPreviewFrame(this);
		} else {
			MyLog.v(TAG, "scanned " + text);
			NameFragment.findStudent(getActivity(), text, new Runnable() {
				@Override
				public void run() {
					CameraManager.get().requestPreviewFrame(ScannFragment.this);
				}
			});
		}
	}

	/**
	 * @return the text of the QR code in an NV21 frame, or null when it holds none
	 */
	public static String decode(byte[] data, int width, int height) {
		try {
			// The luminance source covers the whole frame, from (0,0) at full width and height,
			// unmirrored; in NV21 the first width*height bytes are the brightness values it reads.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startScan();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
