/*
 * A RelativeLayout holding one full-size TouchImageView that it fills from an image URL through
 * xUtils BitmapUtils. Both constructors build the view in init, so setUrl and getImageView work
 * right after construction.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zenreren.instrumentpracticeteacher.R;

public class UrlTouchImageView extends RelativeLayout {
	  protected Context mContext;
	  protected TouchImageView mImageView;
	  private BitmapUtils bitmapUtilsImg = null;

	  public UrlTouchImageView(Context ctx) {
	    super(ctx);
	    mContext = ctx;
	    init();
	    bitmapUtilsImg = new BitmapUtils(ctx);
	    // Only this constructor sets placeholder images for loading and failure; the attribute
	    // constructor leaves BitmapUtils unconfigured.
	    bitmapUtilsImg.configDefaultLoadingImage(R.drawable.loading1);
	    bitmapUtilsImg.configDefaultLoadFailedImage(R.drawable.loading1);
	  }

	  public UrlTouchImageView(Context ctx, AttributeSet attrs) {
	    super(ctx, attrs);
	    mContext = ctx;
	    init();
	    bitmapUtilsImg = new BitmapUtils(ctx);
	  }

	  public TouchImageView getImageView() {
	      return mImageView;
	  } 

	  protected void init() {
	    mImageView = new TouchImageView(mContext);
	    // FILL_PARENT on both axes makes the image view cover the whole layout.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    mImageView.setLayoutParams(params);
	    addView(mImageView);
	  }
	  
	  public void setUrl(String imageUrl) {
		bitmapUtilsImg.display(mImageView, imageUrl, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				ImageView img = (ImageView)container;
				// The MATRIX scale type is set before the bitmap, so the image is drawn through
				// the view's image matrix rather than a fitted scale type.
				img.setScaleType(ImageView.ScaleType.MATRIX);
				img.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
			}
		});
	  }
	}
