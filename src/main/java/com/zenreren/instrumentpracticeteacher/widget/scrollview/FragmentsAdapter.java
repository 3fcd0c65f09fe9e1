/*
 * Pager adapter that turns a list of TabInfo into pages: the page count is the list's size, and
 * each position gets that tab's fragment and title, so page i and tab i stay in step.
 */
package com.zenreren.instrumentpracticeteacher.widget.scrollview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter with one page per TabInfo, showing that tab's fragment.
 */
public class FragmentsAdapter extends FragmentPagerAdapter {
	private final List<? extends TabInfo> tabs;

	public FragmentsAdapter(Context context, FragmentManager fm, List<? extends TabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getName();
	}
}
