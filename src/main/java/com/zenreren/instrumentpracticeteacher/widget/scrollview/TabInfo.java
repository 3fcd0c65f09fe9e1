package com.zenreren.instrumentpracticeteacher.widget.scrollview;

import android.support.v4.app.Fragment;

/**
 * One tab of a TitleIndicator and its ViewPager page: an id, the title shown and the page's
 * fragment.
 */
public class TabInfo {
	public int id;
	public String name;
	public Fragment fragment;

	/**
	 * The fields are public; the getters read the same fields.
	 */
	public TabInfo(int id, String name, Fragment fragment) {
		this.id = id;
		this.name = name;
		this.fragment = fragment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
