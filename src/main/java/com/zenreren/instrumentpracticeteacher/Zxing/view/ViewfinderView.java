package com.zenreren.instrumentpracticeteacher.Zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.Zxing.camera.CameraManager;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview.
 */
public final class ViewfinderView extends View {

	private static final String TAG = "ViewfinderView";
	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private int line_h;
	private int p_left;
	private int scannerAlpha;
	private static final int[] SCANNER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
	private static final long ANIMATION_DELAY = 100L;
	private static final int OPAQUE = 0xFF;
	private Bitmap lineBM;

	private Collection<ResultPoint> possibleResultPoints;

	private Collection<ResultPoint> lastPossibleResultPoints;

	/**
	 * This constructor is used when the class is built from an XML resource.
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyLog.v(TAG, "ViewfinderView()");
		// Initialize these once for performance rather than calling them every time in onDraw().
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		scannerAlpha = 0;
		possibleResultPoints = new HashSet<ResultPoint>(5);

		lineBM = BitmapFactory.decodeResource(getResources(), R.drawable.bar_line);
		// The line bitmap is scaled to two thirds of the screen width minus 10dp, keeping its
		// original height; e.g. a 1080px screen at 3x density gives 720 - 30 = 690px.
		lineBM = BitmapUtil.smallBM(lineBM, DipUtil.getScreenWidth() * 2 / 3 - DipUtil.getIntDip(10), lineBM.getHeight());

		p_left = DipUtil.getIntDip(5);

		// getHandler() returns null until the view is attached to a window, so at construction
		// time handler is normally null and the runnable below does nothing.
		handler = getHandler();
		myRunnable.run();
	}

	private Handler handler;

	/**
	 * 用定时执行代替线程来刷新界面
	 */
	private Runnable myRunnable = new Runnable() {
		@SuppressLint("WrongCall")
		@Override
		public void run() {
			// The null check keeps the first run from posting anything; once a handler is set,
			// each run reposts itself with no delay and invalidates on every pass.
			if (handler != null) {
				handler.postDelayed(this, 0);
				invalidate();
			}
		}
	};
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until CameraManager has been created and a framing rect exists.
		if(CameraManager.get() == null){
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null || paint == null) {
			return;
		}
		// refresh everything
		paint.setColor(resultBitmap != null ? resultColor : maskColor);

		if (line_h == 0) {
			line_h = 0;
		}

          MyLog.v(TAG, "frame.top = " + frame.top + "frame.buttom = " + frame.bottom);
          MyLog.v(TAG, "frame.left = " + frame.left + "frame.right = " + frame.right);

		// With a result bitmap shown, the animation stops, because no further invalidate is
		// scheduled.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(OPAQUE);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// Request another update at the animation interval, repainting
			// only the framing rect.
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	public void drawViewfinder() {
		MyLog.v(TAG, "drawViewfinder()");
		// Clearing the result bitmap returns the view to the live scanning state on the next draw.
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap instead of the live scanning display.
	 * 
	 * @param barcode
	 *            An image of the decoded barcode.
	 */
	public void drawResultBitmap(Bitmap barcode) {
		MyLog.v(TAG, "drawResultBitmap()");
		resultBitmap = barcode;
		invalidate();
	}

	/**
	 * The HashSet drops a point that equals one already stored.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		MyLog.v(TAG, "addPossibleResultPoint()");
		possibleResultPoints.add(point);
	}

}
