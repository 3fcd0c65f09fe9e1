/*
 * Pages a supplied list of DrawView objects in a ViewPager. Each page downloads the image from its
 * matching entry's "image_url" and uses it as the canvas background. After the download, if errors
 * is non-empty, the marks under "page" plus the position are drawn, scaled from errors' "width"
 * and "height". Check marks saved from an earlier visit are then put back. destroyItem saves a
 * leaving page's check marks into checkErrors. setPrimaryItem records the current view and a
 * position-to-view map.
 */
package com.zenreren.instrumentpracticeteacher.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.DrawView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkPageAdapter extends PagerAdapter {
	private static final String TAG = WorkPageAdapter.class.getSimpleName();
	private Activity context;
	private List<DrawView> mImageViews;
	private List<Map<String, Object>> datas;
	/**
	 * Target size passed to setCanvasBg when a page's image arrives.
	 */
	private int width, height;
	private boolean optionEnable;
	private View mCurrentView;
	private Map<String, Object> errors;
	/**
	 * Maps a page position to that page's check data. destroyItem fills it and the download's
	 * success callback reads it.
	 */
	private Map<Integer, Map<Integer, DrawView.CheckElement>> checkErrors;

	public WorkPageAdapter(Activity context, List<DrawView> imageViews,
			List<Map<String, Object>> datas, Map<String, Object> errors,
			int width, int height, boolean optionEnable) {
		this.context = context;
		this.mImageViews = imageViews;
		this.datas = datas;
		this.width = width;
		this.height = height;
		this.optionEnable = optionEnable;
		this.errors = errors;
		checkErrors = new HashMap<Integer, Map<Integer, DrawView.CheckElement>>();
	}

	@Override
	public int getCount() {
		MyLog.v(TAG, "getCount()");
		// A null page list counts as zero pages.
		return null == mImageViews ? 0 : mImageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		MyLog.v(TAG, "isViewFromObject()");
		// instantiateItem returns the DrawView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// mCurrentView is the latest primary page. viewGroup is created on first use and keeps the
		// last view shown as primary for each position.
		mCurrentView = (View) object;
		if (null == viewGroup) {
			viewGroup = new HashMap<Integer, View>();
		}
		viewGroup.put(position, (View) object);

	}

	/**
	 * Public and null until setPrimaryItem first runs.
	 */
	public HashMap<Integer, View> viewGroup;

	@Override
	public void destroyItem(View container, int position, Object object) {
		MyLog.v(TAG, "destroyItem() : arg1 = " + position);

		((ViewPager) container).removeView(mImageViews.get(position));

		// Keep the marks made on this page so they can be restored when it is shown again
		if (mImageViews.get(position).getCheckDatas().size() > 0) {
			// Stores the DrawView's current check map, replacing any earlier entry for this
			// position.
			checkErrors.put(position, mImageViews.get(position)
					.getCheckDatas());
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		MyLog.v(TAG, "instantiateItem() : position = " + position);

		// Pages are not created here. The same DrawView object is both the page view and the key
		// returned to the pager.
		final DrawView view = mImageViews.get(position);
		String imageUrl = (String) datas.get(position).get("image_url");
		if (null != imageUrl && !"".equals(imageUrl)) {
			// The file name includes the position, so position 3 saves to TeacherConfig.DIR +
			// separator + "test3.jpg".
			String savePathBase = TeacherConfig.DIR + File.separator + "test";

			// When there is a URL, the view is added to the pager right after the download starts.
			// The background appears only when onSuccess runs.
			XutilsHttpClient.getInstance(context).download(
					imageUrl,
					savePathBase + position + ".jpg",
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							MyLog.v(TAG, "onLoading()");
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure()");
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							MyLog.v(TAG, "onSuccess() : path = "
									+ responseInfo.result.getPath());
							view.setCanvasBg(responseInfo.result.getPath(),
									width, height);

							if (null != errors && !errors.isEmpty()) {
								MyLog.v(TAG, "errors = " + errors.toString());
								// Width and height go through String.valueOf before parsing, so
								// both numbers and numeric strings work: 720.0 becomes "720.0" and
								// then 720.0. A missing key becomes "null", which parseDouble
								// rejects.
								view.showErrors(
										Double.parseDouble(String
												.valueOf(errors.get("width"))),
										Double.parseDouble(String
												.valueOf(errors.get("height"))),
										(List) errors
												.get("page" + position));
							}
							// Runs after the background is set, so restored marks are drawn over
							// the downloaded image.
							if (null != checkErrors.get(position)) {
								view.setCheckDatas(checkErrors.get(position));
							}
						}
					});

			((ViewPager) container).addView(view);
		}

		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		MyLog.v(TAG, "restoreState()");
	}

	@Override
	public Parcelable saveState() {
		MyLog.v(TAG, "saveState()");
		// Returning null means the pager saves no adapter state, and restoreState only logs.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		MyLog.v(TAG, "startUpdate()");
	}

	@Override
	public void finishUpdate(View container) {
		MyLog.v(TAG, "finishUpdate()");
	}

}
