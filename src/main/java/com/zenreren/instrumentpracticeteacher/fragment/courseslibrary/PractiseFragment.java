/*
 * Lists practice books from the book list service in a pull-to-refresh view, requesting ten rows
 * at a time for the shared course type and series 1. init fetches the first page. A header pull
 * starts paging over at row 0, and a footer pull requests the rows after those already loaded. The
 * getBooks callback rebuilds bookData when index is 0 and appends to it otherwise, then passes it
 * to one BookAdapter. Paging state lives in index and noMore, which the pull handlers set before
 * each request and the callback reads.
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

public class PractiseFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static final String TAG = PractiseFragment.class.getSimpleName();
	/**
	 * Zero tells the callback to replace bookData; any larger value tells it to append the reply.
	 */
	public int index = 0;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private BookAdapter bookAdapter;
	private List<Map<String, Object>> bookData;
	private String key;
	/**
	 * Becomes true when a reply holds fewer rows than requested; after that, footer pulls show a
	 * toast instead of requesting. A header pull resets it.
	 */
	public boolean noMore;
	
	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		// key stays empty in this class, so the s parameter is always sent blank.
		key = "";
		getBooks(0, 10);

	}
	@Override
	protected int getViewId() {
		return R.layout.library_practice;
	}
	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");
		super.onResume();		
	}
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Both the footer completion and the follow-up request run one second later on the view's
		// queue.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					// The next page starts after the rows held, so a failed request asks for the
					// same page on the next pull.
					index = bookData == null ? 0 : index + 1;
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
				// index 0 with from 0 makes the reply replace the whole list, and noMore false
				// reopens footer paging.
				index = 0;
				noMore = false;			
				getBooks(0, 10);
			}
		}, 1000);		
	}
	public void getBooks(int from, final int limit) {
		MyLog.v(TAG, "getBooks()");
		// With no network, a toast is shown and no request goes out.
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, 
					getResources().getString(R.string.please_check_network));
		} else {
			String url = TeacherConfig.BOOK_LIST_URL;
			url += "?";
			// For example, the first page builds ?s=&type=<type>&series=1&from=0&limit=10.
			url += "s=" + key + "&";
			url += "type=" + String.valueOf(CoursesLibraryActivity.type) + "&";
			url += "series=" + 1 + "&";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit);
			// Each request gets its own loading dialog. onStart shows it and either outcome
			// dismisses it, provided the fragment still has an activity.
			final Dialog dialog = Const.createAnimationDailog(getActivity());
			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					// A reply arriving after the fragment is detached is ignored, since
					// getActivity() is null then.
					if (getActivity() != null) {
						dialog.dismiss();
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error = null;
							// error may be a string or a number. A numeric value is taken as a
							// Double and cast to int, so 1.0 gives "1".
							if (resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
								if (dataList != null) {
									// For example, with limit 10, a reply of 4 rows sets noMore
									// and ends paging.
									if (dataList.size() < limit) {
										noMore = true;
									}
									if(index == 0) {
										bookData = new ArrayList<>();
									}
									JsonUtil.addList(bookData, dataList);
									if (bookAdapter == null) {
										bookAdapter = new BookAdapter(getActivity(), bookData, false);
									}
									// Appended pages only refresh the adapter. A rebuilt list is
									// set on the ListView again and invalidated so every row is
									// redrawn.
									if(index > 0) {
										bookAdapter.refreshData(bookData);
									} else {
										mListView.setAdapter(bookAdapter);
										bookAdapter.refreshData(bookData);
										bookAdapter.notifyDataSetInvalidated();
									}					
								}
							} else {
								// Only errno user_not_login is acted on, by calling MainActivity's
								// re-login action.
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
