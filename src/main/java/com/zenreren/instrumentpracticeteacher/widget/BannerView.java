package com.zenreren.instrumentpracticeteacher.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.BannerViewAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.SquareAdv;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Advertisement banner (layout banner_view): loads the list from ADV_LIST when created
 * ({"data":[{image_url, url}]}), shows one page per advertisement through BannerViewAdapter, with
 * a dot per page (banner_page_highlight for the page shown, banner_page_normal for the others).
 * bannerStartPlay / bannerStopPlay start and stop moving to the next page every few seconds. The
 * banner is hidden while there is no advertisement.
 */
public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Four seconds between automatic page changes.
	 */
	private static final long PLAY_INTERVAL_MS = 4000;

	private final ViewPager pager;
	private final LinearLayout dots;
	private final List<ImageView> pages = new ArrayList<ImageView>();
	private boolean playing;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = pages.size();
			// With one page or none there is nothing to move to, but the timer keeps rescheduling
			// while playing.
			if (count > 1) {
				// Wraps to the first page after the last, so page 2 of 3 goes to 0.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			}
			// Re-posts itself only while playing, so bannerStopPlay ends the loop.
			if (playing) {
				postDelayed(this, PLAY_INTERVAL_MS);
			}
		}
	};

	public BannerView(Context context) {
		this(context, null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewPager has no height of its own, so the banner is at least 150dp tall when its
		// parent does not fix its height.
		setMinimumHeight((int) (150 * getResources().getDisplayMetrics().density));
		LayoutInflater.from(context).inflate(R.layout.banner_view, this, true);
		pager = findViewById(R.id.viewPager1);
		dots = findViewById(R.id.point_layout);
		pager.setOnPageChangeListener(this);
		// Hidden until setAdvs receives at least one advertisement.
		setVisibility(View.GONE);
		// The request starts from the constructor, so every inflated banner loads the list.
		loadAdvs();
	}

	private void loadAdvs() {
		DataRetrieve.get(getContext(), TeacherConfig.ADV_LIST, new HashMap<String, String>(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray data = new JSONObject(responseInfo.result).optJSONArray("data");
					// Without a data array, the banner stays as it was. A body that is not JSON is
					// only printed.
					if (data != null) {
						ArrayList<SquareAdv> advs = new Gson().fromJson(data.toString(),
								new TypeToken<ArrayList<SquareAdv>>() {
								}.getType());
						setAdvs(advs);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** Shows the given advertisements, one page and one dot each. */
	public void setAdvs(ArrayList<SquareAdv> advs) {
		// The old pages and dots are cleared, so a second call replaces the list.
		pages.clear();
		dots.removeAllViews();
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < advs.size(); i++) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pages.add(page);
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Half a dot of space on each side, so 8dp dots sit 8dp apart.
			lp.leftMargin = dotSize / 2;
			lp.rightMargin = dotSize / 2;
			dots.addView(dot, lp);
		}
		pager.setAdapter(new BannerViewAdapter(getContext(), pages, advs));
		// Marks the first dot, since the new adapter starts on page 0.
		showDot(0);
		setVisibility(pages.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(
					i == position ? R.drawable.banner_page_highlight : R.drawable.banner_page_normal);
		}
	}

	/** Starts moving to the next page every few seconds. */
	public void bannerStartPlay() {
		playing = true;
		// Removes any pending run first, so repeated starts keep a single timer.
		removeCallbacks(next);
		postDelayed(next, PLAY_INTERVAL_MS);
	}

	/** Stops the automatic paging. */
	public void bannerStopPlay() {
		playing = false;
		// Clearing playing as well keeps a run already in progress from re-posting.
		removeCallbacks(next);
	}

	@Override
	public void onPageSelected(int position) {
		showDot(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
