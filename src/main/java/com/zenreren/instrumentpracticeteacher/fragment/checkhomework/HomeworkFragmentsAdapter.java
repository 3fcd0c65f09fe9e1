/*
 * Supplies pages to a fragment pager: the page count comes from the tab list, while pages 0 and 1
 * are built fresh as fixed checking and checked homework fragments.
 */
package com.zenreren.instrumentpracticeteacher.fragment.checkhomework;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HomeworkFragmentsAdapter extends FragmentPagerAdapter{
	ArrayList<HomeworkTabInfo> tabs = null;
	Context context = null;
	
	public HomeworkFragmentsAdapter(Context context, FragmentManager fm,ArrayList<HomeworkTabInfo> tabs) {
		super(fm);
		this.tabs = tabs;	
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {	
		// Tabs at 0 and 1 are passed over here, and only from index 2 does the tab list supply the
		// fragment.
		return index == 0 ? 
				new CheckingHomeworkFragment() :
					index == 1 ?
							new CheckedHomeworkFragment() : tabs.get(index).getFragment();
	}
	
	@Override
	public int getCount() {
		return tabs.size();
	}
}
