/*
 * Shows the teacher's homework-checking screen as two pager tabs, pending and corrected, each
 * titled with a count fetched from the server. On init and on every resume, if the user is logged
 * in, getTitleData requests the totals, builds a fresh tab list and adapter, and hands them to
 * initView, which wires the pager and the title indicator. When the user is not logged in, an
 * overlay with a login button covers the content instead. A "com.homework.update" broadcast moves
 * one item from the pending count to the corrected count, and selecting a page refreshes the child
 * fragment of the matching type.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.HomeWorkAllNum;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckedHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckingHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.HomeworkFragmentsAdapter;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.HomeworkTabInfo;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.HomeworkTitleIndicator;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends AbsFragment implements
        ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

    /**
     * Rebuilt on every fetch with exactly two entries, index 0 for pending and index 1 for
     * corrected; initView reads both names when it rewrites the titles.
     */
    protected ArrayList<HomeworkTabInfo> tabs;
    /**
     * Replaced on every fetch, but only the adapter passed to the first initView call is ever
     * attached to the pager.
     */
    protected HomeworkFragmentsAdapter adapter;
    private HomeworkTitleIndicator title;
    private ViewPager viewPager;
    /**
     * Page shown when the pager is first built; initView rejects values outside 0 to tabs.size() -
     * 1.
     */
    private int defaultTab = 0;
    /**
     * Child fragment manager, set in init and handed to every adapter, because the tab pages are
     * fragments nested inside this one.
     */
    private FragmentManager fm;
    /**
     * Count strings taken from the last successful fetch; the receiver parses them as integers,
     * and they stay null until a fetch succeeds.
     */
    private String corrected_count;
    private String correcting_count;
    /**
     * Each broadcast counts one homework as newly corrected: for example, corrected "4" and
     * pending "2" become "5" and "1", and the indicator titles are rewritten in place without a
     * new request.
     */
    BroadcastReceiver receive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until a successful fetch has set the counts; onFailure never
            // sets them.
            if (corrected_count != null && !corrected_count.equals("")) {
                corrected_count = String.valueOf(Integer
                        .parseInt(corrected_count) + 1);
                // The pending count stops at zero, so with corrected "3" and pending "0" only the
                // corrected count moves, to "4".
                if (!correcting_count.equals("0")) {
                    correcting_count = String.valueOf(Integer
                            .parseInt(correcting_count) - 1);
                }

                // Uses the same "name(count)" label form that getTitleData builds, so titles look
                // the same whether they came from a fetch or a broadcast.
                title.updateTitle(new String[]{getResources().getString(
                        R.string.checking_homework)
                        + "("
                        + correcting_count
                        + ")", getResources().getString(
                        R.string.checked_homework)
                        + "(" + corrected_count + ")"});
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Counts are fetched again on every resume, so each resume builds a new tab list and
        // adapter. initView only attaches the first adapter, because viewPager is non-null after
        // the first call; later calls show the new counts in the titles.
        if (MainActivity.isLogin()) {
            getTitleData();
        }
        // Login state can change while the fragment is paused, for example after returning from
        // LoginActivity, so the overlay is re-evaluated on each resume.
        initViewVisability();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getViewId() {
        // The layout holds the pager, the title indicator and the not-logged-in overlay that the
        // methods below look up.
        return R.layout.check_homework;
    }

    @Override
    public void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.homework.update");
        // Registered once, with the view (init runs once; onActivityCreated runs again each time
        // the tab is shown again), on the host activity, so it lives as long as the activity.
        activity.registerReceiver(receive, filter);
        fm = getChildFragmentManager();
        if (MainActivity.isLogin()) {
            getTitleData();
        }
        initViewVisability();

    }

    private void initViewVisability() {
        if (!MainActivity.isLogin()) {// 未登录,显示登录界面
            findViewById(R.id.not_login_page).setVisibility(View.VISIBLE);
            // The click is handled in onClick, which starts LoginActivity.
            findViewById(R.id.goto_login).setOnClickListener(this);
            ((TextView) findViewById(R.id.goto_login_notice)).setText("您需要登录才能查看相关信息哟");
        } else {
            findViewById(R.id.not_login_page).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the pager and indicator only once. Later calls only rewrite the titles from the new
     * tabs; the adapter that was attached first stays.
     */
    private void initView()
            throws IndexOutOfBoundsException, NullPointerException {
        // viewPager is null only on the first call, so the listener, the adapter and the default
        // tab are set up just once.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.vp_content);
            viewPager.setPageMargin(getResources().getDimensionPixelSize(
                    R.dimen.fragment_viewpager_margin));
            viewPager.setPageMarginDrawable(R.color.app_bg);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
            title = (HomeworkTitleIndicator) findViewById(R.id.vp_title);
            // The indicator must be bound to the tabs and pager before setDefaultTab can select
            // one of them.
            title.init(tabs, viewPager);
            try {
                // An out-of-range default tab is logged, and an IndexOutOfBoundsException then
                // propagates out of initView.
                if (this.defaultTab < 0 || this.defaultTab >= tabs.size()) {
                    MyLog.v("default", defaultTab + "");
                    throw new IndexOutOfBoundsException();
                }
                title.setDefaultTab(defaultTab);
                viewPager.setCurrentItem(defaultTab);
            } catch (NullPointerException e) {
                throw e;
            }
        } else {
            // Reads indexes 0 and 1, so it relies on the two-entry tab list that both fetch
            // callbacks build.
            title.updateTitle(new String[]{tabs.get(0).getName(), tabs.get(1).getName()});
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // The indicator gets an absolute pixel offset, page index times (page width + margin) plus
        // the offset within the page: with width 1080, margin 20, position 1 and 100 pixels, it
        // gets 1200.
        this.title.onScroll((viewPager.getWidth() + viewPager.getPageMargin())
                * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        this.title.setCurrentTab(position);
        // Every child fragment of the matching type is refreshed when its page becomes selected,
        // so the list reloads each time the user switches tabs.
        if (position == 0) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof CheckingHomeworkFragment) {
                    CheckingHomeworkFragment c = (CheckingHomeworkFragment) fragments
                            .get(i);
                    c.ReFresh();
                }
            }

        }

        if (position == 1) {

            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof CheckedHomeworkFragment) {
                    CheckedHomeworkFragment c = (CheckedHomeworkFragment) fragments
                            .get(i);
                    c.ReFresh();
                }
            }
        }
    }

    /**
     * Takes effect only if called before the first initView, since later calls never read
     * defaultTab again.
     */
    public void setDefaultTab(int position) {
        defaultTab = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_login:
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows a loading dialog while it fetches the totals. On failure it still builds both tabs,
     * with empty counts such as "Checking()", so the pager exists offline. On success it builds
     * them only when the response has a "data" object; otherwise, or on a JSON error, no tabs are
     * built and initView is not called.
     */
    private void getTitleData() {
        final Dialog dialog = Const.createAnimationDailog(getActivity());
        DataRetrieve.get(getActivity(), TeacherConfig.WORK_ALLNUM_URL,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onFailure(
                            HttpException error,
                            String msg) {
                        dialog.dismiss();
                        CustomToast.show(getActivity(),
                                R.string.please_check_network);

                        // The stored counts are left unchanged here, so the receiver keeps working
                        // from the values of any earlier successful fetch.
                        tabs = new ArrayList<HomeworkTabInfo>();
                        String checking_str = "";
                        String checked_str = "";
                        tabs.add(new HomeworkTabInfo(0, getResources()
                                .getString(R.string.checking_homework) + "("
                                + checking_str + ")",
                                new CheckingHomeworkFragment()));
                        tabs.add(new HomeworkTabInfo(1, getResources()
                                .getString(R.string.checked_homework) + "("
                                + checked_str + ")", new CheckedHomeworkFragment()));
                        adapter = new HomeworkFragmentsAdapter(activity, fm, tabs);
                        initView();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> re) {
                        dialog.dismiss();
                        Gson gson = new Gson();
                        try {
                            JSONObject obj = new JSONObject(re.result);
                            // Without a "data" key, the previous tabs and adapter stay as they
                            // were, and on the very first load no pager is built at all.
                            if (obj.has("data")) {
                                HomeWorkAllNum allNum = gson.fromJson(obj.optJSONObject("data").toString(),
                                        HomeWorkAllNum.class);

                                tabs = new ArrayList<HomeworkTabInfo>();

                                String checking_str = allNum.getTotal_not_correct();
                                String checked_str = allNum.getTotal_corrected();
                                // Saved so the broadcast receiver can adjust the counts later
                                // without another request.
                                corrected_count = checked_str;
                                correcting_count = checking_str;

                                tabs.add(new HomeworkTabInfo(0, getResources()
                                        .getString(R.string.checking_homework) + "("
                                        + checking_str + ")", new CheckingHomeworkFragment()));

                                tabs.add(new HomeworkTabInfo(1, getResources()
                                        .getString(R.string.checked_homework) + "("
                                        + checked_str + ")", new CheckedHomeworkFragment()));

                                adapter = new HomeworkFragmentsAdapter(activity,
                                        fm, tabs);
                                initView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }
}
