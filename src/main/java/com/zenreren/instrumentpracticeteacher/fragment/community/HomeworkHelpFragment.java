/*
 * Shows a pull-to-refresh list of homework help requests and lets the teacher claim one. init, a
 * header pull and a footer pull all call getHomeworkHelp, which sends a GET built from the user
 * id, type, offset and limit. On success it merges the returned data list into workData and the
 * adapter. index tells the response whether to start a fresh list (0) or append to it, and noMore
 * stops further footer loads. claimWork posts a claim and, on success, drops that row from
 * workData.
 */
package com.zenreren.instrumentpracticeteacher.fragment.community;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.QuestionCommunityActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.HomeworkHelpAdapter;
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

/**
 * Pages the help list ten items at a time; the next request starts after the items held.
 */
public class HomeworkHelpFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = HomeworkHelpFragment.class.getSimpleName();

	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private HomeworkHelpAdapter homeworkHelpAdapter;
	/**
	 * Counts footer loads since the last reset. At 0 the next successful response replaces
	 * workData rather than appending to it, and sets the adapter on the list view.
	 */
	public int index = 0;
	/**
	 * Set when a page's row count is not a multiple of the limit, and cleared only by a header
	 * refresh.
	 */
	public boolean noMore;
	private List<Map<String, Object>> workData;

	private boolean noData;
	/**
	 * Holds this instance from init until onDestroy, which sets it back to null.
	 */
	public static HomeworkHelpFragment homeworkHelpFragment;

	@Override
	protected int getViewId() {
		return R.layout.homework_help;
	}

	@Override
	protected void init() {

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		noData = false;
		homeworkHelpFragment = this;
		mListView = (ListView) findViewById(R.id.list);

		// The first page loads only when logged in; otherwise the list stays empty until a pull.
		if (MainActivity.isLogin)
			getHomeworkHelp(0, 10);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs after a one-second delay, and the activity check skips the work if the fragment was
		// detached in the meantime.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null)
					return;
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index++;
					// The offset is the count of rows already held, so with 20 rows held the
					// request asks for from=20, limit=10.
					getHomeworkHelp(workData == null ? 0 : workData.size(), 10);
				} else
					CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));

			}
		}, 1000);
	}
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null)
					return;
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting index and noMore makes the response replace workData, so a refresh
				// restarts from offset 0.
				index = 0;
				noMore = false;
				getHomeworkHelp(0, 10);
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		homeworkHelpFragment = null;
		super.onDestroy();
	}

	/**
	 * 获取作业求助列表
	 */
	public void getHomeworkHelp(int from, final int limit) {

		// from is a row offset and limit is the page size; the same limit is later used to spot
		// the last page.
		MyLog.v(TAG, "getHomeworkHelp()");
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			String httpurl = TeacherConfig.QUESTION_HELP_LIST_URL;

			httpurl += "?";
			// The query is uid, type, from and limit in that order, giving for example
			// ?uid=5&type=1&from=0&limit=10.
			httpurl += "uid=" + String.valueOf(MainActivity.uid) + "&";
			httpurl += "type=" + String.valueOf(QuestionCommunityActivity.type) + "&";
			httpurl += "from=" + String.valueOf(from) + "&";
			httpurl += "limit=" + String.valueOf(limit);

			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, httpurl, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					// On failure only the dialog is closed; the next footer load asks for the same
					// page again.
					if (getActivity() != null)
						dialog.dismiss();
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (getActivity() != null)
						dialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// If the fragment has left its activity, the response is dropped.
					if (getActivity() == null)
						return;
					dialog.dismiss();
					Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
					if (resultMap != null) {
						String error = null;
						// The error field may arrive as text or as a JSON number parsed to Double;
						// 1.0 becomes "1", so both forms compare equal below.
						if (resultMap.get("error") instanceof String)
							error = (String) resultMap.get("error");
						else
							error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
						MyLog.v(TAG, "error = " + error);
						if (error.equals("1")) {
							List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
							MyLog.v(TAG, "dataList = " + dataList);
							if (dataList != null) {
								// A short page marks the end: 7 rows with limit 10 gives 7 % 10 =
								// 7, so noMore is set. An empty page gives 0 and leaves noMore
								// false.
								if (dataList.size() % limit != 0)
									noMore = true;
								MyLog.v(TAG, "index = " + index);
								if (index == 0)
									workData = new ArrayList<Map<String, Object>>();
								JsonUtil.addList(workData, dataList);
								// The adapter is created once and fed the same list. At index 0 it
								// is also reattached to the list view and invalidated, so old rows
								// vanish.
								if (homeworkHelpAdapter == null)
									homeworkHelpAdapter = new HomeworkHelpAdapter(getActivity(), workData);
								if (index > 0) {
									homeworkHelpAdapter.refreshData(workData);
								} else {
									mListView.setAdapter(homeworkHelpAdapter);
									homeworkHelpAdapter.refreshData(workData);
									homeworkHelpAdapter.notifyDataSetInvalidated();
								}
							}
						} else if ("user_not_login".equals(resultMap.get("errno"))) {
							MainActivity.reLoginAction(getActivity());
						}
					}
				}
			});
		}
	}

	/**
	 * 认领作业
	 * 
	 * @param workId
	 *            作业id
	 */
	public void claimWork(String workId, final int position) {
		MyLog.v(TAG, "claimWork()");
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
			params.addBodyParameter("work_id", workId);


			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.POST, TeacherConfig.TASK_TEACHER_CLAIM_WORK_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getActivity() != null)
								dialog.dismiss();
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (getActivity() != null)
								dialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (getActivity() == null)
								return;
							dialog.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = null;
								if (resultMap.get("error") instanceof String)
									error = (String) resultMap.get("error");
								else
									error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// position must still index workData as it was when the claim
									// was sent, because the claimed row is removed locally rather
									// than reloaded.
									workData.remove(position);
									homeworkHelpAdapter.refreshData(workData);
									// Once the last row is claimed, the no_courses view is shown
									// and noData is set.
									if (workData.size() == 0) {
										noData = true;
										findViewById(R.id.no_courses).setVisibility(View.VISIBLE);
									}
								} else if ("user_not_login".equals(resultMap.get("errno"))) {
									MainActivity.reLoginAction(getActivity());
								}
							}
						}
					});
		}
	}
}
