/*
 * Shows the teacher's homework that is not yet corrected as a paged list with pull-to-refresh, and
 * lets a row be removed through deleteWork. getCheckingHomework fetches one window (from, limit)
 * from the work list URL, and its callback parses the JSON into workData for
 * CheckingHomeworkAdapter. The header pull, onResume and init each reset paging and load the first
 * 10 rows, while the footer pull adds the next 10. The callback uses the shared index, not the
 * request's offset, to decide whether the rows are replaced or appended.
 */
package com.zenreren.instrumentpracticeteacher.fragment.checkhomework;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.CheckingHomeworkAdapter;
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

public class CheckingHomeworkFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = CheckingHomeworkFragment.class.getSimpleName();
	/**
	 * Holds the instance that last ran init, and is cleared to null in onDestroy.
	 */
	public static CheckingHomeworkFragment checkingHomeworkFragment;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private List<Map<String, Object>> workData;
	private CheckingHomeworkAdapter homeworkAdapter;
	/**
	 * Set when a page comes back short. While it is set, the footer shows a toast instead of
	 * requesting more.
	 */
	private boolean noMore;
	/**
	 * Number of pages loaded after the first. Footer page n is fetched from offset n * 10, so
	 * index 1 gives from=10.
	 */
	private int index = 0;

	@Override
	protected int getViewId() {
		return R.layout.checking_homework;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, replacing the rows (as a pull-down does).
		index = 0;
		noMore = false;
		getCheckingHomework(0, 10);
	}

	@Override
	public void init() {
		MobclickAgent.onEvent(activity, "UncorrectHomework_case");
		// The root view is built once, by inflating this layout the first time only.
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

		mListView = (ListView) findViewById(R.id.list);
		checkingHomeworkFragment = this;
		// Nothing is fetched until the user is logged in.
		if (MainActivity.isLogin) {
			getCheckingHomework(0, 10);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer is closed and the next page is requested.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// index is raised before the request, and a failure or lack of network lowers
					// it again.
					index++;
					getCheckingHomework(index * 10, 10);
				} else {
					CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (mPullToRefreshView != null) {
			mPullToRefreshView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The current time is passed to Const.convert in seconds.
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
					mPullToRefreshView.onHeaderRefreshComplete();
					index = 0;
					noMore = false;
					getCheckingHomework(0, 10);
				}
			}, 1000);

		}
	}
	@Override
	public void onDestroy() {
		checkingHomeworkFragment=null;
		super.onDestroy();
	}
	/**
	 * 获得交过的作业
	 */
	public void getCheckingHomework(final int from, final int limit) {
		// When offline, a toast is shown, and a footer pull's index++ is undone so the page is
		// retried on the next pull.
		if (!XutilsHttpClient.isNetWorkAvaiable(MainActivity.mainActivity)) {
			CustomToast.show(MainActivity.mainActivity, R.drawable.toast_worning, MainActivity.mainActivity.getResources().getString(R.string.please_check_network));
			if (from > 0) {
				index--;
			}
		} else {

			String url = TeacherConfig.WORK_LIST_URL;
			url = url + "?";
			url += "tid=" + String.valueOf(MainActivity.uid) + "&";
			// Only uncorrected work is asked for, and the other filters are sent empty.
			url += "work_status=not_correct" + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "ignored=" + String.valueOf("") + "&";
			url += "sname=" + String.valueOf("") + "&";
			url += "cname=" + String.valueOf("") + "&";
			url += "timefrom=" + String.valueOf("") + "&";
			url += "timeto=" + String.valueOf("");

			final Dialog dialog = Const.createAnimationDailog(MainActivity.mainActivity);
			dialog.show();
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println(responseInfo.result);
					dialog.dismiss();
					Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						// "error" may be a string or a JSON number parsed as a Double. Both are
						// turned into a string such as "1".
						String error = resultMap.get("error") instanceof String ? (String) resultMap.get("error") : String
								.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
						MyLog.v(TAG, "error = " + error);
						if (error.equals("1")) {
							List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
							if (dataList != null) {
								// For example, with limit 10, a page of 4 rows gives 4 % 10 = 4,
								// so noMore is set. A full or empty page leaves it false.
								if (dataList.size() % limit != 0) {
									noMore = true;
								}
								// This check reads index, not from. Index is 0 after init,
								// onResume or a pull-down, which starts a new list, and above 0
								// after a footer pull, which appends.
								if (index == 0) {
									workData = new ArrayList<Map<String, Object>>();
								}
								JsonUtil.addList(workData, dataList);
								// The adapter is created once, over the first list. Later lists
								// reach it through refreshData.
								if (homeworkAdapter == null) {
									homeworkAdapter = new CheckingHomeworkAdapter(getActivity(), workData);
								}
								// Appended pages only refresh the adapter. A fresh list binds it
								// again and invalidates it so the list redraws.
								if (index > 0) {
									homeworkAdapter.refreshData(workData);
								} else {
									mListView.setAdapter(homeworkAdapter);
									homeworkAdapter.refreshData(workData);
									homeworkAdapter.notifyDataSetInvalidated();
								}
							}
						} else {
							// On other errors, the user is sent to log in again only when errno is
							// user_not_login.
							if (((String) resultMap.get("errno")).equals("user_not_login")) {
								MainActivity.reLoginAction(getActivity());
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					dialog.show();
					if (getActivity() == null) {
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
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

	/**
	 * 删除作业
	 */
	public void deleteWork(String workId, final int position) {
		MyLog.v(TAG, "deleteWork()");
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
			params.addBodyParameter("work_id", workId);
			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.POST, TeacherConfig.TASK_TEACHER_IGNORE_WORK_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog and the row removal run only while the fragment has an
							// activity.
							if (getActivity() != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error = resultMap.get("error") instanceof String ? (String) resultMap.get("error") : String
											.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										// The row is removed by position, not by workId, so a
										// reload between the tap and the response would change
										// which row goes.
										workData.remove(position);
										homeworkAdapter.refreshData(workData);
									} else {
										if (((String) resultMap.get("errno")).equals("user_not_login")) {
											MainActivity.reLoginAction(getActivity());
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							// The dialog is shown only while the fragment has an activity to host
							// it.
							if (getActivity() != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() != null) {
								dialog.dismiss();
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
