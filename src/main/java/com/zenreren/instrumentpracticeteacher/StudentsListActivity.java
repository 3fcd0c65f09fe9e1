/*
 * Lists the logged-in teacher's students in pages of 10, with an optional search word sent as "s".
 * Requests go through DataRetrieve.get with from and limit; replies are read with org.json for the
 * error code and with fastjson for the StudentInfo list. The index and noMore fields follow the
 * same paging scheme as the remark screen. A page-0 reload comes from the header pull, a new
 * search, onResume while the static needRefresh flag is set, or a RESULT_OK return from the invite
 * screen under request code 1001. The static studentsActivity handle, cleared in onDestroy, guards
 * every network callback.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.StudentsAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.StudentInfo;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.SearchDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentsListActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = StudentsListActivity.class.getSimpleName();


    /**
     * Cleared in onCreate; since it is public and static, any code can set it, and the next
     * onResume then reloads page 0 and clears it again.
     */
    public static boolean needRefresh;
    public static StudentsListActivity studentsActivity = null;
    protected StudentsAdapter studentsAdapter;
    protected List<StudentInfo> studentData;
    private ListView mListView;
    private PullToRefreshView mPullToRefreshView;
    private int index = 0;
    /**
     * The last search word. It is kept across searches, prefilled into the search dialog, and sent
     * only when it is not empty.
     */
    private String word = "";
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        setContentView(R.layout.students);
        studentsActivity = this;

        needRefresh = false;

        ((TextView) findViewById(R.id.title)).setText(R.string.my_students);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_student).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        mPullToRefreshView = findViewById(R.id.pull_refresh_view);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mListView = findViewById(R.id.list);
        findViewById(R.id.invite_notice).setOnClickListener(this);
        // When not logged in, the relogin flow starts, no students are requested and the
        // not-logged-in page stays visible.
        if (!MainActivity.isLogin) {
            MainActivity.reLoginAction(this);
        } else {
            findViewById(R.id.not_login_page).setVisibility(View.GONE);
            getStudents(0, 10);
        }

        // The analytics event is recorded on every creation, logged in or not.
        MobclickAgent.onEvent(context, "MyStudent_case");
    }


    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {

                mPullToRefreshView.onFooterRefreshComplete();
                // 加载更多...

                if (!noMore) {
                    index += 1;
                    // 请求下一页数据
                    getStudents(index * 10, 10);
                } else {
                    CustomToast.show(StudentsListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
                }
            }

        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first call passes a label made from update_time and the current time in
                // seconds, formatted by Const.convert; a second completion call without a label
                // follows.
                mPullToRefreshView.onHeaderRefreshComplete(getString(R.string.update_time) + Const.convert(System.currentTimeMillis() / 1000));
                mPullToRefreshView.onHeaderRefreshComplete();
                // 刷新...

                index = 0;
                noMore = false;
                // 请求第一页数据
                getStudents(0, 10);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {

        // The reload is started before super.onResume, and the flag is cleared so that it happens
        // once per request.
        if (needRefresh) {
            index = 0;
            noMore = false;
            getStudents(0, 10);
            needRefresh = false;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        studentsActivity = null;
        if (studentsAdapter != null) {
            // Clears the adapter's bitmap cache; the adapter exists only after the first
            // successful reply.
            studentsAdapter.bitmapUtils.clearCache();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used when the invite screen is opened below; other codes,
        // or a return without RESULT_OK, leave the list as it is.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            index = 0;
            noMore = false;
            getStudents(0, 10);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.invite_notice:
                Intent inviteIntent = new Intent(StudentsListActivity.this, InvideListActivity.class);
                startActivityForResult(inviteIntent, 1001);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.search:// 搜索
                SearchDialog searchDialog = new SearchDialog(this, new SearchDialog.CheckResult() {
                    @Override
                    public void onCheckOk(String word) {
                        // A new search starts again at page 0 with paging allowed.
                        StudentsListActivity.this.word = word;
                        index = 0;
                        noMore = false;
                        getStudents(index * 10, 10);
                    }
                });
                // Prefills the dialog with the current word so the user can edit or clear it.
                searchDialog.setEditText(word);
                searchDialog.show();
                break;

            case R.id.add_student:
                // 绑定学生管理
                if (!MainActivity.isLogin) {
                    MainActivity.reLoginAction(this);
                    // Returning here skips super.onClick, but only for the add-student branch when
                    // logged out.
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, AddStudentsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.goto_login:
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                // The login screen replaces this one, which is finished.
                finish();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Reloads from page 0; unlike the other triggers, it can ask for several pages at once.
     */
    public void refreshData() {
        MyLog.v(TAG, "refreshData()");
        if (studentData == null || studentData.size() == 0) {
            index = 0;
            noMore = false;
            getStudents(0, 10);
        } else {
            index = 0;
            noMore = false;
            // Same reload rule as the remark screen: whole pages, so 15 students shown gives from 0,
            // limit 20.
            getStudents(0, (studentData.size() / 10 + 1) * 10);
        }
    }

    /**
     * limit is final because the callback compares reply sizes against it and derives index from
     * it.
     */
    private void getStudents(int from, final int limit) {
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            index--;
        } else {

            HashMap<String, String> params = new HashMap<>();
            params.put("from", String.valueOf(from));
            params.put("limit", String.valueOf(limit));
            if (!TextUtils.isEmpty(word)) {
                params.put("s", word);
            }
            final Dialog dialog = Const.createAnimationDailog(this);
            DataRetrieve.get(this, TeacherConfig.STUDENTS_LIST_URL, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (studentsActivity != null) {
                        dialog.dismiss();
                        // An empty body only closes the dialog; index and the list stay as they
                        // were.
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(responseInfo.result);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                object = new JSONObject();
                            }
                            // If parsing fails the code stays 0 and the reply is treated as an
                            // error. A body that is not JSON is read as an empty object.
                            int error = 0;
                            try {
                                error = object.getInt("error");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            MyLog.v(TAG, "error = " + error);
                            if (error == 1) {
                                List<StudentInfo> dataList = null;
                                try {
                                    // "data" is read as a string and reparsed into StudentInfo
                                    // objects; if getString throws because the key is missing, the
                                    // list stays null and becomes an empty list below.
                                    dataList = JSON.parseObject(object.getString("data"), new TypeReference<List<StudentInfo>>() {
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                }
                                // Same end-of-data rule: 7 rows against a limit of 10 sets noMore,
                                // while 0 or 10 rows do not.
                                if (dataList.size() % limit != 0) {
                                    noMore = true;
                                }
                                // index 0 marks a first page or a reload, so the old list is
                                // replaced; the null check below covers a later page arriving
                                // before any list exists.
                                if (index == 0) {
                                    studentData = new ArrayList<>();
                                }

                                if (studentData == null) {
                                    studentData = new ArrayList<>();
                                }

                                studentData.addAll(dataList);
                                // Unlike the remark screen, an empty later page steps the counter
                                // back, so the next footer step asks for the same offset again.
                                if (index > 0 && (dataList == null || (dataList != null && dataList.size() == 0))) {
                                    index--;
                                }

                                // The first reply creates the adapter and attaches it; later
                                // replies pass the current list, which may be a newly created one.
                                if (studentsAdapter == null) {
                                    initmAdapter();
                                    mListView.setAdapter(studentsAdapter);
                                } else {
                                    studentsAdapter.refreshData(studentData);
                                }
                                // A reload of several pages leaves the counter on its last page.
                                if (limit > 10) {
                                    // A limit of 20 leaves index at 1, so the next footer step
                                    // asks from 20.
                                    index = limit / 10 - 1;
                                }
                            } else {
                                // An error code steps the page back. Then errno, if present, is
                                // checked for a lost login.
                                index--;
                                String errorInfo = "";
                                try {
                                    errorInfo = object.getString("errno");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (errorInfo.equals("user_not_login")) {
                                    MainActivity.reLoginAction(studentsActivity);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    if (studentsActivity != null) {
                        dialog.show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    if (studentsActivity != null) {
                        dialog.dismiss();
                        // A network failure steps the page back so that it is asked for again next
                        // time.
                        index--;
                    }
                }
            });

        }
    }

    /**
     * Protected, so a subclass can supply another adapter; it wraps the studentData list as it
     * stands when the first reply arrives.
     */
    protected void initmAdapter() {
        studentsAdapter = new StudentsAdapter(this, studentData);
    }
}
