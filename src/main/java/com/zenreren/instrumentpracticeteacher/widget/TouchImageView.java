package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view, zooms it with two fingers (1x to 3x) and pans it
 * with one finger while zoomed. The image never leaves a gap at an edge it overflows. onLeftSide
 * and onRightSide tell GalleryViewPager when the image's left or right edge has reached the view's
 * edge; pagerCanScroll() is true while the image is not zoomed.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 3f;

	/** The image's left edge is at (or inside) the view's left edge. */
	public boolean onLeftSide = true;
	/** The image's right edge is at (or inside) the view's right edge. */
	public boolean onRightSide = true;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	private boolean dragging;
	/** Zoom relative to the fitted size; 1 is fitted. */
	private float scale = 1f;
	private float fitWidth;
	private float fitHeight;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		fit();
	}

	/** True while the image is not zoomed in, so a swipe may change the page. */
	public boolean pagerCanScroll() {
		return scale <= 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the image to fit the view, centred, and resets the zoom. */
	private void fit() {
		if (scaleDetector == null) {
			return; // called from ImageView's constructor, before init
		}
		// Any new image or size drops the zoom back to fitted.
		scale = 1f;
		matrix.reset();
		fitWidth = 0;
		fitHeight = 0;
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: view 1080x1920, image 2000x1000: s = min(0.54, 1.92) = 0.54. The fitted
			// image is 1080x540, moved down by 690.
			float s = Math.min(vw / (float) d.getIntrinsicWidth(), vh / (float) d.getIntrinsicHeight());
			fitWidth = d.getIntrinsicWidth() * s;
			fitHeight = d.getIntrinsicHeight() * s;
			matrix.setScale(s, s);
			matrix.postTranslate((vw - fitWidth) / 2f, (vh - fitHeight) / 2f);
		}
		setImageMatrix(matrix);
		updateSides();
	}

	private void zoom(float factor, float focusX, float focusY) {
		// The zoom is clamped to 1..3. Example: scale 2.5 and factor 1.5 give target 3, so only f
		// = 1.2 is applied.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		float f = target / scale;
		scale = target;
		// Scaling about the focus keeps the point between the fingers in place; keepInView then
		// corrects the edges.
		matrix.postScale(f, f, focusX, focusY);
		keepInView();
	}

	/** Centres the image along an axis where it is smaller than the view, else closes any gap. */
	private void keepInView() {
		matrix.getValues(values);
		float dx = correction(values[Matrix.MTRANS_X], getWidth(), fitWidth * scale);
		float dy = correction(values[Matrix.MTRANS_Y], getHeight(), fitHeight * scale);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		updateSides();
	}

	/**
	 * Returns the offset to add to trans. Example: view 1080, content 2160: trans 100 gives -100,
	 * closing the left gap; trans -1200 gives 120, closing the right gap.
	 */
	private static float correction(float trans, float view, float content) {
		if (content <= view) {
			return (view - content) / 2f - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + content < view) {
			return view - trans - content;
		}
		return 0;
	}

	private void updateSides() {
		matrix.getValues(values);
		float left = values[Matrix.MTRANS_X];
		// The 1px tolerance absorbs float rounding after scaling and correction.
		onLeftSide = left >= -1f;
		onRightSide = left + fitWidth * scale <= getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so a pinch is recognised even during a pan.
		scaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress()) {
				// At fitted size there is no pan; the image stays centred.
				if (scale > 1f) {
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					keepInView();
				}
				last.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag restarts only with a new first finger, so lifting one of two fingers does not jump.
			dragging = false;
			break;
		}
		// Always consuming keeps the rest of the gesture coming to this view.
		return true;
	}
}
