/*
 * Hosts three book-library tabs (grading, practice, popular) in a ViewPager with a title
 * indicator, plus an instrument chooser fragment. The static type field holds the chosen
 * instrument. It resets to 0 on create, changes when the chooser calls back or a piano or
 * accordion view is clicked, and is passed to the search screen. Each change of tab or instrument
 * calls refreshData, which resets the current tab fragment's index and noMore fields and asks it
 * for its first ten books. The tab list and adapter must exist before initView, which binds them
 * to the pager and indicator.
 */
package com.zenreren.instrumentpracticeteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenreren.instrumentpracticeteacher.fragment.InstrumentFragment;
import com.zenreren.instrumentpracticeteacher.fragment.InstrumentFragment.ChooseInstrument;
import com.zenreren.instrumentpracticeteacher.fragment.courseslibrary.GradingFragment;
import com.zenreren.instrumentpracticeteacher.fragment.courseslibrary.PopularFragment;
import com.zenreren.instrumentpracticeteacher.fragment.courseslibrary.PractiseFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.FragmentsAdapter;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TabInfo;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TitleIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CoursesLibraryActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener,
		ChooseInstrument {

	private static final String TAG = CoursesLibraryActivity.class.getSimpleName();

	private ViewPager viewPager;
	protected ArrayList<TabInfo> tabs;
	protected FragmentsAdapter adapter;
	private TitleIndicator title;

	private int defaultTab = 0;
	private int curTab = 0;

	/**
	 * Static, so its value outlives this activity and can be read through the class by other code.
	 */
	public static int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.courses_library);
		MyLog.v(TAG, "onCreate()");

		tabs = new ArrayList<TabInfo>();
		tabs.add(new TabInfo(0, getResources().getString(R.string.library_grading), new GradingFragment()));
		tabs.add(new TabInfo(1, getResources().getString(R.string.library_practice), new PractiseFragment()));
		tabs.add(new TabInfo(2, getResources().getString(R.string.library_popular), new PopularFragment()));
		adapter = new FragmentsAdapter(this, getSupportFragmentManager(), tabs);

		type = 0;
		// The chooser is placed in R.id.instrument; commit schedules the transaction, so the
		// fragment attaches after onCreate's own setup.
		getSupportFragmentManager().beginTransaction().replace(R.id.instrument, InstrumentFragment.getInstance())
				.commit();

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() throws IndexOutOfBoundsException, NullPointerException {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_ll).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		viewPager = findViewById(R.id.vp_content);
		viewPager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.fragment_viewpager_margin));
		viewPager.setPageMarginDrawable(R.color.app_bg);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		title = findViewById(R.id.vp_title);

		title.init(tabs, viewPager);

		try {
			// With three tabs, only 0 to 2 pass; any other defaultTab throws
			// IndexOutOfBoundsException out of onCreate. The catch rethrows NullPointerException
			// unchanged.
			if (defaultTab < 0 || defaultTab >= tabs.size()) {
				MyLog.v("default", String.valueOf(defaultTab));
				throw new IndexOutOfBoundsException();
			} else {
				title.setDefaultTab(defaultTab);
				viewPager.setCurrentItem(defaultTab);
			}
		} catch (NullPointerException e) {
			throw e;
		}
	}

	/**
	 * ViewPager滚动事件
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts the pager position into a pixel offset for the indicator. With width 1080,
		// margin 20, position 1 and 300 pixels of offset, it passes 1100 + 300 = 1400.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
	}

	/**
	 * ViewPager页面选择事件
	 */
	@Override
	public void onPageSelected(int position) {
		MyLog.v(TAG, "onPageSelected() : position = " + position);
		title.setCurrentTab(position);
		// curTab selects which fragment refreshData reloads, and it is sent as series in the
		// search intent.
		curTab = position;
		refreshData();
	}

	/**
	 * ViewPager页面滚动状态改变
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 设置默认标签
	 */
	public void setDefaultTab(int index) {
		MyLog.v(TAG, "setDefaultTab() : index = " + index);

		// initView is the only reader of defaultTab here and runs in onCreate, so a later call
		// only stores the index and records the analytics event.
		MobclickAgent.onEvent(this, "ClassificationOfBooks_case");

		defaultTab = index;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			intent = new Intent();
			intent.setClass(CoursesLibraryActivity.this, CoursesSearchActivity.class);
			// The search screen receives the current type and tab as strings, with collected set
			// to false.
			intent.putExtra("page", CoursesSearchActivity.FROME_PAGE_COURSE_LIBRARY);
			intent.putExtra("type", String.valueOf(type));
			intent.putExtra("series", String.valueOf(curTab));
			intent.putExtra("collected", false);
			
			startActivity(intent);
			break;
		case R.id.piano:
			// Piano sets type 1 and accordion sets type 3; each reloads only the visible tab.
			type = 1;
			refreshData();
			break;
		case R.id.accordion:
			type = 3;
			refreshData();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the current tab from item 0, resetting that tab's paging state first.
	 */
	private void refreshData() {
		// Only the visible tab reloads; the other fragments keep their rows until they become
		// current and onPageSelected refreshes them.
		switch (curTab) {
		case 0:
			((GradingFragment) tabs.get(0).getFragment()).index = 0;
			((GradingFragment) tabs.get(0).getFragment()).noMore = false;
			((GradingFragment) tabs.get(0).getFragment()).getBooks(0, 10);
			break;
		case 1:
			((PractiseFragment) tabs.get(1).getFragment()).index = 0;
			((PractiseFragment) tabs.get(1).getFragment()).noMore = false;
			((PractiseFragment) tabs.get(1).getFragment()).getBooks(0, 10);
			break;
		case 2:
			((PopularFragment) tabs.get(2).getFragment()).index = 0;
			((PopularFragment) tabs.get(2).getFragment()).noMore = false;
			((PopularFragment) tabs.get(2).getFragment()).getBooks(0, 10);
			break;
		default:
			break;
		}
	}

	// 显示乐器选择弹窗
	private void showInstrumentsSelection(View v) {

	}

	@Override
	public void onChooseInstrument(String id) {
		// An empty or null id means no instrument filter, giving type 0. Otherwise the id is
		// parsed as a decimal int, and a non-numeric id throws NumberFormatException.
		if(TextUtils.isEmpty(id)){
			type = 0;
		} else {
			type = Integer.parseInt(id);
		}
		refreshData();
	}

}
