/*
 * Searches books by typed keyword or by a tapped hot word. While the box is empty it shows a list
 * of hot words, and once a search returns data it shows a pull-to-refresh result list. Every
 * search goes through getBooks, which builds a GET URL from the box text, the launch mode and a
 * row offset. Its callback either replaces or extends bookData, depending on index. Pulling the
 * header restarts at offset 0, and pulling the footer asks for the rows after those already held.
 * The static coursesSearchActivity is set in onCreate and cleared in onDestroy, and the network
 * callbacks touch views only while it is non-null.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.BookAdapter;
import com.zenreren.instrumentpracticeteacher.adapter.HotSearchAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CoursesSearchActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private BookAdapter bookAdapter;
	private static final String TAG = CoursesSearchActivity.class
			.getSimpleName();
	/**
	 * Serves as an "is the screen still alive" flag for the asynchronous callbacks and the text
	 * watcher, which check it for null before using views.
	 */
	public static CoursesSearchActivity coursesSearchActivity;
	private String type, series;
	/**
	 * Rows gathered so far across pages. Its size is the offset for the next footer fetch, and it
	 * is null until the first successful search with data.
	 */
	private List<Map<String, Object>> bookData;
	/**
	 * Set from the "page" extra: 0 queries the collected-book list, any other value queries the
	 * full book list, and 1 also reads "type" and "series" and sends the instrument type.
	 */
	private int page = -1;
	/**
	 * Hot words loaded from the search_word string array, shown in hot_list while no results are
	 * displayed.
	 */
	private List<String> datas;
	/**
	 * Text of the search box at the moment of the last request.
	 */
	private String key;
	/**
	 * Pages pulled since the first; a page starts after the rows held, so from=20 follows 20 rows.
	 */
	private int index = 0;
	/**
	 * The two values expected in the "page" extra. An absent extra falls back to
	 * FROME_PAGE_MYCOURSE.
	 */
	public static final int FROME_PAGE_MYCOURSE = 0;
	public static final int FROME_PAGE_COURSE_LIBRARY = 1;
	private boolean isCollected; // 是否是收藏的列表
	/**
	 * While true, a footer pull only shows a "no more data" toast instead of fetching. A header
	 * pull resets it to false.
	 */
	private boolean noMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.courses_search);

		coursesSearchActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		mPullToRefreshView = findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = findViewById(R.id.list);
		((EditText) findViewById(R.id.search_et))
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Resetting index makes the success handler start a fresh bookData instead
						// of appending to the previous search's rows.
						index = 0;
						getBooks(0, 10);

						return true;
					}
				});
		((EditText) findViewById(R.id.search_et))
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (coursesSearchActivity != null) {

							MyLog.v(TAG, "s = " + s);
							// Only a blank or whitespace-only box swaps back to the hot-word list.
							// Typing text leaves the views as they are until a search returns
							// data.
							if (s == null || "".equals(s.toString().trim())) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										findViewById(R.id.pull_refresh_view)
												.setVisibility(View.GONE);
										findViewById(R.id.hot_list)
												.setVisibility(View.VISIBLE);
									}
								});

							}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						Log.v("beforeTextChanged", String.valueOf(count));

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
		datas = Arrays
				.asList(getResources().getStringArray(R.array.search_word));
		ListView hotLv = findViewById(R.id.hot_list);
		HotSearchAdapter hotSearchAdapter = new HotSearchAdapter(this, datas);
		hotLv.setAdapter(hotSearchAdapter);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			page = intent.getIntExtra("page", FROME_PAGE_MYCOURSE);
			// Passed to every BookAdapter built from the results.
			isCollected = intent.getBooleanExtra("collected", false);
			if (page == FROME_PAGE_COURSE_LIBRARY) {
				type = intent.getStringExtra("type");
				series = intent.getStringExtra("series");
			}

		}
	}

	/**
	 * Fills the box with the chosen word, puts the cursor after its last character and runs a
	 * first-page search. A null word does nothing.
	 */
	public void hotSearchAction(String hot_key) {

		if (hot_key != null) {

			((EditText) findViewById(R.id.search_et)).setText(hot_key);
			((EditText) findViewById(R.id.search_et)).setSelection(hot_key
					.length());
			index = 0;
			getBooks(0, 10);
			MobclickAgent.onEvent(this, "HotWordsClick_case");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay, closes the footer spinner and then requests the next page.
		// Example: with 20 rows held and index 1, index becomes 2 and the request uses from=20.
		// With no rows yet, both index and the offset start from 0.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index = bookData == null ? 0 : index + 1;
					getBooks(bookData == null ? 0 : bookData.size(), 10);
				} else {
					CustomToast.show(
							CoursesSearchActivity.this,
							R.drawable.toast_worning,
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
				// Stamps the header with the refresh time, which Const.convert formats from
				// seconds since the epoch.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Clearing index and noMore before fetching offset 0 makes the reply replace the
				// whole list.
				index = 0;
				noMore = false;
				getBooks(0, 10);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		coursesSearchActivity = null;
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		// Runs after the local switch, so the base class also handles every click, including back.
		super.onClick(v);
	}

	/**
	 * Sends the search for the rows starting at the offset "from". The URL always carries
	 * limit=10.
	 */
	private void getBooks(int from, int limit) {
		MobclickAgent.onEvent(this, "BookSearch_case");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {

			// The text is percent-encoded into the URL and may be empty.
			key = ((EditText) findViewById(R.id.search_et)).getText()
					.toString();
			// A page of 0 queries the collected-book list, and every other value queries the full
			// book list.
			String url = (page == FROME_PAGE_MYCOURSE ? TeacherConfig.USER_COLLECT_BOOK_LIST_URL
					: TeacherConfig.BOOK_LIST_URL);
			{
				url += "?";
				url += "s=" + Uri.encode(key) + "&";
				if (page == FROME_PAGE_COURSE_LIBRARY) {
					url += "type=" + type + "&";
				}
				// Example: key "piano", page 1, type "3", from 20 gives
				// "?s=piano&type=3&from=20&limit=10".
				url += "from=" + String.valueOf(from) + "&";
				url += "limit=" + 10;

			}

			MyLog.v(TAG, "url = " + url);
			// A new loading dialog is made per request. It is shown in onStart and dismissed on
			// success or failure, each only while the activity is alive.
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							MyLog.v(TAG, responseInfo.result);
							if (coursesSearchActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// "error" may arrive as text or as a number. A non-text value
									// is cast to Double and truncated, so 1.0 becomes "1" and
									// matches the success check.
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String
												.valueOf((int) ((Double) resultMap
														.get("error"))
														.doubleValue());
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {

										List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
												.get("data");
										// A success reply without "data" hides the results and
										// shows the hot words again, leaving bookData untouched.
										if (dataList == null) {
											findViewById(
													R.id.pull_refresh_view)
													.setVisibility(View.GONE);
											findViewById(R.id.hot_list)
													.setVisibility(
															View.VISIBLE);
											return;
										} else {

											findViewById(
													R.id.pull_refresh_view)
													.setVisibility(
															View.VISIBLE);
											findViewById(R.id.hot_list)
													.setVisibility(View.GONE);
										}
										// index 0 means a new search or a header refresh, so the
										// old rows are dropped; later pages are appended.
										if (index == 0) {

											bookData = new ArrayList<Map<String, Object>>();
										}
										JsonUtil.addList(bookData, dataList);
										// The adapter is rebuilt over the whole accumulated list
										// on every successful reply.
										bookAdapter = new BookAdapter(
												CoursesSearchActivity.this,
												bookData, isCollected);
										mListView.setAdapter(bookAdapter);
										bookAdapter.notifyDataSetInvalidated();

									} else if (((String) resultMap.get("errno"))
											.equals("user_not_login")) {
										MainActivity
												.reLoginAction(coursesSearchActivity);
										return;
									} else {
										return;
									}

								}
							}
						}

						@Override
						public void onStart() {
							if (coursesSearchActivity != null) {

								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (coursesSearchActivity != null) {

								dialog.dismiss();
							}
						}
					});
		}

	}

}
