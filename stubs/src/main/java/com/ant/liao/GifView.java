/*
 * Stand-in for com.ant.liao.GifView: a View that plays the GIF resource given to setGifImage
 * through android.graphics.Movie, looping, at the GIF's own size. If Movie cannot decode the
 * resource, the resource is shown as the view's background instead (its first frame).
 */
package com.ant.liao;

import java.io.BufferedInputStream;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GifView extends View {

    private static final int FRAME_DELAY_MS = 40;

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGifImage(int resId) {
        movie = null;
        movieStart = 0;
        try {
            InputStream in = new BufferedInputStream(getResources().openRawResource(resId));
            try {
                movie = Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            Log.w("GifView", "cannot decode GIF resource " + resId + ": " + e);
        }
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        if (movie == null) {
            setBackgroundResource(resId);
        } else {
            setBackground(null);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = movie.width() + getPaddingLeft() + getPaddingRight();
        int h = movie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, getPaddingLeft(), getPaddingTop());
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }
}
