/*
 * Shows a paged list of past homework for the student passed in the "to_uid" extra, as seen by the
 * current teacher (MainActivity.uid). getHistory sends a GET with a from/limit offset of 10 rows
 * per page, and its callback either starts a new list or appends to the accumulated datas,
 * depending on the page index. Pull-down resets to the first page; pull-up advances index and
 * loads the next page unless noMore is set. The right header button opens CourseActivity.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.HomeworkHistoryAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryHomeworkActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private final static String TAG = HistoryHomeworkActivity.class.getSimpleName();

    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;

    /**
     * Rows accumulated across pages; replaced with a new list whenever a response arrives while
     * index is 0.
     */
    private List<Map<String, Object>> datas;
    private HomeworkHistoryAdapter homeworkHistoryAdapter;

    /**
     * Set when a page is not a whole multiple of the limit. With limit 10, a page of 7 rows gives
     * 7 % 10 = 7 and sets it, but a page of 0 rows gives 0 and leaves it false. Reset only by
     * pull-down refresh.
     */
    private boolean noMore = false;

    /**
     * Self reference nulled in onDestroy; the getHistory callbacks return early when it is null.
     */
    private HistoryHomeworkActivity historyHomeworkActivity;

    private ImageView btnRight = null;

    /**
     * Student id sent as the "sid" query parameter.
     */
    private String toUid;

    /**
     * Zero-based page number; the request offset is index * 10, so page 2 asks for from=20.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        setContentView(R.layout.history_check_homework);

        historyHomeworkActivity = this;

        mPullToRefreshView = findViewById(R.id.pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mListView = findViewById(R.id.list);

        btnRight = findViewById(R.id.btn_right);

        findViewById(R.id.back).setOnClickListener(this);

        ((TextView)findViewById(R.id.title)).setText(R.string.history_homework);

        btnRight.setVisibility(View.VISIBLE);

        btnRight.setImageResource(R.drawable.ic_my_course_btn);

        btnRight.setOnClickListener(this);

        Intent intent = getIntent();
        if(intent != null) {
            toUid = intent.getStringExtra("to_uid");
            // First page is requested only when an intent is present; toUid may still be null if
            // the extra is absent.
            getHistory(0,10);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits one second, closes the footer spinner, then loads the next page or tells the user
        // there is no more data.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();

                if(!noMore) {
                    // Incremented before the request; getHistory rolls it back if the request
                    // cannot be sent or fails, so the same page is retried next time.
                    index ++ ;
                    getHistory(index * 10,10);
                }

                else {
                    CustomToast.show(HistoryHomeworkActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
                }
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Completes the header with a label plus the current time; Const.convert is given
                // seconds, derived from milliseconds / 1000.
                mPullToRefreshView.onHeaderRefreshComplete("\u93c7\u5b58\u67ca\u6d5c\ufffd:" + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();

                // Resetting index makes the response handler start a fresh list and reattach the
                // adapter instead of appending.
                index = 0 ;

                noMore = false ;

                getHistory(0,10);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        historyHomeworkActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent() ;
                intent.setClass(this, CourseActivity.class) ;
                startActivity(intent);
                break;
        }
        super.onClick(v);
    }

    private void getHistory(int from ,final int limit) {
        MyLog.v(TAG, "getHistory()");

        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            // Undoes the increment from onFooterRefresh, since no request went out.
            index--;
        } else {
            // Query string carries from, limit, sid (toUid) and tid (MainActivity.uid), joined
            // with "&".
            String url = TeacherConfig.USER_TEACHER_WORK_HISTORY_URL;
            url += "?";
            url += ("from=" + String.valueOf(from) + "&");
            url += ("limit=" + String.valueOf(limit) + "&");
            url += ("sid=" + toUid + "&");
            url += ("tid=" + String.valueOf(MainActivity.uid));

            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    MyLog.v(TAG, responseInfo.result);
                    if (historyHomeworkActivity == null) {
                        return;
                    }

                    dialog.dismiss();
                    String error;
                    Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                    if (resultMap != null) {
                        if (resultMap.get("error") instanceof String) {
                            error = (String) resultMap.get("error");
                        } else {//json里的数字会被解析成double类型
                            // Same handling as other screens: a numeric "error" such as 1.0
                            // becomes "1".
                            error = String.valueOf((int) ((double) (Double) resultMap.get("error")));//double转int会有精度损失
                        }

                        MyLog.v(TAG, "error = " + error);
                        if (error.equals("1")) {
                            List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
                            if (dataList != null) {
                                if(dataList.size() % limit != 0) {
                                    noMore = true ;
                                }

                                // index 0 means first load or pull-down refresh, so earlier rows
                                // are discarded.
                                if(index == 0) {
                                    datas = new ArrayList<Map<String, Object>>() ;
                                }

                                JsonUtil.addList(datas, dataList);
                                // The adapter is created once and reused for every later page and
                                // refresh.
                                if(homeworkHistoryAdapter == null) {
                                    homeworkHistoryAdapter = new HomeworkHistoryAdapter(HistoryHomeworkActivity.this, datas) ;
                                }

                                // Later pages only refresh the existing adapter; the first page
                                // also attaches it to the list and invalidates the old views.
                                if(index > 0) {
                                    homeworkHistoryAdapter.refreshData(datas);
                                }
                                else {
                                    mListView.setAdapter(homeworkHistoryAdapter);
                                    homeworkHistoryAdapter.refreshData(datas);
                                    homeworkHistoryAdapter.notifyDataSetInvalidated();
                                }
                            }
                        } else {
                            String errorInfo = (String) resultMap.get("errno");
                            // Only a session expiry is handled; other error codes leave the list
                            // unchanged.
                            if ("user_not_login".equals(errorInfo)) {
                                MainActivity.reLoginAction(historyHomeworkActivity);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    MyLog.v(TAG, "onStart()");
                    if (historyHomeworkActivity == null) {
                        return;
                    }
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyLog.v(TAG, "onFailure() : msg = " + msg);
                    if (historyHomeworkActivity == null) {
                        return;
                    }
                    dialog.dismiss();
                    // A failed request rolls back the page index, as in the offline case.
                    index--;
                }
            });
        }
    }
}
