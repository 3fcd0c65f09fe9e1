package com.zenreren.instrumentpracticeteacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.zenreren.instrumentpracticeteacher.fragment.community.OtherQuestionsFragment;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.FragmentsAdapter;
import com.zenreren.instrumentpracticeteacher.widget.scrollview.TitleIndicator;

/**
 * 社区
 * 
 * @ClassName: QuestionCommunityActivity
 */
public class QuestionCommunityActivity extends FragmentActivity {
    private static final String TAG = QuestionCommunityActivity.class.getSimpleName();
    /**
     * Static and shared by every instance; nothing in this class reads or writes it.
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
        // The whole screen is one OtherQuestionsFragment placed into R.id.content; the pager,
        // indicator and popup fields are never set here.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new OtherQuestionsFragment()).commit();
    }

}
