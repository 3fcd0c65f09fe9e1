/*
 * Lists the teacher's ignored homework (ignored=1, status empty) ten rows at a time in a
 * pull-to-refresh ListView, reusing the checked-homework adapter. init loads rows 0 to 9. A header
 * pull resets index and noMore and reloads, while a footer pull asks for the rows after those held
 * unless noMore was set. getIgnorHomework sends the GET request behind a loading dialog. On
 * success it replaces or extends workData and sets a fresh adapter on the list; both pull handlers
 * act after a one-second delay.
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

public class HelpIgnoreHomeworkFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
private static final String TAG = HelpIgnoreHomeworkFragment.class.getSimpleName();
	
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	
	/**
	 * Rows gathered across pages: a reply that arrives while index is 0 starts a new list, and
	 * later pages are appended. Null before the first successful reply.
	 */
	private List<Map<String, Object>> workData;
	
	/**
	 * Set when a page's row count is not a multiple of the limit; only a header pull clears it.
	 */
	private boolean noMore;
	/**
	 * Non-zero after a footer pull, which makes the next reply append instead of replace. Offsets
	 * come from workData.size(), not from this.
	 */
	private int index = 0;

	@Override
	protected int getViewId() {
		return R.layout.ignor_homework;
	}

	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		
		// Initial page starting at row 0.
		getIgnorHomework(0, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Loads after 1000 ms, and does nothing if the fragment has lost its activity by then.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// The next page starts after the rows held, e.g. from=10 with 10 shown.
					index = index + 1;
					getIgnorHomework(workData == null ? 0 : workData.size(), 10);
				} else {
					CustomToast.show(HelpIgnoreHomeworkFragment.this.getActivity(),
							R.drawable.toast_worning, getResources()
									.getString(R.string.request_data_nomore));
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
				// index must be 0 before the request so the reply replaces workData; clearing
				// noMore turns footer paging back on.
				index = 0;
				noMore = false;
				getIgnorHomework(0,10);
			}
		}, 1000);
	}
	
	private void getIgnorHomework(int from ,final int limit){
		MyLog.v(TAG, "getCheckingHomework()");
		// With no network there is only a toast and no request, and index may already have been
		// advanced by a footer pull.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			// Differs from the checked list only in status (empty) and ignored=1; the other
			// filters stay empty.
			String url = TeacherConfig.WORK_LIST_URL;
			url += "?";
			url += "tid=" + String.valueOf(MainActivity.uid) + "&";
			url += "status=" + String.valueOf("") + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "ignored=" + String.valueOf("1") + "&";
			url += "sname=" + String.valueOf("") + "&";
			url += "cname=" + String.valueOf("") + "&";
			url += "timefrom=" + String.valueOf("") + "&";
			url += "timeto=" + String.valueOf("");
			
			// Shown in onStart and dismissed on success or failure, each only while the fragment
			// is attached.
			final Dialog dialog = Const
					.createAnimationDailog(getActivity());
			
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							// A reply that arrives after detach is logged and otherwise ignored,
							// including the dialog dismissal.
							if (getActivity() != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// A numeric error such as 1.0 is turned into "1" so it
									// compares the same as the string form.
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String
												.valueOf((int) ((double) ((Double) resultMap
														.get("error"))));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("data");
										if (dataList != null) {
											// For example, 4 rows with limit 10 leaves 4 and sets
											// noMore, while 10 rows or 0 rows leave 0 and paging
											// continues.
											if (dataList.size() % limit != 0) {
												noMore = true;
											}
											if (index == 0) {
												workData = new ArrayList<Map<String, Object>>();
											}
											// Rows are gathered into workData and shown in the
											// list; a row opens the work read-only.
											JsonUtil
													.addList(workData,
															dataList);
											// A new adapter is set on every successful page, so
											// the list is rebuilt from the whole of workData each
											// time.
											mListView.setAdapter(new CheckedHomeworkAdapter(getActivity(), workData, true));

										}
									} else {
										// Of the non-success replies, only a not-logged-in errno
										// gets a reaction (MainActivity's re-login flow); other
										// codes pass silently.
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
							// Failure only logs and closes the dialog, and index keeps any
							// increment from the footer pull.
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getActivity() != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}

}
