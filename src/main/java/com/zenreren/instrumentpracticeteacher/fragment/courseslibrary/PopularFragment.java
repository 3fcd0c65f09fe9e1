/*
 * Shows a pull-to-refresh list of books fetched from the book list service, ten rows per request,
 * filtered by the shared course type and series 2. init loads the first page. A header pull resets
 * paging and reloads from row 0, and a footer pull asks for the rows after those already held. In
 * getBooks the callback either replaces bookData (when index is 0) or appends to it, then hands
 * the list to the single BookAdapter. The fields index and noMore carry paging state from the pull
 * handlers to that callback.
 */
package com.zenreren.instrumentpracticeteacher.fragment.courseslibrary;

import android.app.Dialog;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.CoursesLibraryActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.BookAdapter;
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

public class PopularFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = PopularFragment.class.getSimpleName();
	/**
	 * This counts the pages pulled since the first. The offset sent as "from" is the number of
	 * rows held, so 30 rows held request from=30.
	 */
	public int index = 0;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private BookAdapter bookAdapter;
	private List<Map<String, Object>> bookData;
	private String key;
	/**
	 * Set when a page comes back shorter than the limit; while it is true a footer pull only shows
	 * a toast. Only a header pull clears it.
	 */
	public boolean noMore;
	
	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		// key is not changed anywhere in this class, so every request sends an empty s value.
		key = "";
		getBooks(0, 10);
	}
	@Override
	protected int getViewId() {
		return R.layout.library_popular;
	}
	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");
		super.onResume();		
	}
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The footer completion and the next request both wait one second on the view's message
		// queue.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// With no list loaded yet, index stays 0, so the reply builds a fresh list
					// instead of appending to null.
					index = bookData == null ? 0 : index + 1;
					// The next page starts after the rows held, so a failed request asks for the
					// same page on the next pull.
					getBooks(bookData == null ? 0 : bookData.size(), 10);
				} else {
					CustomToast.show(getActivity(), 
							R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();	
				// Resetting index to 0 makes the callback replace bookData rather than append, and
				// clearing noMore lets footer pulls fetch again.
				index = 0;
				noMore = false;			
				getBooks(0, 10);
			}
		}, 1000);		
	}
	public void getBooks(int from, final int limit) {
		MyLog.v(TAG, "getBooks()");
		// Without a network only a toast appears; no request is sent and bookData and noMore stay
		// as they are.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, 
					getResources().getString(R.string.please_check_network));
		} else {
			String url = TeacherConfig.BOOK_LIST_URL;
			url += "?";
			// With key empty, the second page builds a query like
			// ?s=&type=<type>&series=2&from=10&limit=10.
			url += "s=" + key + "&";
			url += "type=" + String.valueOf(CoursesLibraryActivity.type) + "&";
			url += "series=" + 2 + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit);
			// A new loading dialog is made per request. onStart shows it, and onSuccess and
			// onFailure dismiss it, each only while the fragment is attached to an activity.
			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// getActivity() is null once the fragment is detached, so a late reply is
					// dropped without touching any view.
					if (getActivity() != null) {
						dialog.dismiss();
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = null;
							// The error field may arrive as a string or a number. A non-string
							// value is read as a Double and truncated, so 1.0 becomes "1".
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							// Only "1" counts as success; any other value goes on to the errno
							// check.
							if (error.equals("1")) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
								if (dataList != null) {
									// A short page ends paging. With limit 10, a reply of 7 rows
									// sets noMore. A full 10 rows allows another pull, and if that
									// one returns 0 rows it sets noMore then.
									if (dataList.size() < limit) {
										noMore = true;
									}
									// index 0 (the first load or a header refresh) starts a new
									// list; later pages append to the one held.
									if(index == 0) {
										bookData = new ArrayList<>();
									}
									JsonUtil.addList(bookData, dataList);
									// The adapter is built once around the first list; later lists
									// reach it through refreshData.
									if (bookAdapter == null) {
										bookAdapter = new BookAdapter(getActivity(), bookData, false);
									}
									if(index > 0) {
										bookAdapter.refreshData(bookData);
									} else {
										// A replaced list gets the adapter set again and
										// invalidated, so the ListView rebuilds its rows from the
										// new data.
										mListView.setAdapter(bookAdapter);
										bookAdapter.refreshData(bookData);
										bookAdapter.notifyDataSetInvalidated();
									}					
								}
							} else {
								// A failure reply whose errno is user_not_login starts
								// MainActivity's re-login flow; other failure replies change
								// nothing.
								if(((String) resultMap.get("errno")).equals("user_not_login")) {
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
}
