/*
 * Shows the teacher's message thread with the system secretary, fetched through DataRetrieve in
 * pages of LIMIT rows, and posts new messages to it. loadData requests the page held in page. A
 * header pull sets page to 0 and clears messages, a footer pull raises page, and each older page
 * is put in front of what is shown. Most failure paths in the callbacks lower page again, so a
 * later footer pull asks for the same page. A successful send triggers a header refresh, which
 * reloads the thread from page 0.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.MessagesListAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Messages;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseBackActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ListView mListView = null;
	/**
	 * Zero-based page number; a request starts at row page * LIMIT.
	 */
	private int page = 0;
	/**
	 * Rows per request, and the step between page offsets.
	 */
	private final int LIMIT = 100;
	private MessagesListAdapter adapter = null;
	/**
	 * Null until the first successful page; kept oldest first.
	 */
	private ArrayList<Messages> messages = null;
	private PullToRefreshView pullToRefreshView = null;
	private EditText sendText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		((TextView) findViewById(R.id.title)).setText(R.string.secretary);
		findViewById(R.id.back).setOnClickListener(this);
		pullToRefreshView = findViewById(R.id.pull_refresh_view);
		mListView = findViewById(R.id.listView);
		sendText = findViewById(R.id.send_text);
		findViewById(R.id.send).setOnClickListener(this);
		// The adapter starts with messages still null and is handed the list through refreshData
		// once a page arrives.
		adapter = new MessagesListAdapter(this, messages);
		mListView.setAdapter(adapter);
		mListView.setDividerHeight(0);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		loadData();
	}

	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// For example, page 2 asks for from=200, limit=100.
		params.put("from", String.valueOf(page * LIMIT));
		params.put("limit", String.valueOf(LIMIT));
		final Dialog dialog = Const.createAnimationDailog(this);
		DataRetrieve.get(this,TeacherConfig.MESSAGE_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// page 0 means a header pull, so the matching refresh indicator is closed; a footer
				// pull's page++ is undone so the next pull asks for the same page.
				if (page == 0) {
					pullToRefreshView.onHeaderRefreshComplete();
				} else {
					pullToRefreshView.onFooterRefreshComplete();
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.e("TAG", responseInfo.result);
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// An empty body skips parsing, but the indicators below still close.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						// error 1 means success; any other value lowers page and checks errno for
						// a lost login.
						if (object.getInt("error") == 1) {
							if(messages == null) {
								messages = new ArrayList<Messages>();
							}
							List<Messages> list = (JSON.parseObject(object.getString("data"), new TypeReference<List<Messages>>() {}));
							if(list!=null&&list.size() > 0) {
								// Each page comes newest first: it is reversed and put before the
								// newer pages already shown, so the list reads oldest to newest.
								Collections.reverse(list);
								messages.addAll(0, list);
								adapter.refreshData(messages);
							} else {
								// An empty page means there are no older messages: the footer's
								// increment is undone and the user is told.
								page--;
								CustomToast.show(MessageListActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
							}
						} else {
							page--;
							String errorInfo = "";
							try {
								// A missing errno throws and is caught, leaving errorInfo empty so
								// no re-login is started.
								errorInfo = object.getString("errno");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errorInfo.equals("user_not_login")) {
								MainActivity.reLoginAction(MessageListActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Unparsable JSON also undoes the page step.
						page--;
						MyLog.e("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
					}
				}
				// Runs after success or error, so the pull indicator always closes; page may have
				// been lowered above (an empty footer page 1 gives 0), so both indicators are closed.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			// Empty input sends nothing.
			if (!TextUtils.isEmpty(sendText.getText().toString())) {
				String content = sendText.getText().toString();
				RequestParams params = new RequestParams();
				params.addBodyParameter("content", content);
				final Dialog dialog = Const.createAnimationDailog(this);
				DataRetrieve.post(this,TeacherConfig.MESSAGE_SEND_TO_SYSTEM, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown only if it is not already visible.
						if(!dialog.isShowing()){
							dialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						MyLog.e(TAG, responseInfo.result);
						try {
							if (!TextUtils.isEmpty(responseInfo.result)) {
								JSONObject object = new JSONObject(responseInfo.result);
								if (object.getInt("error") == 1) {
									// A header refresh reloads from page 0 so the sent message
									// appears, then the input is cleared; when the server rejects
									// the message, the text stays.
									onHeaderRefresh(pullToRefreshView);
									sendText.setText("");
								} else {
	
									String errorInfo = "";
									try {
										errorInfo = object.getString("errno");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// A missing errno leaves errorInfo empty, so only an explicit
									// user_not_login starts re-login.
									if (errorInfo.equals("user_not_login")) {
										MainActivity.reLoginAction(MessageListActivity.this);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							page--;
							MyLog.e("TAG", "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
						}
					}

				});
			}
			break;
		default :
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the next older page; the callbacks lower page again if that request fails or
		// comes back empty.
		page++;
		loadData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		// Old rows are cleared before the load so that page 0 replaces them rather than joining
		// them.
		if (messages != null) {
			messages.clear();
		}
		loadData();
	}
}
