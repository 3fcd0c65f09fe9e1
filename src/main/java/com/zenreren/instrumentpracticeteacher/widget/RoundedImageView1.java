package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * ImageView drawn with rounded corners. The roundedimageview attributes add a border:
 * border_thickness wide, an outer ring in border_outside_color and an inner ring in
 * border_inside_color (each drawn only when its colour is set).
 */
public class RoundedImageView1 extends ImageView {
	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private int borderThickness;
	private int insideColor = Color.TRANSPARENT;
	private int outsideColor = Color.TRANSPARENT;

	public RoundedImageView1(Context context) {
		this(context, null);
	}

	public RoundedImageView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The corner radius is fixed at 6dp, for example 12px at density 2.
		radius = 6 * context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
			borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
			insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
			outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
			// The TypedArray must be recycled after the last read.
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clip.reset();
		// Only the image is clipped. The border is drawn after restoreToCount, outside the clip.
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderThickness > 0) {
			// Each ring is half the thickness: the outer one along the edge, the inner one inside it.
			float ring = borderThickness / 2f;
			borderPaint.setStrokeWidth(ring);
			// Strokes are centred on their path. With thickness 8, ring is 4: the outer ring,
			// centred at 2, covers 0 to 4, and the inner one, centred at 6, covers 4 to 8.
			drawRing(canvas, outsideColor, ring / 2f);
			drawRing(canvas, insideColor, ring * 1.5f);
		}
	}

	private void drawRing(Canvas canvas, int color, float inset) {
		// Transparent counts as unset, so an explicitly transparent colour also draws no ring.
		if (color == Color.TRANSPARENT) {
			return;
		}
		borderPaint.setColor(color);
		rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawRoundRect(rect, radius, radius, borderPaint);
	}
}
