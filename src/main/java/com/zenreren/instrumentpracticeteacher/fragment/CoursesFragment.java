/*
 * Shows the signed-in teacher's list of books in a pull-to-refresh ListView, or a login prompt or
 * an empty-list view instead. onResume picks which view is visible and starts the first fetch of
 * ten rows when nothing is held yet. getBooks sends a paged GET request and, on a successful
 * reply, either replaces bookData (index 0) or appends to it, then pushes the list into the single
 * BookAdapter. The header pull, the footer pull and refreshData all change the paging state
 * (index, noMore) before they call getBooks. deleteBook removes one row from bookData, but only
 * after the server confirms the delete. A static field points at the live instance between init
 * and onDestroy.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.CoursesLibraryActivity;
import com.zenreren.instrumentpracticeteacher.CoursesSearchActivity;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.BookAdapter;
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

public class CoursesFragment extends AbsFragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = CoursesFragment.class.getSimpleName();

	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;

	/**
	 * Every row the list currently shows, in server order; null until the first successful reply,
	 * and replaced by a new list whenever a reply arrives while index is 0.
	 */
	private List<Map<String, Object>> bookData;
	private BookAdapter bookAdapter;

	/**
	 * Pages pulled since the first; a page of 10 rows starts after the rows held, for example
	 * from 20 when 20 rows are shown.
	 */
	private int index = 0;
	/**
	 * Sent as the s parameter; init sets it to an empty string and nothing here changes it.
	 */
	private String key;
	/**
	 * True once a first-page reply held no rows or a delete emptied the list; while it is true,
	 * onResume shows the empty view and skips the automatic first fetch.
	 */
	private boolean noData;
	/**
	 * Set once a page comes back shorter than the limit asked for; a footer pull then shows a
	 * toast and makes no request. A header pull or refreshData resets it.
	 */
	private boolean noMore;

	/**
	 * Points at the live fragment from init until onDestroy, so code elsewhere can reach its
	 * public methods such as refreshData and deleteBook; it is null outside that window.
	 */
	public static CoursesFragment coursesFragment;

	public CoursesFragment() {
	}

	@Override
	protected int getViewId() {
		return R.layout.fragment_course;
	}

	// ///////////////////////////////
	//
	// LIFE CYCLE
	//
	// ///////////////////////////////

	@Override
	public void onStart() {
		MyLog.v(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");

		// Logged out: only the login prompt shows and no request is made. Logged in: the list
		// shows, plus the empty view if noData is set, and the first ten rows are fetched only
		// when nothing is held yet.
		if (!MainActivity.isLogin) {
			findViewById(R.id.not_login_page).setVisibility(View.VISIBLE);
			findViewById(R.id.goto_login).setOnClickListener(this);
			findViewById(R.id.no_courses).setVisibility(View.GONE);
			findViewById(R.id.pull_refresh_view).setVisibility(View.GONE);
		} else {
			if (noData) {
				findViewById(R.id.not_login_page).setVisibility(View.GONE);
				findViewById(R.id.no_courses).setVisibility(View.VISIBLE);
				findViewById(R.id.pull_refresh_view).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.not_login_page).setVisibility(View.GONE);
				findViewById(R.id.no_courses).setVisibility(View.GONE);
				findViewById(R.id.pull_refresh_view).setVisibility(View.VISIBLE);

				if (bookData == null || bookData.size() == 0) {
					getBooks(0, 10);
				}
			}
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		MyLog.v(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		coursesFragment = null;
		super.onDestroy();
	}

	// ///////////////////////////////
	//
	// INITIALIZATION
	//
	// ///////////////////////////////

	@Override
	protected void init() {
		// Set on every init, so the static reference always names the most recently initialised
		// instance.
		coursesFragment = this;
		noData = false;

		key = "";

		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.courses_library).setOnClickListener(this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
	}

	// ///////////////////////////////
	//
	// PULL TO REFRESH
	//
	// ///////////////////////////////

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay, the footer spinner is closed first, then the next page is
		// requested. With 20 rows held, index goes from 1 to 2 and getBooks asks for from=20,
		// limit=10. If bookData is still null, the request starts from 0 with index 0.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index = bookData == null ? 0 : index + 1;
					getBooks(bookData == null ? 0 : bookData.size(),
							10);
				} else {
					CustomToast.show(
							getActivity(),
							R.drawable.toast_worning,
							getResources()
									.getString(R.string.request_data_nomore));
				}
			}
		}, 1000L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sets the refreshed label to the current time in seconds through Const.convert,
				// and calls the no-argument complete as well.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();

				// Resetting index to 0 makes the reply replace bookData instead of appending to
				// it, and clearing noMore lets footer paging run again.
				index = 0;
				noMore = false;
				getBooks(0, 10);
			}
		}, 1000L);
	}

	// ///////////////////////////////
	//
	// ONCLICK event
	//
	// ///////////////////////////////

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Searching needs a login, but the library screen opens without one.
		case R.id.search:
			if (!MainActivity.isLogin) {
				CustomToast.show(getActivity(), R.drawable.toast_worning,
						"请登录后再操作");
			} else {
				intent = new Intent();
				intent.setClass(getActivity(), CoursesSearchActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.courses_library:
			intent = new Intent();
			intent.setClass(getActivity(), CoursesLibraryActivity.class);
			startActivity(intent);
			break;
		case R.id.goto_login:
			intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		}
	}

	// ///////////////////////////////
	//
	// DATA REQUESTS
	//
	// ///////////////////////////////

	public void refreshData() {
		// Reloads from the first row, asking for one more row than is held so the whole current
		// list comes back in one page. With 23 rows held the limit is 24; a reply of 23 rows gives
		// 23 % 24 != 0, which sets noMore again.
		MyLog.v(TAG, "refreshData()");
		if (bookData != null && bookData.size() != 0) {
			index = 0;
			noMore = false;
			getBooks(0, bookData.size() + 1);
		} else {
			index = 0;
			noMore = false;
			getBooks(0, 10);
		}
	}

	/**
	 * The unchecked cast of the data field is why the warning is suppressed. Rows in the reply are
	 * expected to be maps.
	 */
	@SuppressWarnings("unchecked")
	private void getBooks(int from, final int limit) {
		MyLog.v(TAG, "getBooks()");

		// Without a network connection the method only shows a toast: no request is sent and no
		// state changes.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			String url = TeacherConfig.USER_COLLECT_BOOK_LIST_URL;
			url += "?";
			// Values go into the query string as they are, without URL encoding; type is fixed at
			// 0 and series is empty.
			url += "s=" + key + "&";
			url += "uid=" + String.valueOf(MainActivity.uid) + "&";
			url += "type=" + String.valueOf(0) + "&";
			url += "series=" + String.valueOf("") + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit);

			MyLog.v(TAG, "url = " + url);
			// The loading dialog is created before the request, shown in onStart, and dismissed on
			// success or failure. Each step is skipped once the fragment is detached.
			final Dialog dialog = Const.createAnimationDailog(getActivity());

			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// A reply that arrives after the fragment is detached is dropped completely,
					// including its data, so no view or resource lookup runs without an activity.
					if (getActivity() != null) {
						dialog.dismiss();

						Map<String, Object> resultMap = JsonUtil
								.jsonToMap(responseInfo.result);

						if (resultMap != null) {

							String error;
							// The error value may arrive as text or as a number. A number is cast
							// to Double and truncated to int, so 1.0 becomes "1". Any other type
							// would fail that cast.
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf((int) (double) ((Double) resultMap
										.get("error")));
							}
							MyLog.v(TAG, "error = " + error);

							if (error.equals("1")) {

								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap
										.get("data");

								if (dataList != null) {
									// A page shorter than the limit means the end was reached: 7
									// rows against a limit of 10 gives 7 % 10 = 7, which sets
									// noMore. A full page, or an empty one (0 % 10 = 0), leaves
									// noMore as it was.
									if (dataList.size() % limit != 0) {
										noMore = true;
									}

									// On the first page, rows go into a fresh list, and noData and
									// the empty view follow whether that page held any rows. Later
									// pages leave both alone.
									if (index == 0) {
										bookData = new ArrayList<Map<String, Object>>();
										if (dataList.size() == 0) {
											noData = true;
											findViewById(R.id.no_courses)
													.setVisibility(View.VISIBLE);

										} else {
											noData = false;
											findViewById(R.id.no_courses)
													.setVisibility(View.GONE);
										}
									}
									JsonUtil.addList(bookData, dataList);

									// The adapter and its scroll listener are built only once.
									// With these arguments, image loading pauses while the list is
									// flung but not during normal scrolling.
									if (bookAdapter == null) {
										bookAdapter = new BookAdapter(
												getActivity(), bookData, true);

										mListView.setOnScrollListener(new PauseOnScrollListener(
												bookAdapter.bitmapUtils, false,
												true));
									}

									// Later pages only refresh the adapter. A first page sets the
									// adapter on the ListView again and invalidates it, so the
									// rows are redrawn from the new list.
									if (index > 0) {
										bookAdapter.refreshData(bookData);
									} else {
										mListView.setAdapter(bookAdapter);
										bookAdapter.refreshData(bookData);
										bookAdapter.notifyDataSetInvalidated();
									}

								}
							} else {
								// Any non-success reply is read as having a String errno; only
								// user_not_login triggers the re-login flow, and other errors are
								// ignored silently.
								if (((String) resultMap.get("errno"))
										.equals("user_not_login")) {
									MainActivity.reLoginAction(getActivity());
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
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * position must be the row's index in the current bookData, since it is removed by that index
	 * once the server replies with success. bookId and bindId are sent as bid and id, and the
	 * teacher uid as tid.
	 */
	public void deleteBook(String bookId, String bindId, final int position) {
		MyLog.v(TAG, "deleteBook()");

		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
			params.addBodyParameter("bid", bookId);
			params.addBodyParameter("id", bindId);

			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_UNCOLLECT_BOOK_URL,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (getActivity() != null) {
								dialog.dismiss();

								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);

								if (resultMap != null) {

									String error;
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String.valueOf((int) (double) ((Double) resultMap
												.get("error")));
									}
									MyLog.v(TAG, "error = " + error);

									if (error.equals("1")) {
										// The row is removed only after the server confirms, so a
										// failed or rejected request leaves the list as it was.
										// When the last row goes, noData is set and the empty view
										// is shown.
										bookData.remove(position);
										bookAdapter.refreshData(bookData);

										if (bookData.size() == 0) {
											noData = true;
											findViewById(R.id.no_courses)
													.setVisibility(View.VISIBLE);
										}
									} else {
										// Same handling as in getBooks: only user_not_login leads
										// to the re-login flow.
										if (((String) resultMap.get("errno"))
												.equals("user_not_login")) {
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

						// A failed request only closes the dialog; the row stays in the list and
						// the user sees no message.
						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (getActivity() != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}
}
