/*
 * Shows one book's header (cover, name, author, like count, collect state) and a pull-to-refresh
 * list of its courses, filled page by page by getBookDetails from TeacherConfig.BOOK_DETAIL_URL.
 * onCreate reads the book id and collected flag from the intent and loads the first 10 entries; a
 * header pull resets paging and reloads from offset 0, while a footer pull asks for the next 10
 * starting at the number of entries held. The like and collect buttons post to their own URLs and,
 * on success, disable the button and show the new count. The bookDetailsActivity field is cleared
 * in onDestroy and checked by the success and failure callbacks before they touch the dialog or
 * views.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.BookDetailAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.CoursesFragment;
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
 * 功能：课程详情activity
 */
public class BookDetailsActivity extends BaseBackActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = BookDetailsActivity.class.getSimpleName();
	private ListView mListView;
	/**
	 * Page counter: 0 means the next reply replaces bookData, anything above 0 means the reply is
	 * appended to it.
	 */
	private int index = 0;
	private TextView mFavorite = null;
	private TextView mGoodNum = null;
	public BitmapUtils bitmapUtils;
	/**
	 * Non-null only between onCreate and onDestroy; callbacks use it to tell whether the screen
	 * still exists.
	 */
	private BookDetailsActivity bookDetailsActivity;
	/**
	 * All course entries loaded so far; recreated when index is 0 and grown by JsonUtil.addList
	 * otherwise.
	 */
	private List<Map<String, Object>> bookData;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set once a page returns a count that is not a multiple of the limit; only a header refresh
	 * clears it again.
	 */
	private boolean noMore;
	/**
	 * Public static holder of the last parsed detail reply, replaced on each successful load and
	 * set to null in onDestroy.
	 */
	public static Map<String, Object> resultMap;
	private String bookId;
	private TextView title = null;
	private BookDetailAdapter bookDetailAdapter;
	/**
	 * Starts from the intent's collected extra, becomes true when the server reports the book
	 * collected or a collect request succeeds, and is handed to the adapter.
	 */
	private boolean isCollected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		bookDetailsActivity = this;
		setContentView(R.layout.book_detail);
		title = findViewById(R.id.title);
		mFavorite = findViewById(R.id.favorite);
		mGoodNum = findViewById(R.id.good_num);
		title.setText(R.string.courses_detail);
		Intent intent = getIntent();
		// Without an intent there is no book id to load, so the screen closes at once.
		if (intent == null) {
			finish();
		} else {
			bitmapUtils = new BitmapUtils(this);
			bookId = intent.getStringExtra("id");
			isCollected = intent.getBooleanExtra("collected", false);
			// 设置PullRefreshView
			mPullToRefreshView = findViewById(R.id.pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mListView = findViewById(R.id.list);
			findViewById(R.id.back).setOnClickListener(this);
			// First page: offset 0, 10 entries.
			getBookDetails(0, 10);
		}
	}
	
	@Override
	protected void onDestroy() {
		bookDetailsActivity = null;
		resultMap = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.good_num:
			goodBook();
			break;
		case R.id.favorite:
			collectBook();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then ends the footer animation before deciding whether to load more.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// index stays 0 while nothing has been loaded yet, so the reply still builds a
					// fresh list instead of appending to null.
					index = bookData == null ? 0 : index + 1;
					// The offset is the number of entries held, so 30 held asks for entries 30 to
					// 39.
					getBookDetails(bookData == null ? 0 : bookData.size(), 10);
				} else {
					CustomToast.show(BookDetailsActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);	
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Puts the current time, converted from seconds by Const.convert, in place of # in
				// the update_time text.
				mPullToRefreshView.onHeaderRefreshComplete(getString(R.string.update_time).replace("#", Const.convert(System.currentTimeMillis() / 1000)));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting index and noMore makes the reply replace bookData and lets footer
				// paging run again.
				index = 0;
				noMore = false;
				getBookDetails(0, 10);
			}
		}, 1000);
	}

	/**
	 * 获取琴谱详情列表
	 */
	private void getBookDetails(final int from, final int limit) {
		MyLog.v(TAG, "getBookDetails()");
		if (!(XutilsHttpClient.isNetWorkAvaiable(this))) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// The query string is built by hand from bid, uid, from and limit; the second page,
			// for example, ends in from=10&limit=10.
			String url = TeacherConfig.BOOK_DETAIL_URL;
			url += "?";
			url += "bid=" + bookId + "&";
			url += "uid=" + String.valueOf(MainActivity.uid) + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit);
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
						// Stored in the static field instead of a local, so the last reply stays
						// reachable after this callback returns.
						resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = null;
							if (resultMap.get("error") instanceof String) {
								error = (String)resultMap.get("error");
							} else {
								error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								// data.courses_arr holds this page's entries; cover, name, author
								// and the counts come from the same data map.
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) (((Map<String, Object>)resultMap.get("data")).get("courses_arr"));
						    	bitmapUtils.display(findViewById(R.id.book_icon), (String)((Map<String, Object>)resultMap.get("data")).get("cover"));
								((TextView)findViewById(R.id.book_title)).setText((String)((Map<String, Object>)resultMap.get("data")).get("name"));
								((TextView)findViewById(R.id.author)).setText(getString(R.string.author).replace("#", (String)((Map<String, Object>)resultMap.get("data")).get("author")));
								mGoodNum.setText((String)((Map<String, Object>)resultMap.get("data")).get("good_num"));
								// is_good may arrive as a number such as 1.0 or as text; parsing
								// through double and an int cast reduces both to "0" or "1".
								String isGood = String.valueOf((int)Double.parseDouble(((Map<String, Object>)resultMap.get("data")).get("is_good").toString()));
								String isCollect = ((Map<String, Object>)resultMap.get("data")).get("is_collect").toString();
								// Not yet liked: the count becomes clickable and calls goodBook;
								// otherwise it is disabled and shows the good_2 icon.
								if (isGood.equals("0")) {
									mGoodNum.setText((String)((Map<String, Object>)resultMap.get("data")).get("good_num"));
									mGoodNum.setOnClickListener(BookDetailsActivity.this);
								} else {
									mGoodNum.clearFocus();
									mGoodNum.setClickable(false);
									mGoodNum.setEnabled(false);
									mGoodNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									mGoodNum.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_2), null, null, null);
								}
								if (isCollect.equals("0")) {// 没有收藏
									mFavorite.setText(R.string.forate_to_my_courses);
									mFavorite.setBackgroundResource(R.xml.blue_round_bg);
									mFavorite.setOnClickListener(BookDetailsActivity.this);
								} else {
									// Any is_collect value other than "0" marks the book
									// collected, disables the button and shows collect_num in
									// place of # in collection_num.
									isCollected = true;
									mFavorite.clearFocus();
									mFavorite.setClickable(false);
									mFavorite.setEnabled(false);
									mFavorite.setText(getString(R.string.collection_num).replace("#", (String)((Map<String, Object>)resultMap.get("data")).get("collect_num")));
									mFavorite.setBackgroundResource(R.xml.button_white_corner_press_bg);
								}
								if (dataList != null) {
									// A short page marks the end: with limit 10, 7 entries gives 7
									// % 10 = 7 and sets noMore, while exactly 10 leaves paging
									// open.
									if (dataList.size() % limit != 0) {
										noMore = true;
									}
									// A fresh list here means a header refresh drops every page
									// loaded before it.
									if (index == 0) {
										bookData = new ArrayList<Map<String, Object>>();
									}
									JsonUtil.addList(bookData, dataList);
									// The adapter is built once and reused; its collected flag is
									// set here and later changed through setCollected.
									if (bookDetailAdapter == null) {
										bookDetailAdapter = new BookDetailAdapter(BookDetailsActivity.this, bookData, isCollected);
									}
									// Later pages only hand the grown list to the adapter; the
									// first page also attaches the adapter to the ListView and
									// invalidates it so rows are rebuilt.
									if (index > 0) {
										bookDetailAdapter.refreshData(bookData);
									} else {
										mListView.setAdapter(bookDetailAdapter);
										bookDetailAdapter.refreshData(bookData);
										bookDetailAdapter.notifyDataSetInvalidated();
									}
								}
							} else {
								// Only user_not_login is acted on; any other errno leaves the
								// screen as it is.
								String errorInfo = (String)resultMap.get("errno");
								if (errorInfo.equals("user_not_login")) {
									MainActivity.reLoginAction(bookDetailsActivity);
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (bookDetailsActivity != null) {
						dialog.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/** 
	 * 收藏
	 */
	private void collectBook() {
		MyLog.v(TAG, "collectBook()");
		if (!(XutilsHttpClient.isNetWorkAvaiable(this))) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// The book id and user id go as POST body fields.
			RequestParams params = new RequestParams();
			params.addBodyParameter("bid", bookId);
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			MyLog.v(TAG, "bookId = " + bookId);
			MyLog.v(TAG, "uid = " + String.valueOf(MainActivity.uid));
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_COLLECT_BOOK_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = null;
							if (resultMap.get("error") instanceof String) {
								error = (String)resultMap.get("error");
							} else {
								error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								mFavorite.clearFocus();
								mFavorite.setClickable(false);
								mFavorite.setEnabled(false);
								// The reply's collect_num takes the place of # in collection_num,
								// matching how a collected book is shown after a load.
								mFavorite.setText(getString(R.string.collection_num).replace("#", (String)((Map<String, Object>)resultMap.get("data")).get("collect_num")));
								mFavorite.setBackgroundResource(R.xml.button_white_corner_press_bg);
								// Asks the courses fragment to reload its data, but only when an
								// instance of it exists.
								if (CoursesFragment.coursesFragment != null) {
									CoursesFragment.coursesFragment.refreshData();
								}
								// Keeps the adapter's collected state in line with the header
								// button.
								isCollected = true;
								if (bookDetailAdapter != null) {
									bookDetailAdapter.setCollected(isCollected);
								}
							} else {
								String errorInfo = (String)resultMap.get("errno");
								if (errorInfo.equals("user_not_login")) {
									MainActivity.reLoginAction(bookDetailsActivity);
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					dialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * 点赞
	 */
	private void goodBook() {
		MyLog.v(TAG, "goodBook()");
		if (!(XutilsHttpClient.isNetWorkAvaiable(this))) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("bid", bookId);
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_GOOD_BOOK_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = null;
							if (resultMap.get("error") instanceof String) {
								error = (String)resultMap.get("error");
							} else {
								error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								// Clearing and then setting the left drawable swaps the icon to
								// good_2.
								mGoodNum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
								mGoodNum.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.good_2), null, null, null);
								mGoodNum.clearFocus();
								mGoodNum.setClickable(false);
								mGoodNum.setEnabled(false);
								// good_num may come as a number or as text; String.valueOf, a
								// double parse and an int cast show 12.0 as 12.
								mGoodNum.setText(String.valueOf((int)Double.parseDouble(String.valueOf(((Map<String, Object>)resultMap.get("data")).get("good_num")))));
							} else {
								String errorInfo = (String)resultMap.get("errno");
								if (errorInfo.equals("user_not_login")) {
									MainActivity.reLoginAction(bookDetailsActivity);
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					dialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (bookDetailsActivity != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
