/*
 * Shows one conversation between the signed-in teacher and the user whose uid arrives in the
 * intent, loading it over HTTP in pages of 10 and posting new messages. getMessageDetail is the
 * single loader: onCreate, both pull gestures and the public refreshData all call it with an
 * offset and a count. Its callback either replaces messageData (when index is 0) or appends to it,
 * then pushes the list into the adapter. The pull handlers and refreshData set index and noMore
 * before requesting, and the callback reads them. The static messageDetailsActivity is set in
 * onCreate and cleared in onDestroy; each network callback checks it before touching the dialog or
 * views, so replies that land after the screen is gone do nothing.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.MessageDetailsAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Chat screen between this teacher and one user (toUid), paged 10 messages at a time; the newest
 * sent message goes at index 0 of messageData.
 */
public class MessageDetailsActivity extends BaseBackActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Public and static so it can be reached from outside this class; it is null once onDestroy
	 * has run.
	 */
	public static MessageDetailsActivity messageDetailsActivity;
	private static final String TAG = MessageDetailsActivity.class.getSimpleName();
	private PullToRefreshView mPullToRefreshView;
	private ListView mListView;
	/**
	 * 目标用户uid
	 */
	private String toUid;
	private Timer timer;
	private MessageDetailsAdapter messageDetailsAdapter;
	/**
	 * Null until the first page or sent message arrives; each index-0 load replaces it with a
	 * fresh list, and footer loads append to it.
	 */
	private List<Map<String, Object>> messageData;
	/**
	 * Page counter for footer refresh; a footer page asks from the number of rows shown. Reset to
	 * 0 by header refresh and refreshData.
	 */
	private int index = 0;
	/**
	 * 是否已经完全显示了该消息
	 */
	private boolean noMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.message_details);
		messageDetailsActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);
		mPullToRefreshView = findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mListView = findViewById(R.id.detailmessage);
		Intent intent = getIntent();
		// Without an intent nothing is loaded and toUid stays null.
		if (intent != null) {
			toUid = intent.getStringExtra("to_uid");
			((TextView)findViewById(R.id.title)).setText(intent.getStringExtra("name"));
			timer = new Timer();
			// First page: offset 0, 10 rows. index is still 0, so the callback builds a new list
			// and attaches the adapter.
			getMessageDetail(0, 10);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The work runs 1000 ms after the pull: the indicator is closed first, then the next page
		// is requested unless the last reply ended the history.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (!noMore) {
					index++;
					// The offset is the number of rows already held, so 10 rows shown asks for
					// from=10, limit=10; because index is now above 0, the callback appends
					// instead of replacing.
					getMessageDetail(messageData == null ? 0 : messageData.size(), 10);
				} else {
					CustomToast.show(MessageDetailsActivity.this, R.drawable.toast_worning, getResources().getString(R.string.request_data_nomore));
				}
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + Const.convert(System.currentTimeMillis() / 1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting index makes the callback discard the old list, and clearing noMore
				// lets footer pulls fetch again after a reload.
				index = 0;
				noMore = false;
				getMessageDetail(0, 10);
			}
		}, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		messageDetailsActivity = null;
		if(messageDetailsAdapter != null) {
			// Releases the images that the adapter's bitmapUtils cached for this chat; the adapter
			// exists only once a page or a sent message has arrived.
			messageDetailsAdapter.bitmapUtils.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			sendMessageAction();
			break;

		default:
			break;
		}
		// The base class's handler also receives every click, after the local cases.
		super.onClick(v);
	}

	/**
	 * 发送消息
	 */
	private void sendMessageAction() {
		MyLog.v(TAG, "sendMessageAction()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			String content = ((EditText) findViewById(R.id.InputText)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			// A message that is blank after trimming is dropped without a request or notice.
			if (content == null || "".equals(content)) {
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("from_uid", String.valueOf(MainActivity.uid));
			params.addBodyParameter("to_uid", toUid);
			params.addBodyParameter("content", content);
			params.addBodyParameter("role", "t");
			// The dialog is shown in onStart and dismissed in onSuccess or onFailure, each only
			// while the screen still exists.
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_SEND_MSG_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if (messageDetailsActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									// The server's error code may arrive as a string or as a JSON
									// number parsed to Double; a number such as 1.0 becomes "1",
									// so both forms compare alike.
									if(resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = String.valueOf((int)(((Double)resultMap.get("error")).doubleValue()));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										CustomToast.show(MessageDetailsActivity.this, R.drawable.toast_right, "发送成功！");
										// On success the message is added locally rather than
										// reloaded: a row built from the sent text and the current
										// time in seconds goes at index 0.
										Map<String, Object> msg = new HashMap<String, Object>();
										if (MainActivity.userMap != null && !MainActivity.userMap.isEmpty()) {
											msg.put("head_icon", (String) MainActivity.userMap.get("head_icon"));
										}
										msg.put("content", content);
										msg.put("last_msg", content);
										msg.put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
										msg.put("role", String.valueOf(MainActivity.uid));
										if (messageData != null && !messageData.isEmpty()) {
											messageData.add(0, msg);
											messageDetailsAdapter.refreshData(messageData);
										} else {
											messageData = new ArrayList<Map<String, Object>>();
											messageData.add(msg);
											messageDetailsAdapter = new MessageDetailsAdapter(MessageDetailsActivity.this,messageData);
											mListView.setAdapter(messageDetailsAdapter);
											messageDetailsAdapter.refreshData(messageData);
											messageDetailsAdapter.notifyDataSetInvalidated();
										}
										((EditText) findViewById(R.id.InputText)).setText("");
									} else {
										// Only "user_not_login" is acted on.
										if("user_not_login".equals(resultMap.get("errno"))){
											MainActivity.reLoginAction(messageDetailsActivity);
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (messageDetailsActivity != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (messageDetailsActivity != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * 刷新数据
	 * @param sid
	 */
	public void refreshData(String sid) {
		MyLog.v(TAG, "refreshData() : sid = " + sid + ", toUid = " + toUid);
		// Only reacts when sid matches this chat's toUid, so updates for other conversations are
		// ignored.
		if (sid.equals(toUid)) {
			if(messageData == null || messageData.size() == 0) {
				index = 0;
				noMore = false;
				getMessageDetail(0, 10);
			} else {
				index = 0;
				noMore = false;
				// Reloads as many rows as are shown, so the view keeps its length: 23 rows shown
				// asks for from=0, limit=23 and replaces the list.
				getMessageDetail(0, messageData.size());
			}
		}
	}

	/**
	 * 获取消息详情
	 */
	private void getMessageDetail(int from, int limit) {
		MyLog.v(TAG, "getMessageDetail()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// from is a row offset and limit a row count; together with from_uid and to_uid they
			// are joined onto the URL as a GET query string.
			String url = TeacherConfig.USER_MY_MSG_DETAIL_URL;
			url += "?";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "to_uid=" + toUid + "&";
			url += "from_uid=" + String.valueOf(MainActivity.uid);
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if (messageDetailsActivity != null) {
						dialog.dismiss();
						Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if (resultMap != null) {
							String error;
							if(resultMap.get("error") instanceof String) {
								error = (String) resultMap.get("error");
							} else {
								error = String.valueOf((int)(((Double)resultMap.get("error")).doubleValue()));
							}
							MyLog.v(TAG, "error = " + error);
							if (error.equals("1")) {
								List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
								if (dataList != null) {
									// A short page means the history is exhausted. With limit 10,
									// a reply of 7 rows sets noMore, while exactly 10 rows leave
									// it false so another footer pull is tried. An empty page (0 %
									// 10 == 0) also leaves it false.
									if(dataList.size()%limit!=0)
									{
										noMore = true;
									}
									// Index 0 starts a new list, and later pages are appended.
									if(index == 0) {
										messageData = new ArrayList<Map<String, Object>>();
									}
									JsonUtil.addList(messageData, dataList);
									// The adapter is built once and kept; later loads hand it the
									// current list through refreshData.
									if (messageDetailsAdapter == null) {
										messageDetailsAdapter = new MessageDetailsAdapter(MessageDetailsActivity.this, messageData);
									}
									if(index > 0) {
										messageDetailsAdapter.refreshData(messageData);
									} else {
										mListView.setAdapter(messageDetailsAdapter);
										messageDetailsAdapter.refreshData(messageData);
										messageDetailsAdapter.notifyDataSetInvalidated();
										// After a fresh load the view jumps to the last row, or to
										// 0 when the list is empty.
										mListView.setSelection(messageData.size() - 1 < 0 ? 0 : messageData.size() - 1);
									}
								}
							} else {
								if("user_not_login".equals(resultMap.get("errno"))){
									MainActivity.reLoginAction(messageDetailsActivity);
								}
							}
						}
					}
				}

				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if (messageDetailsActivity != null) {
						dialog.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = " + msg);
					if (messageDetailsActivity != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

}
