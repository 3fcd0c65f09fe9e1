/*
 * Shows a paged list of squares under a header that holds a banner, a count and an instrument
 * chooser, and lets the user filter the list by work status and instrument. Every list load goes
 * through getData, which sends the instrument id, the status, a from offset and a page size of 10.
 * Depending on loadMode, getData then replaces or appends to the shared squares list. Refresh and
 * instrument choice reset the offset to 0, and load-more advances it by 10. A broadcast receiver,
 * registered in onCreateView and unregistered in onDestroy, turns on red-dot icons.
 */
package com.zenreren.instrumentpracticeteacher.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.AddStudentsActivity;
import com.zenreren.instrumentpracticeteacher.LoginActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.SquareDetailsActivity;
import com.zenreren.instrumentpracticeteacher.UserCenterActivity;
import com.zenreren.instrumentpracticeteacher.WebPageActivity;
import com.zenreren.instrumentpracticeteacher.adapter.SquareAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Square;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.BannerView;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.SimpleXListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方块中的内容
 *
 */
public class SquareFragment extends AbsFragment implements View.OnClickListener,InstrumentFragment.ChooseInstrument,SimpleXListView.IXListViewListener {
	private final static String TAG = SquareFragment.class.getSimpleName();
	private SimpleXListView lv_square;
	private TextView text_count;
	private ImageView image_addStudent_hong;
	private ImageView image_userCenter_hong;
	/**
	 * The adapter is built over this same list instance and item clicks index into it, so it is
	 * changed in place (clear/addAll) and never reassigned.
	 */
	private ArrayList<Square> squares = new ArrayList<Square>();
	private Button btn_1, btn_2, btn_3, btn_4;
	private View headerView;
	/**
	 * Guards the one-time attach of the header view and the instrument chooser, which happens
	 * after the first successful load.
	 */
	private Boolean hasHeadView = false;
	private PopupWindow popupWindow;
	private SquareAdapter squareAdapter;
	private BitmapUtils bitmapUtils;
	/**
	 * Offset sent as the from parameter: set to 0 by refresh and by instrument choice, raised by
	 * 10 on each load-more.
	 */
	private int from = 0;
	private LinearLayout ll_report_static;
	/**
	 * Values sent as work_status by the filter popup; ALL is also the starting value of curId.
	 */
	private String ALL = "",
			NOT_CLAIM = "not_claim",
			CLAIMED = "claimed",
			CORRECTED="corrected";
	/**
	 * 0 means the next successful response replaces the list and ends the pull-refresh state; 1
	 * means it is appended.
	 */
	private int loadMode=0;
	/**
	 * Last chosen status and instrument, reused by refresh and load-more so paging keeps the
	 * active filter.
	 */
	private String curState=ALL;
	private String curId=ALL;
	private BannerView bannerView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void getData(String instrument_id, String work_status,String from){
		// Each request gets its own loading dialog, shown in onStart and dismissed on both success
		// and failure.
		final Dialog dialog=Const.createAnimationDailog(getActivity());
		HashMap<String,String> params =new HashMap<String, String>();
		params.put("instrument_id", instrument_id);
		params.put("work_status", work_status);
		params.put("from", from);
		params.put("limit", "10");
		DataRetrieve.get(getActivity(), TeacherConfig.SQUARE_LIST, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				CustomToast.show(getActivity(), R.string.please_check_network);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				Gson gson =new Gson();
				try {
					// Only replacement loads clear the list and stop the refresh indicator;
					// load-more is stopped on every success.
					if(loadMode==0){
						squares.clear();
						lv_square.stopRefresh();
					}
					lv_square.stopLoadMore();
					// The list is read from the "data" array of the response body; a body without
					// that array throws a JSONException, caught below.
					ArrayList<Square> arrayList = gson.fromJson(new JSONObject(response.result).getJSONArray("data").toString(), new TypeToken<ArrayList<Square>>(){}.getType());
					squares.addAll(arrayList);
					if(!hasHeadView){
						lv_square.addHeaderView(headerView);
						// The chooser goes into the R.id.instruments container of the header, with
						// this fragment as its callback, so choosing an instrument lands in
						// onChooseInstrument.
						InstrumentFragment frag = new InstrumentFragment();
						frag.setOnChoose(SquareFragment.this);
						getFragmentManager().beginTransaction().replace(R.id.instruments, frag).commit();
						hasHeadView=true;
					}
					// The page size sent is 10, so a page of fewer than 10 items turns off
					// pull-to-load and a full page turns it back on.
					lv_square.setPullLoadEnable(arrayList.size()>=10);
					// The adapter is created on the first success over the shared list; later
					// loads only notify it.
					if (squareAdapter == null) {
						squareAdapter = new SquareAdapter(getActivity(), squares);
						lv_square.setAdapter(squareAdapter);
					} else {
						squareAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The list may have been cleared above; the adapter must see that.
					if (squareAdapter != null) {
						squareAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*** 注册广播，用于显示红点提示 **/
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.hong.icon");
		// Registered on the host activity; the matching unregister is in onDestroy.
		activity.registerReceiver(receive, filter);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getViewId() {
		return R.layout.fragment_square;
	}

	@Override
	protected void init() {
		lv_square = (SimpleXListView) findViewById(R.id.lv_square);
		lv_square.setPullRefreshEnable(true);
		lv_square.setXListViewListener(this);
		lv_square.setPullLoadEnable(true);
		// The header is inflated here but added to the list only in getData, once a response has
		// parsed.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.square_head, null);
		
		ll_report_static =headerView.findViewById(R.id.ll_report_static);
		ll_report_static.setOnClickListener(this);
		
		image_addStudent_hong=(ImageView) findViewById(R.id.add_student_hongIcon);
		image_userCenter_hong=(ImageView) findViewById(R.id.user_center_hongIcon);
		
		bannerView = headerView.findViewById(R.id.banner);
		text_count = headerView.findViewById(R.id.text_peipeiCount);
		findViewById(R.id.square_screen).setOnClickListener(this);
		findViewById(R.id.add_student).setOnClickListener(this);
		findViewById(R.id.user_center).setOnClickListener(this);
		findViewById(R.id.add_student).setOnClickListener(this);
		bitmapUtils = new BitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
		
		lv_square.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(getActivity(), SquareDetailsActivity.class);
				// The offset of 2 accounts for the two rows in front of the data: the pull-refresh
				// header of the list and the square_head view added in getData. Taps on either of
				// those open nothing.
				if (position < 2) {
					return;
				}
				i.putExtra("workId", squares.get(position-2).getTask_id());
				i.putExtra("square", squares.get(position-2));
				startActivity(i);
			}
		});
		// First load: instrument id "0", status ALL, offset 0. curId stays ALL until an instrument
		// is chosen.
		getData("0", "",from+"");
		//获取陪陪人数
		getPeipeiNumber();
	}

	@Override
	public void onDestroy() {
		if(receive!=null){
			activity.unregisterReceiver(receive);
		}
		super.onDestroy();
	}
	
	//获取陪陪人数
	private void getPeipeiNumber(){
		String url = TeacherConfig.SQUARE_PEIPEI_NUMBER;
		// When offline, only a toast is shown and the count text keeps its current value.
		if (!XutilsHttpClient.isNetWorkAvaiable(activity)) {
			CustomToast.show(activity,R.drawable.toast_worning ,getResources().getString(R.string.please_check_network));
		} else {
			final Dialog dialog = Const.createAnimationDailog(activity);
			XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try{
						JSONObject jsonObject =new JSONObject(responseInfo.result);
						// The count is read from data.task as text. A missing key leaves the text
						// unchanged, and a parse error is printed. The dialog is dismissed after
						// the try block, so it closes either way.
						if(jsonObject!=null && jsonObject.has("data")){
							JSONObject object = new JSONObject(jsonObject.get("data").toString());
							if(object.has("task")){
								String count = object.get("task").toString();
								text_count.setText(count);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					dialog.dismiss();
				}
				
				@Override
				public void onStart() {
					dialog.show();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.add_student:
			MobclickAgent.onEvent(activity, "AddStudent_case");
			i= new Intent();
			if (!MainActivity.isLogin()) {
				i.setClass(getActivity(), LoginActivity.class);
			} else {
				i.setClass(getActivity(), AddStudentsActivity.class);
			}
			startActivity(i);
			break;
		case R.id.square_screen:
			MobclickAgent.onEvent(activity, "SiftHomework_case");
			
			// Clearing the field makes getPopupWindow take its build branch, so each tap inflates
			// a new popup with fresh button listeners.
			popupWindow = null;
			getPopupWindow();
			popupWindow.showAsDropDown(findViewById(R.id.square_screen));
			// Opening the popup also reloads the first page with the current filters.
			onRefresh();
			break;
		case R.id.user_center:
			MobclickAgent.onEvent(activity, "IndividualCenter_case");
			
			if (!MainActivity.isLogin()) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
				break;
			}
			i = new Intent();
			i.setClass(getActivity(), UserCenterActivity.class);
			startActivity(i);
			break;
		// Each status button reloads in replace mode with the current instrument and the chosen
		// status, and closes the popup. It then stores the status so later refresh and load-more
		// keep it.
		case R.id.btn_1:
			loadMode=0;
			getData(curId, ALL,from+"");
			popupWindow.dismiss();
			curState=ALL;
			break;
		case R.id.btn_2:
			MobclickAgent.onEvent(activity, "ClaimHomework_case");
			loadMode=0;
			getData(curId, NOT_CLAIM,from+"");
			popupWindow.dismiss();
			curState=NOT_CLAIM;
			break;
		case R.id.btn_3:
			loadMode=0;
			getData(curId, CLAIMED,from+"");
			popupWindow.dismiss();
			curState=CLAIMED;
			break;
		case R.id.btn_4:
			loadMode=0;
			getData(curId, CORRECTED,from+"");
			popupWindow.dismiss();
			curState=CORRECTED;
			break;
		// Requires login; otherwise the login screen opens instead.
		case R.id.ll_report_static:
			if (!MainActivity.isLogin()) {
				Intent intent_login = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent_login);
				break;
			}
			MobclickAgent.onEvent(activity, "PeinilianSolvedQuestions_case");
			// The web URL carries uid, name and head_icon as query values, built by
			// DataRetrieve.getUrl, and opens in WebPageActivity as a new task.
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("uid", String.valueOf(MainActivity.uid));
			map.put("name", (String) MainActivity.userMap.get("name"));
			map.put("imgurl", (String) MainActivity.userMap.get("head_icon"));
			String url = DataRetrieve.getUrl(TeacherConfig.FIX_PPOBLEM,map);
			Intent webIntent=new Intent(getActivity(),WebPageActivity.class);
			webIntent.putExtra("title", "");
			webIntent.putExtra("url", url);
			webIntent.putExtra("back",true);
			webIntent.putExtra("type",1);
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(webIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取学生数量
	 */
	public void getStudentsNum(int from, int limit) {
		if (!XutilsHttpClient.isNetWorkAvaiable(getActivity())) {
			CustomToast.show(getActivity(), R.drawable.toast_worning,getResources().getString(R.string.please_check_network));
		} else {
			// Query built by hand: from and limit from the arguments, and tid from
			// MainActivity.uid, joined with '&'.
			String url = TeacherConfig.STUDENTS_LIST_URL;
			url += "?";
			url += "from=" + String.valueOf(from) + "&";
			url += "limit=" + String.valueOf(limit) + "&";
			url += "tid=" + String.valueOf(MainActivity.uid);

			XutilsHttpClient.getInstance(getActivity()).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (getActivity() == null) {
						return;
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					if (getActivity() == null) {
						return;
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the first page with the current filters. The banner plays only
		// between resume and pause.
		onRefresh();
		bannerView.bannerStartPlay();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		bannerView.bannerStopPlay();
	}

	/**
	 * An existing popup is dismissed and kept; a null field causes a new one to be built.
	 */
	private void getPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	/*** 初始化点击选项框 **/
	protected void initPopuptWindow() {
		// 获取自定义布局文件pop_square_select的视图
		View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.pop_square_select, null, false);
		// Wraps its content, and the final true makes the popup focusable.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 触摸popupwindow时，popupwindow消失
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch that reaches the popup's root view dismisses it and clears the field.
				// Returning false leaves the event unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		btn_1 = popupWindow_view.findViewById(R.id.btn_1);
		btn_2 = popupWindow_view.findViewById(R.id.btn_2);
		btn_3 = popupWindow_view.findViewById(R.id.btn_3);
		btn_4 = popupWindow_view.findViewById(R.id.btn_4);

		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
		btn_3.setOnClickListener(this);
		btn_4.setOnClickListener(this);

	}

	BroadcastReceiver receive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String updateType =intent.getStringExtra("update_type");
				// add_msg lights the add-student dot, while system and new_msg light the
				// user-center dot. Other or missing types are ignored, and nothing in this class
				// hides the dots again.
				if (updateType != null && updateType.equals("add_msg")) {//添加学生消息
					image_addStudent_hong.setVisibility(View.VISIBLE);
				}else if(updateType != null && updateType.equals("system")){//system消息
					image_userCenter_hong.setVisibility(View.VISIBLE);
				}else if(updateType != null && updateType.equals("new_msg")){//新作业消息
					image_userCenter_hong.setVisibility(View.VISIBLE);
				}

			}
		}
	};

	@Override
	public void onChooseInstrument(String id) {
		MyLog.e(TAG, "onChooseInstrument");
		loadMode=0;
		from=0;
		getData(id, curState,from+"");
		curId=id;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh: replace mode at offset 0 with the stored filters.
		loadMode=0;
		from=0;
		getData(curId, curState,"0");
	}

	@Override
	public void onLoadMore() {
		// Append mode with the offset raised first. For example, after the first page from goes 0
		// → 10, and the next load-more sends from=20.
		loadMode=1;
		from+=10;
		getData(curId, curState,from+"");
	}

}
