/*
 * Inflates the same fragment_mine layout as MineFragment and does nothing in init.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import com.zenreren.instrumentpracticeteacher.R;

/**
 * 我的老师
 *
 */
public class MyTeacherFragment extends AbsFragment {

	@Override
	protected int getViewId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void init() {
		
		
	}

}
