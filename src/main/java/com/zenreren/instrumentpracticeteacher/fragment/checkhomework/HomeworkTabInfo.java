package com.zenreren.instrumentpracticeteacher.fragment.checkhomework;

import android.support.v4.app.Fragment;

import com.zenreren.instrumentpracticeteacher.widget.scrollview.TabInfo;

/**
 * A tab of the homework screen; its name carries the homework count, e.g. "待批改(3)".
 */
public class HomeworkTabInfo extends TabInfo {

	/**
	 * Adds nothing to TabInfo; the type only marks the tabs of this screen.
	 */
	public HomeworkTabInfo(int id, String name, Fragment fragment) {
		super(id, name, fragment);
	}
}
