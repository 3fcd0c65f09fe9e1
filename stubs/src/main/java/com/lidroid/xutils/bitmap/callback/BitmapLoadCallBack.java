/*
 * Stand-in for xUtils 2's BitmapLoadCallBack: given to BitmapUtils.display, it receives the
 * decoded bitmap (or the failure) on the main looper instead of BitmapUtils setting it on the view.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Has only the two abstract methods; xUtils 2's class also has onPreLoad, onLoadStarted and
 * onLoading hooks.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
