package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (while a page is being marked, touches must reach
 * the page itself). setCurrentItem still works while frozen.
 */
public class CustomViewpager extends ViewPager {
	private boolean frozen;

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true stops paging by swipe; false allows it again. */
	public void setIsSrollFroze(boolean frozen) {
		this.frozen = frozen;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets the page's own views get every touch while frozen.
		return !frozen && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Frozen, the pager ignores touches that reach it.
		return !frozen && super.onTouchEvent(ev);
	}
}
