/*
 * Shows the teacher's history of binding requests as a paged list that can be pulled to refresh.
 * The header pull and the first load start at page 0, and the footer pull fetches the next page.
 * The list can also be cleared on the server, and adapter callbacks reload the rows after an apply
 * or reject. The `page` counter, the `bindingHistories` list and the adapter are shared by all
 * these paths. `page` is moved forward before a load and moved back when that load fails or
 * returns nothing, so the next pull asks for the same offset again.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.InvideListAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.BindingHistory;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有家长绑定和自己请求绑定的历史记录
 */
public class InvideListActivity extends BaseBackActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, InvideListAdapter.OnHandlerBind {
    //清空所有
    private ImageView clearAll = null;

    private ListView mListView = null;

    /**
     * Zero-based page index, so loadData asks for rows starting at page*LIMIT. For example, page 2
     * with LIMIT 10 sends from=20, limit=10.
     */
    private int page = 0;
    private final int LIMIT = 10;
    private InvideListAdapter adapter = null;
    /**
     * Stays null until the first successful response creates it. The adapter is created before
     * that and receives the list through refreshData.
     */
    private ArrayList<BindingHistory> bindingHistories = null;

    private PullToRefreshView pullToRefreshView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invide_list);
        ((TextView) this.findViewById(R.id.title)).setText(R.string.invite_notice);
        this.findViewById(R.id.back).setOnClickListener(this);
        clearAll = this.findViewById(R.id.btn_right);
        clearAll.setImageResource(R.drawable.ic_clear_all);
        clearAll.setOnClickListener(this);
        pullToRefreshView = this.findViewById(R.id.pull_refresh_view);
        mListView = this.findViewById(R.id.listView);
        // bindingHistories is still null here, so the adapter starts empty until the first load
        // hands it the list.
        adapter = new InvideListAdapter(this, bindingHistories);
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(0);

        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        loadData();
    }

    /**
     * Appends one page of rows to bindingHistories and refreshes the adapter. An empty page shows
     * a "no more data" toast and rolls page back instead.
     */
    private void loadData(){
        HashMap<String, String> params = new HashMap<String, String>();
        // tid is the logged-in user's id taken from MainActivity.uid.
        params.put("tid",MainActivity.uid+"");
        params.put("from", String.valueOf(page * LIMIT));
        params.put("limit", String.valueOf(LIMIT));

        final Dialog dialog = Const.createAnimationDailog(this);

        DataRetrieve.get(this, TeacherConfig.USER_BINDING_HISTORY, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // page 0 means the initial load or a header pull, so the header indicator is
                // stopped. Any other page came from a footer pull.
                if(page == 0 ){
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                    // Undoes the increment made in onFooterRefresh, so the next footer pull
                    // retries the same offset.
                    page = page - 1;
                }
                if(dialog.isShowing()){
                    dialog.cancel();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("TAG",responseInfo.result);

                if(dialog.isShowing()){
                    dialog.cancel();
                }
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String errorInfo = "";
                        int error = jsonObject.getInt("error");
                        // error == 1 marks success. Any other value is treated as failure, with
                        // the reason in "errno".
                        if (error == 1) {
                            // The list is created the first time data arrives and reused after
                            // that, so later pages append to it.
                            if (bindingHistories == null) {
                                bindingHistories = new ArrayList<BindingHistory>();
                            }

                            List<BindingHistory> lists = JSON.parseObject(jsonObject.getString("data"), new TypeReference<List<BindingHistory>>() { });
                            if(lists != null && lists.size() > 0){
                                bindingHistories.addAll(lists);
                                adapter.refreshData(bindingHistories);
                            } else {
                                page = page - 1;
                                CustomToast.show(InvideListActivity.this,R.drawable.toast_worning,getResources().getString(R.string.request_data_nomore));
                            }
                        } else {
                            page = page - 1;
                            try {
                                // If "errno" is missing, errorInfo stays "", so the comparison
                                // below is simply false.
                                errorInfo = jsonObject.getString("errno");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // An expired server session sends the user through MainActivity's
                            // re-login flow.
                            if(errorInfo.equals("user_not_login")){
                                MainActivity.reLoginAction(InvideListActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        page = page - 1;
                    }
                }

                if (page == 0) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
            }
        });
    }

//更新数据的后更新
    private void refreshData(){
        // Re-fetches every row loaded so far in one request and replaces the list contents, so the
        // shown range stays the same after an item changes.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid",MainActivity.uid+"");
        params.put("from", String.valueOf(0));
        // The limit covers all loaded pages. For example, page 2 gives from=0, limit=30.
        params.put("limit", String.valueOf((page+1) * LIMIT));

        final Dialog dialog = Const.createAnimationDailog(this);

        DataRetrieve.get(this, TeacherConfig.USER_BINDING_HISTORY, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Unlike loadData, a failure here leaves page unchanged, because this request
                // never moved it forward.
                if(page == 0 ){
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
                if(dialog.isShowing()){
                    dialog.cancel();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MyLog.e("TAG",responseInfo.result);

                if(dialog.isShowing()){
                    dialog.cancel();
                }
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String errorInfo = "";
                        int error = jsonObject.getInt("error");
                        if (error == 1) {
                            if (bindingHistories == null) {
                                bindingHistories = new ArrayList<BindingHistory>();
                            }

                            List<BindingHistory> lists = JSON.parseObject(jsonObject.getString("data"), new TypeReference<List<BindingHistory>>() { });
                            if(lists != null && lists.size() > 0){
                                // Clearing before addAll makes the response replace the old rows
                                // instead of adding duplicates.
                                bindingHistories.clear();
                                bindingHistories.addAll(lists);
                                adapter.refreshData(bindingHistories);
                            } else {
                                page = page - 1;
                                CustomToast.show(InvideListActivity.this,R.drawable.toast_worning,getResources().getString(R.string.request_data_nomore));
                            }
                        } else {
                            page = page - 1;
                            try {
                                errorInfo = jsonObject.getString("errno");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(errorInfo.equals("user_not_login")){
                                MainActivity.reLoginAction(InvideListActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        page = page - 1;
                    }
                }

                if (page == 0) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.btn_right:
                doClearBindingHistory();
                break;
            default:
                break;
        }
    }

    private void doClearBindingHistory(){
        // The clear request is posted with no body parameters.
        RequestParams params = new RequestParams();
        DataRetrieve.post(this, TeacherConfig.USER_CLEAR_BINDING_HISTORY, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(InvideListActivity.this, "清空失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Starts at 0 so an unparseable response counts as a failure below.
                int error = 0;
                try {
                    error = new JSONObject(responseInfo.result).getInt("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (error != 1) {
                    // Reuses the failure path to show the same "clear failed" toast. onFailure
                    // never reads its arguments, so passing a null exception is harmless.
                    onFailure(null, responseInfo.result);
                    return;
                }
                Toast.makeText(InvideListActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
                // Empties the list in place and notifies the adapter without asking the server
                // again. page is left as it was.
                if(adapter != null && bindingHistories != null){
                    bindingHistories.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Moves page forward before loading. loadData moves it back if the page fails or comes
        // back empty.
        page = page + 1;
        loadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull starts over at offset 0 and empties the list, so loadData's append
        // rebuilds it from scratch.
        page = 0;
        if(bindingHistories != null){
            bindingHistories.clear();
        }
        loadData();
    }

    @Override
    public void onApply() {
        // Reports RESULT_OK to the launching activity when a binding is accepted, then reloads all
        // loaded rows.
        setResult(RESULT_OK);
        refreshData();
    }

    @Override
    public void onReject() {
        // A rejection only reloads the rows; no activity result is set.
        refreshData();
    }
}
