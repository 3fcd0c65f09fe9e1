/*
 * Lists the user's conversations in a pull-to-refresh list. onCreate loads page 0 and a header
 * pull reloads page 0. A footer pull loads page index + 1 until a short page has set noMore. Each
 * answer is appended to messageData, which MessagesAdapter shows, and page 0 clears it first. An
 * answer saying the user is not logged in starts the login flow again.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.MessagesAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My messages: the conversations from /user/my-msg-list, ten at a time, each opening its chat; the
 * secretary row opens the system messages.
 */
public class MyMessagesActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Page size: it is sent as "limit", and a page with fewer rows than this is taken as the last.
	 */
	private static final int LIMIT = 10;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private MessagesAdapter adapter;
	private List<Map<String, Object>> messageData = new ArrayList<Map<String, Object>>();
	/**
	 * Last page that loaded successfully; footer pulls ask for index + 1.
	 */
	private int index = 0;
	/**
	 * Set when a page brought fewer than LIMIT rows; a page-0 reload computes it again.
	 */
	private boolean noMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		((TextView) findViewById(R.id.title)).setText(R.string.my_messages);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.secretary).setOnClickListener(this);
		mPullToRefreshView = findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = findViewById(R.id.list);
		adapter = new MessagesAdapter(this, messageData);
		mListView.setAdapter(adapter);
		getMessages(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.secretary) {
			startActivity(new Intent(this, MessageListActivity.class));
		}
		super.onClick(v);
	}

	/**
	 * Loads the conversations from the given page; page 0 starts the list again.
	 */
	private void getMessages(final int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pages become offsets: page 2 asks for from=20, limit=10.
		params.put("from", String.valueOf(page * LIMIT));
		params.put("limit", String.valueOf(LIMIT));
		final Dialog dialog = Const.createAnimationDailog(this);
		DataRetrieve.get(this, TeacherConfig.USER_MY_MSG_LIST_URL, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// context is null after onDestroy, so a late callback neither shows nor dismisses
				// the dialog of a closed screen.
				if (context != null) {
					dialog.show();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (context == null) {
					return;
				}
				dialog.dismiss();
				MyLog.v(TAG, responseInfo.result);
				Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
				if (resultMap == null) {
					return;
				}
				// "error" is 1 on success, as the string "1" or the number 1 (read as 1.0)
				String error = String.valueOf(resultMap.get("error"));
				if ("1".equals(error) || "1.0".equals(error)) {
					List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
					// Clearing only when the answer arrives keeps the old rows on screen during a
					// reload.
					if (page == 0) {
						messageData.clear();
					}
					if (dataList != null) {
						// For example, 7 rows of 10 means no more pages. Exactly 10 rows leaves
						// noMore false, so the next footer pull may fetch an empty page, and that
						// page then sets it.
						noMore = dataList.size() < LIMIT;
						JsonUtil.addList(messageData, dataList);
					}
					// index moves only on success, so the next footer pull asks again for a page
					// that failed.
					index = page;
					adapter.refreshData(messageData);
				} else if ("user_not_login".equals(resultMap.get("errno"))) {
					MainActivity.reLoginAction(MyMessagesActivity.this);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (context != null) {
					dialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is closed at once, before the data arrives. The # in update_time is replaced
		// by the current time in seconds as formatted by Const.convert.
		mPullToRefreshView.onHeaderRefreshComplete(getString(R.string.update_time).replace("#",
				Const.convert(System.currentTimeMillis() / 1000)));
		getMessages(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
		// After a short last page no request is sent; a toast says there is no more.
		if (noMore) {
			CustomToast.show(this, R.drawable.toast_worning, getString(R.string.request_data_nomore));
		} else {
			getMessages(index + 1);
		}
	}
}
