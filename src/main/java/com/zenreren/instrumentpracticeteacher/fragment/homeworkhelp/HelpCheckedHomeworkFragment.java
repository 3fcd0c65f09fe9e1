/*
 * Shows the teacher's homework list fetched with status=1, ten rows at a time, in a
 * pull-to-refresh ListView. init asks for the first page. A header pull resets the paging state
 * and reloads from row 0, while a footer pull asks for the rows after those already held, unless
 * an earlier short page set noMore. getCheckedHomework builds the GET query and shows a loading
 * dialog while the request runs. On a successful reply it replaces or extends workData and pushes
 * it into a single adapter; both pull handlers wait one second before acting.
 */
package com.zenreren.instrumentpracticeteacher.fragment.homeworkhelp;

import android.app.Dialog;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.CheckedHomeworkAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.AbsFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpCheckedHomeworkFragment extends AbsFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = HelpCheckedHomeworkFragment.class
			.getSimpleName();

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private CheckedHomeworkAdapter homeworkAdapter;

	/**
	 * Rows gathered across pages: a reply that arrives while index is 0 starts a new list, and
	 * later replies append to it. Null until the first successful reply.
	 */
	private List<Map<String, Object>> workData;

	/**
	 * Set once a page comes back with a row count that is not a multiple of the limit; after that,
	 * footer pulls only show a toast until a header pull clears it.
	 */
	private boolean noMore;
	/**
	 * Counts pages requested since the last reset, but only zero versus non-zero matters: it
	 * decides whether a reply replaces or extends workData. The request offset comes from
	 * workData.size(), not from this.
	 */
	private int index = 0;

	@Override
	protected int getViewId() {
		return R.layout.checked_homework;
	}

	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);

		// First page: rows 0 to 9.
		getCheckedHomework(0, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Runs after 1000 ms; the activity check drops the work if the fragment was detached in
		// the meantime.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// The next page starts after the rows held, e.g. from=10, limit=10 with 10 shown.
					index = index + 1;
					getCheckedHomework(workData == null ? 0 : workData.size(), 10);
				} else {
					CustomToast.show(HelpCheckedHomeworkFragment.this
							.getActivity(), R.drawable.toast_worning,
							getResources().getString(
									R.string.request_data_nomore));
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				mPullToRefreshView
						.onHeaderRefreshComplete("更新于:"
								+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// index must be back at 0 before the request so the reply builds a new workData
				// instead of appending, and clearing noMore lets footer pulls load again.
				index = 0;
				noMore = false;
				getCheckedHomework(0, 10);
			}
		}, 1000);
	}
	
	private void getCheckedHomework(int from, final int limit){
		MyLog.v(TAG, "getCheckingHomework()");
		// Without a network only a toast is shown and nothing is sent, so index keeps any
		// increment a footer pull already made.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			// The query pins status=1, leaves ignored and the name and time filters empty, and
			// takes tid from MainActivity.uid.
			String url = TeacherConfig.WORK_LIST_URL;
			url += "?";
			url += "tid=" + String.valueOf(MainActivity.uid) + "&";
			url += "status=" + String.valueOf(1) + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "ignored=" + String.valueOf("") + "&";
			url += "sname=" + String.valueOf("") + "&";
			url += "cname=" + String.valueOf("") + "&";
			url += "timefrom=" + String.valueOf("") + "&";
			url += "timeto=" + String.valueOf("");
			
			// The dialog is shown in onStart and dismissed in onSuccess or onFailure, in each case
			// only while the fragment is attached.
			final Dialog dialog = Const
					.createAnimationDailog(getActivity());
			
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							// A reply that arrives after detach is logged, and nothing else is
							// done with it, not even dismissing the dialog.
							if (getActivity() != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// error may come as a string or as a number; a numeric 1.0 is
									// cast through Double and int to "1" so both forms compare the
									// same.
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String
												.valueOf((int) ((double) ((Double) resultMap
														.get("error"))));
									}
									MyLog.v(TAG, "error = " + error);
									// Only "1" counts as success; other codes show nothing unless
									// errno is user_not_login.
									if (error.equals("1")) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("data");
										if (dataList != null) {
											// A short page ends paging: 7 rows with limit 10 gives
											// 7 % 10 = 7, so noMore is set. A full page of 10, or
											// an empty page, gives 0 and leaves it false.
											if (dataList.size() % limit != 0) {
												noMore = true;
											}
											if (index == 0) {
												workData = new ArrayList<Map<String, Object>>();
											}
											JsonUtil
													.addList(workData,
															dataList);

											// The adapter is built once around the first workData
											// list; later lists reach it through refreshData.
											if (homeworkAdapter == null) {
												homeworkAdapter = new CheckedHomeworkAdapter(
														getActivity(), workData, true);
											}
											// Paged loads push the grown list into the existing
											// adapter; a fresh first page re-attaches the adapter
											// to the ListView with the new list.
											if (index > 0) {
												homeworkAdapter
														.refreshData(workData);
											} else {
												mListView
														.setAdapter(homeworkAdapter);
												homeworkAdapter.refreshData(workData);
												homeworkAdapter
														.notifyDataSetInvalidated();
											}
										}
									} else {
										// A not-logged-in reply hands control to MainActivity's
										// re-login flow.
										if ("user_not_login".equals(resultMap.get("errno"))) {
											MainActivity
													.reLoginAction(getActivity());
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (getActivity() != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getActivity() != null) {
								// Failure only logs and closes the dialog; workData and noMore
								// stay as they were.
								dialog.dismiss();
							}
						}
					});
		}
	}

}
