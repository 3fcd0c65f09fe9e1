/*
 * Shows one student's remarks for the logged-in teacher and lets the teacher add and delete them;
 * the student id comes from the launching intent's "to_uid" extra. Remarks are fetched by GET in
 * pages of 10 with from, limit, sid and tid query values; pulling the header reloads page 0 and
 * pulling the footer fetches the next page, each after a one-second delay. The index and noMore
 * fields carry paging state between those triggers and the success callback, which uses index to
 * decide whether to replace or append to remarkData. Adding posts the text and then reloads
 * through refreshData, while deleting posts the id and removes the row locally. Every callback
 * first checks the static studentRemarkActivity handle, which onDestroy clears, before touching
 * dialogs or views.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.StudentRemarkAdapter;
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

public class StudentRemarkActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private static final String TAG = StudentRemarkActivity.class.getSimpleName();

    /**
     * Set in onCreate and nulled in onDestroy; the network callbacks test it so that replies
     * arriving after the screen is gone only log and skip the dialog and list work. It is also the
     * activity passed to the relogin call.
     */
    public static StudentRemarkActivity studentRemarkActivity = null;

    private PullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private String toUid;
    private List<Map<String, Object>> remarkData;
    private StudentRemarkAdapter studentRemarkAdapter;
    /**
     * Zero-based page number with a page size of 10, so the footer asks from index * 10. It is
     * stepped back when there is no network or a request fails, and reset to 0 by every reload
     * path.
     */
    private int index = 0;
    /**
     * Set by the success callback when a page returns fewer rows than a whole multiple of the
     * limit. While true, the footer only shows a toast; the header refresh and refreshData clear
     * it.
     */
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_remark);
        studentRemarkActivity = this;

        findViewById(R.id.back).setOnClickListener(this);
        mPullToRefreshView = findViewById(R.id.pull_refresh_view);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        mListView = findViewById(R.id.list);

        Intent intent = getIntent();
        // The student id is read, the first page is requested and the submit action is wired only
        // when an intent is present.
        if (intent != null) {
            toUid = intent.getStringExtra("to_uid");
            // index is still 0 here, so the reply builds a fresh list and attaches the adapter.
            getRemarks(0, 10);
            EditText editText = findViewById(R.id.content);
            editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 编辑器动作时提交备注
                    addNoteAction();
                    // addNoteAction runs on every editor action, whatever actionId is. Returning
                    // false leaves the event unconsumed, so the editor's default handling still
                    // runs.
                    return false;
                }
            });
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
        // Back is handled here first, and then the click is still passed to BaseBackActivity.
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        studentRemarkActivity = null;
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000 ms, then closes the footer animation before deciding whether to load the next
        // page.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onFooterRefreshComplete();
                // 加载更多... 

                if (!noMore) {
                    // Advances the page before the request. The counter is rolled back if the
                    // request fails, but not if it returns nothing.
                    index += 1;
                    // 请求下一页数据 
                    getRemarks(index * 10, 10);
                } else {
                    CustomToast.show(StudentRemarkActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
                }
            }

        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same one-second delay; the header animation is closed before page 0 is requested again.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.onHeaderRefreshComplete();

                // 刷新... 

                index = 0;
                noMore = false;
                // 请求第一页数据 
                getRemarks(0, 10);
            }
        }, 1000);
    }

    /**
     * Reloads from the start after an add. With items present it asks for the whole pages past the
     * current count, so 23 shown gives limit 30 and the new remark is covered in a single request.
     */
    public void refreshData() {
        MyLog.v(TAG, "refreshData()");
        // With nothing loaded, a plain first page of 10 is enough.
        if (remarkData == null || remarkData.size() == 0) {
            index = 0;
            noMore = false;
            getRemarks(0, 10);
        } else {
            index = 0;
            noMore = false;
            getRemarks(0, (remarkData.size() / 10 + 1) * 10);
        }
    }

    /**
     * from is an item offset and limit an item count; the footer with index 2 calls this with from
     * 20 and limit 10. The reply is handled against the value index holds when it arrives, not
     * when the call was made.
     */
    private void getRemarks(int from, int limit) {
        MyLog.v(TAG, "getRemarks()");
        // With no connection only a toast is shown, the page counter steps back and nothing is
        // requested.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            // If this happens on the first load, index becomes -1, so the next footer step raises
            // it to 0, asks from 0, and the reply, seen with index 0, replaces the list.
            index--;
        } else {
            String url = TeacherConfig.USER_NOTE_INFO_URL;

            // The values are appended as text: from and limit, sid from toUid, and tid from
            // MainActivity.uid, giving for example ?from=20&limit=10&sid=…&tid=….
            url += "?";
            url += "from=" + String.valueOf(from) + "&";
            url += "limit=" + String.valueOf(limit) + "&";
            url += "sid=" + toUid + "&";
            url += "tid=" + String.valueOf(MainActivity.uid);

            MyLog.v(TAG, "url = " + url);
            // One loading dialog per request; onStart shows it, and onSuccess or onFailure
            // dismisses it.
            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (studentRemarkActivity != null) {
                                dialog.dismiss();
                                Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    // The code takes "error" as either a String or a Double; a
                                    // Double is truncated to int and turned into text so that both
                                    // forms compare with "1" (1.0 becomes "1").
                                    if (resultMap.get("error") instanceof String) {
                                        error = (String) resultMap.get("error");
                                    } else {
                                        error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    // "1" is success; any other code only matters if errno reports
                                    // a lost login.
                                    if (error.equals("1")) {
                                        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
                                        if (dataList != null) {
                                            // With limit 10, a reply of 7 rows gives 7 % 10 = 7
                                            // and ends paging. A reply of 10 rows gives 0 and
                                            // keeps it open, and so does an empty reply, since 0 %
                                            // 10 is 0.
                                            if (dataList.size() % limit != 0) {
                                                noMore = true;
                                            }
                                            // A page-0 reply, including a refreshData reload,
                                            // replaces the list; later pages append to the
                                            // existing one.
                                            if (index == 0) {
                                                remarkData = new ArrayList<Map<String, Object>>();
                                            }

                                            JsonUtil.addList(remarkData, dataList);
                                            // The adapter is built once, over the first list, and
                                            // later replies hand it the current list through
                                            // refreshData.
                                            if (studentRemarkAdapter == null) {
                                                studentRemarkAdapter = new StudentRemarkAdapter(StudentRemarkActivity.this, remarkData);
                                            }

                                            if (index > 0) {
                                                studentRemarkAdapter.refreshData(remarkData);
                                            } else {
                                                // Page-0 replies reattach and invalidate the adapter
                                                // so that the list is redrawn from the top.
                                                mListView.setAdapter(studentRemarkAdapter);
                                                studentRemarkAdapter.refreshData(remarkData);
                                                studentRemarkAdapter.notifyDataSetInvalidated();
                                            }
                                            // A reload of several pages leaves the counter on its
                                            // last page.
                                            if (limit > 10) {
                                                // A limit of 30 leaves index at 2, so the next
                                                // footer step asks from 30.
                                                index = limit / 10 - 1;
                                            }
                                        }
                                    } else if ("user_not_login".equals(resultMap.get("errno"))) {
                                        // The server reports that the session has ended, so
                                        // MainActivity's relogin flow is started from this screen.
                                        MainActivity.reLoginAction(studentRemarkActivity);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (studentRemarkActivity != null) {
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (studentRemarkActivity != null) {
                                dialog.dismiss();
                                // Stepping back means the next footer step asks for the same page
                                // again.
                                index--;
                            }
                        }
                    });
        }
    }

    /**
     * Reads and trims the edit box and rejects empty text with a dialog. Otherwise it posts tid,
     * sid and content, and on success shows a toast, reloads the list and clears the box.
     */
    private void addNoteAction() {
        MyLog.v(TAG, "addNoteAction()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            // 请求更新数据
            String content = ((EditText) findViewById(R.id.content)).getText().toString().trim();
            // Text made only of spaces trims to "" and is rejected here.
            if (content == null || "".equals(content)) {
                Const.showDialog(this, null, getResources().getString(R.string.content_cannot_null));
            } else {
                RequestParams params = new RequestParams();
                params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
                params.addBodyParameter("sid", toUid);
                params.addBodyParameter("content", content);

                final Dialog dialog = Const.createAnimationDailog(this);
                XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_NOTE_ADD_URL, params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                MyLog.v(TAG, responseInfo.result);
                                if (studentRemarkActivity != null) {
                                    dialog.dismiss();
                                    Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                                    if (resultMap != null) {
                                        String error;
                                        if (resultMap.get("error") instanceof String) {
                                            error = (String) resultMap.get("error");
                                        } else {
                                            error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
                                        }
                                        MyLog.v(TAG, "error = " + error);
                                        if (error.equals("1")) {
                                            CustomToast.show(StudentRemarkActivity.this, R.drawable.toast_right, "\u6fb6\u56e8\u655e\u93b4\u612c\u59db\u951b\ufffd");

                                            // 请求更新数据
                                            refreshData();

                                            ((EditText) findViewById(R.id.content)).setText("");
                                        } else if ("user_not_login".equals(resultMap.get("errno"))) {
                                            MainActivity.reLoginAction(studentRemarkActivity);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                                MyLog.v(TAG, "onStart()");
                                if (studentRemarkActivity != null) {
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyLog.v(TAG, "onFailure() : msg = " + msg);
                                if (studentRemarkActivity != null) {
                                    // A failed add only closes the dialog; paging state is left
                                    // alone.
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        }
    }

    /**
     * id is the remark's server id, sent as the only body field; position is the row's index in
     * remarkData and is used to drop it locally once the server confirms, without refetching.
     */
    public void deleteRemark(final String id, final int position) {
        MyLog.v(TAG, "deleteRemark()");
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            // 请求更新数据
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", id);

            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_NOTE_DELETE_URL, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MyLog.v(TAG, responseInfo.result);
                            if (studentRemarkActivity != null) {
                                dialog.dismiss();
                                Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                                if (resultMap != null) {
                                    String error;
                                    if (resultMap.get("error") instanceof String) {
                                        error = (String) resultMap.get("error");
                                    } else {
                                        error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
                                    }
                                    MyLog.v(TAG, "error = " + error);
                                    if (error.equals("1")) {
                                        // Removes by position, so position must still point at the
                                        // same row when the reply arrives; a reload finishing in
                                        // between would change what it refers to.
                                        remarkData.remove(position);
                                        studentRemarkAdapter.refreshData(remarkData);

                                    } else if ("user_not_login".equals(resultMap.get("errno"))) {
                                        MainActivity.reLoginAction(studentRemarkActivity);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            MyLog.v(TAG, "onStart()");
                            if (studentRemarkActivity != null) {
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            MyLog.v(TAG, "onFailure() : msg = " + msg);
                            if (studentRemarkActivity != null) {
                                dialog.dismiss();
                            }
                        }
                    });
        }
    }
}
