/*
 * Hosts a community screen with two swipeable pages under a tab indicator. The same TabInfo list
 * is handed to both FragmentsAdapter and TitleIndicator, so the pages and the tab titles line up
 * by position. TitleIndicator.init receives the ViewPager after the pager already has its adapter.
 * A page-change listener then moves the indicator's highlight whenever the user swipes.
 */
package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.fragment.community.HomeworkHelpFragment;
import com.zenreren.instrumentpracticeteacher.fragment.community.OtherQuestionsFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.FragmentsAdapter;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TabInfo;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TitleIndicator;

import java.util.ArrayList;

/**
 * 社区
 * 
 * @ClassName: QuestionCommunityActivity
 */
public class QuestionCommunityActivity extends FragmentActivity {
    /**
     * Log tag used by MyLog in onCreate.
     */
    private static final String TAG = QuestionCommunityActivity.class.getSimpleName();
    /**
     * Static and shared by every instance; HomeworkHelpFragment sends it as the help list's type.
     */
    public static int type;
    private ViewPager viewPager;
    protected FragmentsAdapter adapter;
    private TitleIndicator title;
    private PopupWindow popupWindow;
    private View popView;
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_community);
        MyLog.v(TAG, "onCreate()");
        // Two tabs in the pager under the indicator: help requests and other teachers' questions;
        // the popup fields are never set here.
        ((TextView) findViewById(R.id.title)).setText(R.string.community);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // List order is page order: position 0 holds the homework-help fragment and position 1 the
        // other-questions fragment.
        ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        tabs.add(new TabInfo(0, getString(R.string.homework_help), new HomeworkHelpFragment()));
        tabs.add(new TabInfo(1, getString(R.string.other_question), new OtherQuestionsFragment()));
        // Built from the same tabs list that the indicator gets below, which keeps page positions
        // and tab titles in step.
        adapter = new FragmentsAdapter(this, getSupportFragmentManager(), tabs);
        viewPager = findViewById(R.id.vp_content);
        viewPager.setAdapter(adapter);
        title = findViewById(R.id.vp_title);
        // Runs after setAdapter, so the indicator is given a pager that already has its pages.
        title.init(tabs, viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Swipes only move the pager, so this keeps the indicator's selected tab matched to
            // the visible page.
            @Override
            public void onPageSelected(int position) {
                title.setCurrentTab(position);
            }
        });
    }

}
