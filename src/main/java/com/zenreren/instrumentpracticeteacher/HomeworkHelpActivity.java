/*
 * Shows a two-page swipe view of homework, with an "ignored" tab and a "checked" tab backed by two
 * fragments. onCreate builds the tab list and FragmentsAdapter first, because initView passes both
 * to the ViewPager and the TitleIndicator. Pager scroll events are turned into a pixel offset for
 * the indicator, and page selection updates its current tab. defaultTab chooses the starting tab
 * and must lie within the tab list.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenreren.instrumentpracticeteacher.fragment.homeworkhelp.HelpCheckedHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.homeworkhelp.HelpIgnoreHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.FragmentsAdapter;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TabInfo;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TitleIndicator;

import java.util.ArrayList;

public class HomeworkHelpActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final static String TAG = HomeworkHelpActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TitleIndicator title;

    protected FragmentsAdapter adapter;
    /**
     * Tab order decides page order; the ids 0 and 1 match each tab's position.
     */
    protected ArrayList<TabInfo> tabs;

    /**
     * Starting tab, read once by initView; valid values are 0 to tabs.size() - 1, which is 0 or 1
     * here.
     */
    private int defaultTab = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homework_help_mine);
        MyLog.v(TAG, "onCreate()");

        tabs = new ArrayList<TabInfo>() ;
        tabs.add(new TabInfo(0, getResources().getString(R.string.have_ignored_homework), new HelpIgnoreHomeworkFragment()));
        tabs.add(new TabInfo(1,getResources().getString(R.string.have_checked_homework), new HelpCheckedHomeworkFragment()));

        // Must be built before initView, which hands it to the ViewPager.
        adapter = new FragmentsAdapter(this, getSupportFragmentManager(), tabs);

        initView();
    }

    /**
     * Wires the pager and indicator to the shared tabs list, then selects defaultTab on both.
     * Throws IndexOutOfBoundsException when defaultTab is outside the list.
     */
    private void initView() throws IndexOutOfBoundsException, NullPointerException {

        findViewById(R.id.back).setOnClickListener(this);

        viewPager = findViewById(R.id.vp_content);
        viewPager.setPageMargin(getResources()
                .getDimensionPixelSize(R.dimen.fragment_viewpager_margin));
        viewPager.setPageMarginDrawable(R.color.app_bg);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        title = findViewById(R.id.vp_title);
        title.init(tabs, viewPager);

        try {
            if (defaultTab < 0 || defaultTab >= tabs.size()) {
                MyLog.v("default",String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();
            }

            // Indicator and pager are both set so the highlighted title matches the page shown.
            title.setDefaultTab(defaultTab);
            viewPager.setCurrentItem(defaultTab);
        } catch (NullPointerException e) {
            throw e;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts the page position into an absolute scroll distance: with width 1080, margin 20,
        // position 1 and 300 offset pixels, the indicator gets (1080 + 20) * 1 + 300 = 1400.
        title.onScroll((viewPager.getWidth() + viewPager
                .getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        title.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 设置默认选择选择卡项，需要在初始化方法前调用
     */
    public void setDefaultTab(int index) {
        // Only stores the value. initView reads it once during onCreate, so a later call does not
        // move the pager.
        defaultTab = index;
    }

    @Override
    public void onClick(View v) {
        // Only the back view is handled here; it closes the screen.
        switch (v.getId()) {
            case R.id.back:
                finish();
            break ;
        }
    }
}
