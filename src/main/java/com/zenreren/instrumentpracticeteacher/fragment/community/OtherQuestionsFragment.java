/*
 * Shows a paged list of community questions fetched over HTTP, with pull-down to reload, pull-up
 * to append, and buttons to post a question or open the community screen. Both pull callbacks wait
 * one second, then call getOtherQuestions with a from/limit window. Its callback either replaces
 * workData and builds a new adapter (index 0) or appends to workData and refreshes the same
 * adapter. The fields index and noMore are shared by the pull callbacks, refreshData and the
 * response handler, and must be reset before any request meant to start over.
 */
package com.zenreren.instrumentpracticeteacher.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.QuestionCommunityActivity;
import com.zenreren.instrumentpracticeteacher.QuestionSendActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.OtherQuestionsAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherQuestionsFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, 
PullToRefreshView.OnFooterRefreshListener, View.OnClickListener{
	/**
	 * Static handle to the live instance: set once its view is built, cleared in onDestroy, so
	 * other code can reach it without holding a reference.
	 */
	public static OtherQuestionsFragment otherQuestionsFragment;
	private static final String TAG = OtherQuestionsFragment.class.getSimpleName();
	private Activity activity;
	private ListView mListView;
	private List<Map<String,Object>> workData;
	private OtherQuestionsAdapter otherQuestionAdapter;
	/**
	 * Page counter: 0 makes the next response replace the list and adapter, while any value above
	 * 0 makes it append.
	 */
	private int index = 0;
	/**
	 * Set when a response holds a row count not divisible by the limit, e.g. 7 rows for limit 10;
	 * 10 or 20 rows leave it false. While true, pull-up only shows a toast.
	 */
	private boolean noMore;
	private PullToRefreshView mPullToRefreshView;
	private String key;
	private TextView send = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without the container; init reads the host activity, which onAttach
		// has already stored.
		View view =  View.inflate(getActivity(), R.layout.other_question, null);
		init(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Puts the pull view into its header-refreshing state on every resume.
		mPullToRefreshView.headerRefreshing();
	}

	protected void init(View view) {
		send = view.findViewById(R.id.send);
		send.setOnClickListener(this);
		// The music-ring tab opens the community (QuestionCommunityActivity), where this list is a tab itself.
		view.findViewById(R.id.community).setOnClickListener(this);
		// Hidden when the host is QuestionCommunityActivity itself, shown in any other host.
		view.findViewById(R.id.community).setVisibility(activity instanceof QuestionCommunityActivity ? View.GONE : View.VISIBLE);
		mPullToRefreshView = view.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Published only here, once the views this instance uses exist.
		otherQuestionsFragment = this;
		key = "";
		mListView = view.findViewById(R.id.list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request starts one second after the pull; by then the fragment may be detached,
		// hence the getActivity check.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity()==null) return;
				mPullToRefreshView.onFooterRefreshComplete();
				if(!noMore) {
					// Raising index makes the response append instead of replace.
					index++;
					// The next page starts after the rows held, e.g. from=10, limit=10 with 10 shown.
					getOtherQuestions(workData==null ? 0 : workData.size(), 10);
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
				if(getActivity()==null) return;
				// The label reads "updated at" plus the current time, passed to Const.convert in
				// seconds.
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"+Const.convert(System.currentTimeMillis()/1000));
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				// Resetting both makes the next response replace the list and allows pull-up
				// again.
				index = 0;
				noMore = false;
				getOtherQuestions(0, 10);
			}
		}, 1000);
	}

	@Override
	public void onDestroy() {
		otherQuestionsFragment = null;
		if(otherQuestionAdapter!=null) {
			// Frees the memory caches of both image loaders the adapter holds.
			otherQuestionAdapter.bitmapUtilsHead.clearMemoryCache();
			otherQuestionAdapter.bitmapUtilsImg.clearMemoryCache();
		}
		super.onDestroy();
	}
	
	/**
	 * Reloads from the top while keeping about as many rows as are shown: with 10 held it asks for
	 * 11 from row 0, and index 0 makes the result replace the list. If 11 come back, 11 % 11 is 0
	 * and noMore stays false.
	 */
	public void refreshData() {
		if(workData==null || workData.size()==0) {
			index = 0;
			noMore = false;
			getOtherQuestions(0, 10);
		} else {
			index = 0;
			noMore = false;
			// A later footer refresh starts after the rows this brings.
			getOtherQuestions(0, workData.size()+1);
		}
	}

	private void getOtherQuestions(final int from, final int limit) {
		// With no network only a toast is shown; the next footer refresh asks for the same rows.
		if(!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning, 
					getResources().getString(R.string.please_check_network));
			return;
		}
		// The query carries the search key, the user id, tid and type fixed at 0, and the
		// from/limit window.
		String url = TeacherConfig.QUESTION_OTHER_LIST_URL;
		url+="?";
		url+="s="+key+"&";
		url+="uid="+MainActivity.uid+"&";
		url+="tid="+0+"&";
		url+="type="+0+"&";
		url+="from="+from+"&";
		url+="limit="+limit;
		// One loading dialog per request, shown in onStart and dismissed in onSuccess or
		// onFailure.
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
					// The error code may arrive as a string or as a number read as Double, e.g.
					// 1.0 becomes "1"; only "1" counts as success.
					if(resultMap.get("error") instanceof String) {
						error = (String) resultMap.get("error");
					} else {
						error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
					}
					MyLog.v(TAG, "error = "+error);
					if(error.equals("1")) {
						List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("data");
						if(dataList!=null) {
							if(dataList.size()%limit!=0) {
								noMore = true;
							}
							// At index 0 a fresh list and adapter replace the old ones; the
							// adapter is then set on the list view and invalidated.
							if(index==0) {
								workData = new ArrayList<Map<String, Object>>();
							}
							JsonUtil.addList(workData, dataList);
							if(index==0) {
								otherQuestionAdapter = new OtherQuestionsAdapter(getActivity(), workData);
							}
							// Builds the adapter for an appended page when none exists yet.
							if(otherQuestionAdapter==null) {
								otherQuestionAdapter = new OtherQuestionsAdapter(getActivity(), workData);
							}
							if(index>0) {
								otherQuestionAdapter.refreshData(workData);
							} else {
								mListView.setAdapter(otherQuestionAdapter);
								otherQuestionAdapter.refreshData(workData);
								otherQuestionAdapter.notifyDataSetInvalidated();
							}
						}
					} else {
						// A "user_not_login" errno sends the user to log in again; other errors
						// are ignored.
						if("user_not_login".equals(resultMap.get("errno"))) {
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

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send:
			// Logged-in users trigger the analytics event and reach the post screen; others are
			// sent to the login screen.
			if(MainActivity.isLogin()) {
				MobclickAgent.onEvent(activity, "SendQuestion_case");
				Intent intent = new Intent();
				intent.setClass(getActivity(), QuestionSendActivity.class);
				startActivity(intent);
			} else {
				//点击发布提示用户登录，跳转到登录界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.community:
			startActivity(new Intent(getActivity(), QuestionCommunityActivity.class));
			break;
		}
	}
}
