/*
 * Shows the picture URLs of the "imgs" extra in a swipeable GalleryViewPager, one zoomable
 * UrlTouchImageView page per URL, opening at the "current" index. Without the list the screen
 * closes at once. ImageBrowsingActivity reuses the nested adapter for its own pictures.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenreren.instrumentpracticeteacher.widget.GalleryViewPager;
import com.zenreren.instrumentpracticeteacher.widget.UrlTouchImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A question's or reply's pictures full screen: the "imgs" URLs, zoomable, starting at "current".
 */
public class GalleryUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_imgs);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("imgs");
		// A missing extra closes the screen before the pager gets an adapter, and the return stops
		// onCreate from going on.
		if (urls == null) {
			finish();
			return;
		}
		GalleryViewPager pager = findViewById(R.id.viewer);
		pager.setAdapter(new UrlPagerAdapter(urls));
		// With no "current" extra the first picture (index 0) is shown.
		pager.setCurrentItem(getIntent().getIntExtra("current", 0));
	}

	/**
	 * One zoomable page per picture URL; the shown page's picture is the pager's current view.
	 */
	static class UrlPagerAdapter extends PagerAdapter {
		private final List<String> urls;

		UrlPagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			UrlTouchImageView page = new UrlTouchImageView(container.getContext());
			page.setUrl(urls.get(position));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is dropped from the container once the pager no longer keeps that page.
			container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Each time the shown page changes, the pager's mCurrentView is pointed at that page's
			// image view, so GalleryViewPager works with the picture on screen.
			super.setPrimaryItem(container, position, object);
			((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
		}
	}
}
