package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * On/off switch drawn on the canvas: a rounded track (blue when on, grey when off) with a white
 * knob at the right when on and at the left when off. A tap flips it and tells the
 * OnChangedListener; setChoose sets the state without telling it.
 */
public class SlipButton extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked;
	private OnChangedListener listener;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so a tap ends in performClick.
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** Sets the state shown, without calling the listener. */
	public void setChoose(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// The state flips before notifying, so the listener gets the new state.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		// super.performClick also runs any OnClickListener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Default size is 52dp by 30dp, for example 104x60px at density 2. Exact or at-most specs
		// from the parent still win.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float r = h / 2f;
		track.set(left, top, left + w, top + h);
		paint.setColor(checked ? getResources().getColor(R.color.main_bg) : Color.rgb(0xCC, 0xCC, 0xCC));
		canvas.drawRoundRect(track, r, r, paint);
		// Example: height 60 gives r 30, inset 5 and a knob of radius 25, leaving a 5px track
		// margin around it.
		float inset = h / 12f;
		float cx = checked ? left + w - r : left + r;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + r, r - inset, paint);
	}
}
