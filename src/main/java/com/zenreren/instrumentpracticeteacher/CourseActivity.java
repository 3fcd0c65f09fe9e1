/*
 * Lists the signed-in user's collected books in a pull-to-refresh list, fetched from the server
 * ten at a time. Header and footer pulls wait one second, then call getBooks with either offset 0
 * or the count of rows already held. The response callback then replaces or extends bookData and
 * binds it to one shared BookAdapter. The index and noMore fields are the paging state shared
 * between the refresh callbacks and the response handler: index 0 means the next result starts a
 * fresh list, and noMore blocks further footer loads.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.BookAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.CoursesFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView.OnFooterRefreshListener;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseActivity extends BaseBackActivity implements OnClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {

	private static final String TAG = CoursesFragment.class.getSimpleName();

	private CourseActivity courseActivity;

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	private BookAdapter bookAdapter;
	private List<Map<String, Object>> bookData;

	/**
	 * Sent as the s query parameter; it is set to empty in onCreate and not changed elsewhere in
	 * this class.
	 */
	private String key;
	/**
	 * Counts footer loads since the last reset; 0 tells the response handler to start a new
	 * bookData list instead of appending.
	 */
	private int index = 0;
	/**
	 * Set once a page comes back with a row count that is not a multiple of the limit; only a
	 * header pull clears it.
	 */
	private boolean noMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_course);

		courseActivity = this;
		key = "";

		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.courses_library).setOnClickListener(this);

		mPullToRefreshView = findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = findViewById(R.id.list);
		
		getBooks(0, 10);
	}

	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");
		if (!MainActivity.isLogin) {
			findViewById(R.id.not_login_page).setVisibility(View.VISIBLE);
			// The login button's listener is attached only on this branch, where the prompt is
			// visible.
			findViewById(R.id.goto_login).setOnClickListener(this);

			findViewById(R.id.no_courses).setVisibility(View.GONE);
			findViewById(R.id.pull_refresh_view).setVisibility(View.GONE);
		} else {
			findViewById(R.id.not_login_page).setVisibility(View.GONE);
			findViewById(R.id.no_courses).setVisibility(View.GONE);
			findViewById(R.id.pull_refresh_view).setVisibility(View.VISIBLE);
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs one second later; the footer indicator is closed before the request starts, and
		// getBooks shows its own dialog during the load.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				
				if (!noMore) {
					// The next page starts after the rows held, so a failed pull asks for it again.
					index = bookData == null ? 0 : index + 1;
					// The offset equals the rows already held: with 20 rows, the request asks for
					// from=20 and limit=10.
					getBooks(bookData == null ? 0 : bookData.size(), 10);
				} else {
					CustomToast.show(courseActivity, R.drawable.toast_worning,
							getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
				
				// Resetting index to 0 makes the response handler discard the old list, and
				// clearing noMore re-enables footer loads.
				index = 0;
				noMore = false;
				getBooks(0, 10);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intent = new Intent();
			intent.setClass(this, CoursesSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.courses_library:
			intent = new Intent();
			intent.setClass(this, CoursesLibraryActivity.class);
			startActivity(intent);
			break;
		case R.id.goto_login:
			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	
	/**************************************************************************
	 ******************************** Request Data ****************************
	 **************************************************************************/
	// 获取我的课程
	private void getBooks(int from, int limit) {
		MyLog.v(TAG, "getBooks()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// Parameters are appended in a fixed order: s, uid, type (always 0), series (empty),
			// from and limit.
			String url = TeacherConfig.USER_COLLECT_BOOK_LIST_URL;
			url += "?";
			url += "s=" + key + "&";
			url += "uid=" + String.valueOf(MainActivity.uid) + "&";
			url += "type=" + String.valueOf(0) + "&";
			url += "series=" + String.valueOf("") + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit);
			// A new loading dialog is made for each request; it is shown in onStart and dismissed
			// in both onSuccess and onFailure.
			final Dialog dialog = Const.createAnimationDailog(courseActivity);
			XutilsHttpClient.getInstance(courseActivity).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (courseActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap == null) {
									return;
								} else {
									String error = null;
									// error may arrive as a String or as a number; the number
									// branch casts it to Double and truncates, so 1.0 becomes "1".
									// Only "1" counts as success.
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String.valueOf(((Double) resultMap.get("error")).intValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										@SuppressWarnings("unchecked")
										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("data");
										if (dataList != null) {
											// A short page ends paging. With limit 10, 7 rows set
											// noMore, while 10 rows or 0 rows leave it false,
											// because 10 % 10 and 0 % 10 are both 0.
											if (dataList.size() % limit != 0) {
												noMore = true;
											}
											// When index is 0 (first load or header pull), a new
											// list is started and older rows are dropped;
											// otherwise the rows are appended to the existing
											// list.
											if (index == 0) {
												bookData = new ArrayList<Map<String, Object>>();
											}
											JsonUtil.addList(bookData, dataList);
											// The adapter is created once and reused for later
											// pages. The scroll listener is given the adapter's
											// bitmapUtils so that image loading follows the list's
											// scrolling.
											if (bookAdapter == null) {
												bookAdapter = new BookAdapter(CourseActivity.this, bookData, true);
												mListView.setOnScrollListener(new PauseOnScrollListener(bookAdapter.bitmapUtils,
														false, true));
											}
											// Appended pages only refresh the adapter's data. A
											// fresh list also reattaches the adapter and
											// invalidates the view, so the old rows are redrawn
											// from the new list.
											if (index > 0) {
												bookAdapter.refreshData(bookData);
											} else {
												mListView.setAdapter(bookAdapter);
												bookAdapter.refreshData(bookData);
												bookAdapter.notifyDataSetInvalidated();
											}
										}
									} else {
										// A non-"1" error with errno user_not_login sends the user
										// through MainActivity's re-login flow; other errors are
										// only logged.
										if (((String) resultMap.get("errno")).equals("user_not_login")) {
											MainActivity.reLoginAction(courseActivity);
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (courseActivity != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (courseActivity != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}
}
