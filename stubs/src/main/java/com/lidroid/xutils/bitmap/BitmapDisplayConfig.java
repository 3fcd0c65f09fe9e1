/*
 * Stand-in for xUtils 2's BitmapDisplayConfig: the loading and load-failed drawables BitmapUtils
 * used for one display call, handed to BitmapLoadCallBack.onLoadCompleted.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Has no setters and no size, animation or bitmap-config options, unlike xUtils 2's
 * BitmapDisplayConfig.
 */
public class BitmapDisplayConfig {

    private final Drawable loadingDrawable;
    private final Drawable loadFailedDrawable;

    public BitmapDisplayConfig(Drawable loadingDrawable, Drawable loadFailedDrawable) {
        this.loadingDrawable = loadingDrawable;
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }
}
