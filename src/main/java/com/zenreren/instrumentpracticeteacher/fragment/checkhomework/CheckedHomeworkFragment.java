/*
 * Shows the teacher's corrected homework as a paged list with pull-to-refresh. getCheckedHomework
 * fetches one window (from, limit) from the work list URL, and its callback parses the JSON into
 * workData, which it gives to CheckedHomeworkAdapter. A request from offset 0 replaces the rows
 * and a later one appends them. The header pull, onResume and the first init load all ask for the
 * first 10 rows, while the footer pull asks for the next 10. index and noMore are shared between
 * the listeners and the callbacks and drive that paging.
 */
package com.zenreren.instrumentpracticeteacher.fragment.checkhomework;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.LogUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckedHomeworkFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = CheckedHomeworkFragment.class.getSimpleName();
	/**
	 * Points to the instance that last ran init, and is cleared to null in onDestroy.
	 */
	public static CheckedHomeworkFragment checkedHomeworkFragment;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private List<Map<String, Object>> workData;
	private CheckedHomeworkAdapter homeworkAdapter;
	/**
	 * Set when a response holds fewer rows than a whole multiple of limit. While it is set, the
	 * footer shows a toast instead of sending a request.
	 */
	private boolean noMore;
	/**
	 * Number of pages loaded after the first, so page n starts at offset n * 10. For example,
	 * index 2 gives from=20.
	 */
	private int index = 0;

	@Override
	protected int getViewId() {
		return R.layout.checked_homework;
	}

	@Override
	public void init() {
		MobclickAgent.onEvent(activity, "AlreadyCorrectHomework_case");
		// The root view is built only once. This layout id is non-zero, so it is inflated rather
		// than taken from getRootView.
		if (view == null) {
			if (getViewId() == 0) {
				view = getRootView(MainActivity.mainActivity);
			} else {
				view = View.inflate(MainActivity.mainActivity, getViewId(), null);
			}
		}

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		checkedHomeworkFragment=this;

		mListView = (ListView) findViewById(R.id.list);
		// Nothing is fetched until the user is logged in.
		if (MainActivity.isLogin) {
			getCheckedHomework(0, 10);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer is closed after a one-second delay, and then the next page is requested.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();		
				if (!noMore) {
					index++;
					getCheckedHomework(index * 10, 10);
				} else {
					CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		LogUtil.log.i("内存地址checked内"+toString());
		if (mPullToRefreshView != null) {
			mPullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The current time is passed to Const.convert in seconds, not milliseconds.
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
					mPullToRefreshView.onHeaderRefreshComplete();
					index = 0;
					noMore = false;
					getCheckedHomework(0, 10);
				}
			}, 1000);

		}
	}
	@Override
	public void onDestroy() {
		checkedHomeworkFragment=null;
		super.onDestroy();
	}
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		MyLog.v(TAG, "refreshData()");
		// With rows already loaded, reloads the pages loaded so far in one request from offset 0,
		// so the list keeps its length and the next footer page follows them.
		if (workData == null || workData.size() == 0) {
			index = 0;
			noMore = false;
			getCheckedHomework(0, 10);
		} else {
			noMore = false;
			getCheckedHomework(0, (index + 1) * 10);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Each resume reloads the first page, replacing the rows (as a pull-down does).
		 index = 0;
		 noMore = false;
		 getCheckedHomework(0, 10);
	}

	/**
	 * 获得交过的作业
	 */
	public void getCheckedHomework(final int from, final int limit) {
		// When offline, a toast is shown, and the index++ made by a footer pull is undone so that
		// the same page is asked for next time.
		if (!XutilsHttpClient.isNetWorkAvaiable(MainActivity.mainActivity)) {
			CustomToast.show(MainActivity.mainActivity, R.drawable.toast_worning, MainActivity.mainActivity.getResources().getString(R.string.please_check_network));
			if (from > 0) {
				index--;
			}
		} else {

			// All filter parameters after limit are sent empty, so only the teacher id, the
			// corrected status and the window narrow the list.
			String url = TeacherConfig.WORK_LIST_URL;
			url = url + "?";
			url += "tid=" + String.valueOf(MainActivity.uid) + "&";
			url += "work_status=corrected" + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "ignored=" + String.valueOf("") + "&";
			url += "sname=" + String.valueOf("") + "&";
			url += "cname=" + String.valueOf("") + "&";
			url += "timefrom=" + String.valueOf("") + "&";
			url += "timeto=" + String.valueOf("");
			MyLog.v(TAG, "url = " + url);

			// The dialog is shown in onStart and dismissed in both onSuccess and onFailure.
			final Dialog dialog = Const.createAnimationDailog(MainActivity.mainActivity);

			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					// The response is ignored once the fragment has no activity.
					if (getActivity() != null) {
						System.out.println(responseInfo.result);
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							// "error" may arrive as a string or as a JSON number parsed to a
							// Double. Both become a string such as "1".
							String error = resultMap.get("error") instanceof String ? (String) resultMap.get("error") : String
									.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
								if (dataList != null) {
									// For example, with limit 10, a page of 7 rows gives 7 % 10 =
									// 7, so noMore is set. A full page of 10, or an empty page,
									// leaves it false.
									if (dataList.size() % limit != 0) {
										noMore = true;
									}
									// A request from offset 0 replaces the rows; a later page is
									// appended.
									if (from == 0) {
										workData = new ArrayList<Map<String, Object>>();
									}
									JsonUtil.addList(workData, dataList);
									// The adapter is built once, over the first list. Later lists
									// reach it through refreshData.
									if (homeworkAdapter == null) {
										homeworkAdapter = new CheckedHomeworkAdapter(getActivity(), workData, false);
									}
									// An appended page only refreshes the adapter. A reload from
									// offset 0 binds the adapter again and invalidates it, so the
									// list redraws.
									if (from > 0) {
										homeworkAdapter.refreshData(workData);
									} else {
										mListView.setAdapter(homeworkAdapter);
										homeworkAdapter.refreshData(workData);
										homeworkAdapter.notifyDataSetInvalidated();
									}
								}
							} else {
								// On any error other than "1", the user is sent to log in again
								// only when errno is user_not_login.
								if (((String) resultMap.get("errno")).equals("user_not_login")) {
									MainActivity.reLoginAction(getActivity());
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					dialog.show();
					MyLog.v(TAG, "onStart()");
					if (getActivity() == null) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					// The footer counted this page as loaded; it is asked for again on the next pull.
					if (from > 0) {
						index--;
					}
					if (getActivity() == null) {
					}
				}
			});
		}
	}

	public void ReFresh() {
		// Starts the pull view's header refresh from code.
		mPullToRefreshView.headerRefreshing();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
