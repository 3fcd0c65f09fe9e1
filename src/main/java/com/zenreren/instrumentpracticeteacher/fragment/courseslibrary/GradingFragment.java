/*
 * Lists books of the type held in CoursesLibraryActivity.type, requesting the first ten when init
 * runs, appending pages on pull-up and reloading on pull-down. The pull callbacks wait one second,
 * set index and noMore, then call getBooks. Its response handler replaces bookData at index 0 or
 * appends to it otherwise. A single adapter is created on the first successful response and
 * reused, being set on the list view again for each first-page load. index and noMore are public,
 * so other code can reset them before calling getBooks.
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

public class GradingFragment extends AbsFragment implements PullToRefreshView.OnHeaderRefreshListener, 
PullToRefreshView.OnFooterRefreshListener{
	private static final String TAG = GradingFragment.class.getSimpleName();
	private ListView mListView;
	private List<Map<String,Object>> bookData;
	private BookAdapter bookAdapter;
	/**
	 * 0 makes the next response replace bookData; any value above 0 makes it append.
	 */
	public int index = 0;
	/**
	 * Set when a page holds a row count not divisible by the limit, e.g. 4 rows for limit 10;
	 * while true, pull-up only shows a toast.
	 */
	public boolean noMore;
	private PullToRefreshView mPullToRefreshView;
	private String key;

	@Override
	protected void init() {
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = (ListView) findViewById(R.id.list);
		key = "";
		// The first page of ten is requested as soon as the views are found.
		getBooks(0, 10);
	}

	@Override
	protected int getViewId() {
		return R.layout.library_grading;
	}

	@Override
	public void onResume() {
		MyLog.v(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if(!noMore) {
					// With no data yet, index stays 0, so the response replaces the list and sets
					// the adapter instead of appending to nothing.
					index = bookData==null ? 0 : index+1;
					// The next page starts after the rows held; the book type is read at request
					// time, so a type change needs a reset of index first.
					getBooks(bookData==null ? 0 : bookData.size(), 10);
				} else {
					CustomToast.show(getActivity(), R.drawable.toast_worning, 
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
				// The label is "updated at" plus the current time, passed in seconds.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis()/1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				index = 0;
				noMore = false;
				getBooks(0, 10);
			}
		}, 1000);
	}

	public void getBooks(final int from, final int limit) {
		MyLog.v(TAG, "getBooks()");
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, 
					getResources().getString(R.string.please_check_network));
			return;
		}
		String url = TeacherConfig.BOOK_LIST_URL;
		url+="?";
		url+="s="+key+"&";
		// The type is read from the activity's static field on each call, so the query follows its
		// current value.
		url+="type="+CoursesLibraryActivity.type+"&";
		url+="series="+0+"&";
		url+="from="+from+"&";
		url+="limit="+limit;
		final Dialog dialog = Const.createAnimationDailog(getActivity());
		XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, 
				url, new RequestCallBack<String>(){
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				if(getActivity()==null) return;
				dialog.dismiss();
				Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
				if(resultMap!=null) {
					String error;
					if(resultMap.get("error") instanceof String) {
						error = (String) resultMap.get("error");
					} else {
						error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
					}
					MyLog.v(TAG, "error = "+error);
					// Only "1" counts as success; a numeric code such as 1.0 was turned into "1"
					// above.
					if(error.equals("1")) {
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
						if(dataList!=null) {
							if(dataList.size()%limit!=0) {
								noMore = true;
							}
							if(index==0) {
								bookData = new ArrayList<Map<String, Object>>();
							}
							JsonUtil.addList(bookData, dataList);
							// Created once and kept; at index 0 the existing adapter is given the
							// new list through refreshData.
							if(bookAdapter==null) {
								bookAdapter = new BookAdapter(getActivity(), bookData, false);
							}
							if(index>0) {
								bookAdapter.refreshData(bookData);
							} else {
								mListView.setAdapter(bookAdapter);
								bookAdapter.refreshData(bookData);
								bookAdapter.notifyDataSetInvalidated();
							}
						}
					} else {
						// A "user_not_login" errno sends the user to log in again; other errors
						// are ignored.
						if(((String)resultMap.get("errno")).equals("user_not_login")) {
							MainActivity.reLoginAction(getActivity());
						}
					}
				}
			}
			@Override
			public void onStart() {
				MyLog.v(TAG, "onStart()");
				if(getActivity()==null) return;
				dialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				MyLog.v(TAG, "onFailure() : msg = "+msg);
				if(getActivity()==null) return;
				dialog.dismiss();
			}
		});
	}
}
