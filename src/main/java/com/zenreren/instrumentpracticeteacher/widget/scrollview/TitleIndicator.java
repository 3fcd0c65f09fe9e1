package com.zenreren.instrumentpracticeteacher.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.R;

import java.util.List;

/**
 * Row of tab titles above a ViewPager, with an underline that follows the pager as it scrolls.
 * init(tabs, pager) builds one item per tab (layout from tabLayout, title in R.id.tab_name); a tap
 * on an item shows its page. The page's owner forwards the pager's events: onScroll with the
 * pager's scroll offset in pixels (page width plus margin per page) and setCurrentTab on selection.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {
	private final Paint linePaint = new Paint();
	private final int lineHeight;
	private ViewPager pager;
	private int currentTab;
	/**
	 * -1 until the first onScroll. Until then the underline sits under currentTab.
	 */
	private int scrollOffset = -1;

	public TitleIndicator(Context context) {
		this(context, null);
	}

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public void init(List<? extends TabInfo> tabs, ViewPager pager) {
		this.pager = pager;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabs.size(); i++) {
			View item = inflater.inflate(tabLayout(i), this, false);
			((TextView) item.findViewById(R.id.tab_name)).setText(tabs.get(i).getName());
			item.setOnClickListener(this);
			// Equal weights give every item the same width, which dispatchDraw assumes (width /
			// count).
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentTab(0);
	}

	/** The layout of the item for tab index; it must hold a TextView R.id.tab_name. */
	protected int tabLayout(int index) {
		return R.layout.tab_item;
	}

	/** Colour resource of the title and underline of tab index while it is selected. */
	protected int selectedColor(int index) {
		return R.color.main_bg;
	}

	public void setDefaultTab(int index) {
		setCurrentTab(index);
	}

	public void setCurrentTab(int index) {
		currentTab = index;
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.setSelected(i == index);
			((TextView) item.findViewById(R.id.tab_name)).setTextColor(getResources().getColor(
					i == index ? selectedColor(i) : R.color.text_min_gray));
		}
		invalidate();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** The pager's horizontal scroll offset in pixels. */
	public void onScroll(int offset) {
		scrollOffset = offset;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		// -1 for a view that is not an item, which is ignored.
		int index = indexOfChild(v);
		if (pager != null && index >= 0) {
			pager.setCurrentItem(index);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the underline lies over the items.
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) count;
		float left = currentTab * tabWidth;
		int pageWidth = pager == null ? 0 : pager.getWidth() + pager.getPageMargin();
		if (scrollOffset >= 0 && pageWidth > 0) {
			// Example: 3 tabs across 1080 give tabWidth 360. A page width of 1080 and offset 1620
			// (halfway from page 1 to 2) put the line at 540.
			left = scrollOffset * tabWidth / pageWidth;
		}
		// The line takes the selected colour of currentTab, not of the page it is passing.
		linePaint.setColor(getResources().getColor(selectedColor(currentTab)));
		canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
	}
}
