package com.zenreren.instrumentpracticeteacher.fragment.checkhomework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TitleIndicator;

/**
 * Title row of the homework screen: tab 0 (homework to check) and tab 1 (checked homework) have
 * their own item layouts and colours; updateTitle rewrites the titles, e.g. when the counts change.
 */
public class HomeworkTitleIndicator extends TitleIndicator {

	public HomeworkTitleIndicator(Context context) {
		super(context);
	}

	public HomeworkTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int tabLayout(int index) {
		// Every index other than 0 gets the checked layout and colour, so a third tab would look
		// like tab 1.
		return index == 0 ? R.layout.tab_checkinghomework_item : R.layout.tab_checkedhomework_item;
	}

	@Override
	protected int selectedColor(int index) {
		return index == 0 ? R.color.checking_homework : R.color.checked_homework;
	}

	/** Sets the title of each tab, in order; extra titles are ignored. */
	public void updateTitle(String[] titles) {
		// Stops at the shorter of titles and tabs. Each item layout must contain R.id.tab_name.
		for (int i = 0; i < titles.length && i < getChildCount(); i++) {
			((TextView) getChildAt(i).findViewById(R.id.tab_name)).setText(titles[i]);
		}
	}
}
