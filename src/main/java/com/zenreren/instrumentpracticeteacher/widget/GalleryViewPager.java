/*
 * A ViewPager that pages only when the current TouchImageView allows it. Both touch handlers
 * measure pointer 0's offset from the last ACTION_DOWN through handleMotionEvent and apply one
 * rule. The pager takes the event if the image reports pagerCanScroll, if the image is at its
 * right edge and the finger moves left, if it is at its left edge and the finger moves right, or
 * on a down event while it is at either edge. Otherwise the handler returns false.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {
	
	/**
	 * Must be assigned before any touch arrives, since both handlers read its pagerCanScroll,
	 * onLeftSide and onRightSide.
	 */
	public TouchImageView mCurrentView;
	/**
	 * Pointer 0's position at the latest ACTION_DOWN, used as the origin for every delta.
	 */
	PointF last;
	
    public GalleryViewPager( Context context) {
        super(context);
    }

    public GalleryViewPager( Context context,  AttributeSet attrs) {
        super(context, attrs);
    } 
    
    /**
     * Returns the movement since the last ACTION_DOWN for move and up events,
     * otherwise null.
     */
    private float[] handleMotionEvent(MotionEvent ev) {
        float[] delta = null;
        // Masking drops the pointer index, so secondary-pointer actions match no case and return
        // null.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	last = new PointF(ev.getX(0), ev.getY(0));
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            final PointF current = new PointF(ev.getX(0), ev.getY(0));
            delta = new float[] { current.x - last.x, current.y - last.y };
        }
        return delta;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {   	
    	boolean handled = false;
    	// An up event always goes to the pager first, so a drag the pager started can end even
    	// when the rule below rejects this event.
    	if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
    		super.onTouchEvent(ev);
        float[] delta = handleMotionEvent(ev);
        if (mCurrentView.pagerCanScroll()) {
        	handled = super.onTouchEvent(ev);
        } else if (delta != null && mCurrentView.onRightSide && delta[0] < 0) {
            handled = super.onTouchEvent(ev);
        } else if (delta != null && mCurrentView.onLeftSide && delta[0] > 0) {
            handled = super.onTouchEvent(ev);
        } else if (delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
        	handled = super.onTouchEvent(ev);
        } else {
        	handled = false;
        }
        return handled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       	boolean handled = false;
       	if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
       		super.onInterceptTouchEvent(ev);
        float[] delta = handleMotionEvent(ev);
        if (mCurrentView.pagerCanScroll()) {
        	handled = super.onInterceptTouchEvent(ev);
        } else if (delta != null && mCurrentView.onRightSide && delta[0] < 0) {
            handled = super.onInterceptTouchEvent(ev);
        } else if (delta != null && mCurrentView.onLeftSide && delta[0] > 0) {
            handled = super.onInterceptTouchEvent(ev);
        } else if (delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            handled = super.onInterceptTouchEvent(ev);
        } else {
        	handled = false;
        }
        return handled;
    }
}
