package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.widget.GalleryViewPager;

import java.util.ArrayList;

/**
 * A work's pictures full screen: the "urlList" URLs, zoomable (a GalleryViewPager leaves a zoomed
 * picture's drags to the picture), starting at "imagePos" (counted from 1), with the position shown
 * as "n/total"; the title bar's back closes it.
 */
public class ImageBrowsingActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagebrowsing_layout);
		urls = getIntent().getStringArrayListExtra("urlList");
		// An empty list also closes the screen, so the counter can never read "1/0".
		if (urls == null || urls.isEmpty()) {
			finish();
			return;
		}
		findViewById(R.id.public_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GalleryViewPager pager = findViewById(R.id.viewer);
		pager.setAdapter(new GalleryUrlActivity.UrlPagerAdapter(urls));
		pager.setOnPageChangeListener(this);
		// imagePos is clamped to 1..size and then made 0-based. With 5 URLs, imagePos 3 gives 2, 9
		// gives 4, and 0 or a missing extra gives 0.
		int position = Math.max(0, Math.min(urls.size(), getIntent().getIntExtra("imagePos", 1)) - 1);
		pager.setCurrentItem(position);
		// Called directly so the counter is filled in even when setCurrentItem reports no page
		// change, as for page 0.
		onPageSelected(position);
	}

	/**
	 * Shows the position counted from 1 over the total. Page index 2 of 5 reads "3" and "/5".
	 */
	@Override
	public void onPageSelected(int position) {
		((TextView) findViewById(R.id.curr_pos)).setText(String.valueOf(position + 1));
		((TextView) findViewById(R.id.curr_total)).setText("/" + urls.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
