/*
 * The app's main screen: it hosts four fragment tabs and restores the saved login on start-up.
 * onCreate stores the static context and instance, asks the server whether a different app version
 * exists, and reads the "user" preferences to restore the login and refresh the profile. It then
 * builds the tabs, subscribes to push messages, fetches the instrument list on a background thread
 * into ResourcePool, and registers a broadcast receiver. Other screens share the static fields
 * tabHost, userMap, uid and isLogin, plus the static helpers selectTab, reLoginAction and
 * getUserProfile. getUserProfile saves the refreshed profile back to preferences, or clears the
 * login when the server reports "user_not_login".
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.PushService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.Constants;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Instrument;
import com.zenreren.instrumentpracticeteacher.fragment.CoursesFragment;
import com.zenreren.instrumentpracticeteacher.fragment.HomeFragment;
import com.zenreren.instrumentpracticeteacher.fragment.InstrumentFragment;
import com.zenreren.instrumentpracticeteacher.fragment.MineFragment;
import com.zenreren.instrumentpracticeteacher.fragment.SquareFragment;
import com.zenreren.instrumentpracticeteacher.fragment.community.OtherQuestionsFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.service.DownloadService;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.ResourcePool;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.ConfirmDialog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.FragmentTabHost;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function	主界面，分为4个TAB栏
 */
public class MainActivity extends FragmentActivity implements InstrumentFragment.ChooseInstrument{
    /**
     * Tag passed to MyLog calls throughout the class.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * 设备ID
     */
    public static String DEVICEID = null;
    
    /**
     * 保存Cookie数据
     */
    public static CookieStore cookieStore;
    /**
     * MainActivity对象
     */
    public static MainActivity mainActivity;
    
    /**
     * 主Tab栏
     */
	public static FragmentTabHost tabHost;
	
	/**
	 * 默认用户未登录
	 */
	public static boolean isLogin = false;
	/**
	 * 存放当前登录用户的信息
	 */
	public static Map<String, Object> userMap;
	
	/**
	 * 用户ID
	 */
	public static int uid = -1;
	
	//当前Activity
	private static Context context;
	/**
	 * Umeng session tracking; each onResume call is paired with MobclickAgent.onPause in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Order matters here: context must be set before selectTab can send Umeng events, and
	 * mainActivity must be set before the getUserProfile response arrives, because its callback
	 * ignores results while mainActivity is null.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //记录当前Context（Activity）
        context = MainActivity.this;
        //检查是否得更新
        doCheckVersion();
        MyLog.v(TAG, "onCreate()");
        setContentView(R.layout.main);
        mainActivity = this;
		//读取SharedPreferences用户信息，检查是否是已经登录状态
		SharedPreferences userSP = getSharedPreferences("user",
				MODE_PRIVATE);
		// -1 means no stored login; reLoginAction clears these preferences, so the next launch
		// reads -1 and stays logged out.
		uid = userSP.getInt("uid", -1);
		MyLog.v(TAG, "uid = " + uid);
		if (uid != -1) {
			isLogin = true;
			// user_JSON is the profile that getUserProfile saved after its last successful
			// refresh; it serves until the refresh below replaces it.
			userMap = JsonUtil.jsonToMap(userSP
					.getString("user_JSON", "{}"));
			Log.i("userMap", userMap.toString());
			// Asynchronous refresh; the saved copy stays in use until the server answers.
			getUserProfile(this);
		}
		//初始化基本布局
		init();
		//开启推送功能，监听推送消息
		PushService.setDefaultPushCallback(this, MainActivity.class);
		//订阅主题：public，监听特定群发的消息
		PushService.subscribe(this, "public", MainActivity.class);
		MyLog.v(TAG, "appid = " + AVInstallation.getCurrentInstallation().getInstallationId());
		// Only fetches when ResourcePool has no instrument map yet.
		loadInstrument();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hong.icon");
		// This registration is undone in onDestroy.
		registerReceiver(receive, filter);
	}

    /**
     * 检查应用程序是否要更新
     */
    private void doCheckVersion() {
        // When offline, the user only sees a toast and no version request is sent.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources()
                    .getString(R.string.please_check_network));
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("type", "android");
            // Loading dialog is shown in onStart and dismissed on both success and failure, so it
            // cannot stay on screen after the request ends.
            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
                    TeacherConfig.USER_CHECK_APP_VERSION_URL, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dialog.dismiss();
                            if (responseInfo.result != null) {
                                try {
                                    // Expects {"data":{"version":...,"info":...}}; if "data" is
                                    // missing, optJSONObject returns null and the resulting
                                    // exception is caught below.
                                    final JSONObject version_obj = new JSONObject(
                                            responseInfo.result)
                                            .optJSONObject("data");
                                    final String version_server = version_obj
                                            .optString("version");
									final String  version_name_native =  getPackageManager().getPackageInfo("com.zenreren.instrumentpracticeteacher",0).versionName;
                                    final String info = version_obj
                                            .optString("info");
									// Any difference triggers the prompt, not only a newer server
									// version; with native "1.3" and server "1.2" the dialog still
									// appears.
									if (!version_name_native.equals(version_server)) {
										doUpdate(info);
									}
                                } catch (Exception e) {
                                    e.printStackTrace();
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
                            dialog.dismiss();
                        }
                    });
        }
    }
    /**
     * The dialog cannot be dismissed by back or by touching outside it: cancel finishes this
     * activity, and confirm starts the download service.
     */
    protected  void doUpdate(String info) {
        ConfirmDialog alertDialog = new ConfirmDialog(MainActivity.this);
        alertDialog.builder();
        alertDialog.setCancelable(false);
        alertDialog.setMsg(info);
        alertDialog.setTitle("检测到新版本，是否更新?");
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        alertDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUpDate_FromServer();
            }
        });
        alertDialog.show();
    }
	/**
	 * The download URL comes from Constants.downLoad_url, not from the version response.
	 */
	protected void doUpDate_FromServer() {
		Intent intent = new Intent(this,DownloadService.class);
		intent.putExtra("url",Constants.downLoad_url);
		startService(intent);
	}
	/**
     * 加载仪器列表
     */
    private void loadInstrument() {
    	// The null check makes the fetch run once per process while the map stays stored; a failed
    	// or empty fetch leaves it null, so the next call retries.
    	if (ResourcePool.getInstance().getiMap()==null) {
    		ExecutorService newCachedThreadPool = Executors.newCachedThreadPool();
    		newCachedThreadPool.submit(new Runnable() {
    			
    			@Override
    			public void run() {
    				String serviceString = DataRetrieve
    						.getSearchData(TeacherConfig.INSTRUMENT_LIST_URL,new ArrayList<>());
    				LogUtil.log.e("TAG", serviceString);
    				if (!TextUtils.isEmpty(serviceString)) {
    					JSONObject jobj;
    					try {
    						jobj = new JSONObject(serviceString);
    						// This API signals success with error == 1, the same convention
    						// getUserProfile checks as "1".
    						if (jobj.getInt("error") == 1) {
    							List<Instrument> mInstruments = JSON.parseObject(jobj.getString("data"), new TypeReference<List<Instrument>>(){});
    							if (mInstruments!=null && mInstruments.size()>0) {
    								Map<String, Instrument> map = new HashMap<String, Instrument>();
    								// Keyed by instrument id; if two entries share an id, the
    								// later one wins.
    								for (int i = 0; i < mInstruments.size(); i++) {
    									map.put(mInstruments.get(i).id, mInstruments.get(i));
    								}
    								// Published only for a non-empty list, so an empty response
    								// leaves the map null.
    								ResourcePool.getInstance().setiMap(map);
    							}
    						} else {
    							// getString throws JSONException when errno is absent, which the
    							// catch below handles.
    							LogUtil.log.e("errno", jobj.getString("errno"));
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		});
		}

    }
	/**
	 * True during the two seconds after the first back press on tab 0; a second press in that
	 * window exits.
	 */
	private boolean isExit;
	private Runnable exitRunnable = new Runnable() {
		
		@Override
		public void run() {
			isExit = false;
		}
	};
	/**
	 * Listens for the "com.hong.icon" action registered in onCreate.
	 */
	BroadcastReceiver receive = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null) {
				intent.getStringExtra("update_type");
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Clearing the static instance makes pending getUserProfile callbacks skip their work once
		// the screen is gone.
		mainActivity = null;
		if (receive !=null) {
			unregisterReceiver(receive);
		}
		super.onDestroy();
	}

	/**
	 * 按回退键调用此方法，不在首个Tab时回到首个Tab，否则两次按下退出应用
	 */
	@Override
	public void onBackPressed() {
		// Second press within the window: finish, then kill the process so the static state is
		// discarded.
		if(isExit){
		    super.onBackPressed();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
		}else {
			// From any other tab, back returns to tab 0 instead of starting the exit sequence.
			if (getCurrentTab()!=0) {
				selectTab(0);
			}else {
				CustomToast.show(this,R.drawable.toast_worning, getResources().getString(R.string.exit_waining));
				isExit = true;
				// exitRunnable clears isExit after 2000 ms, so presses further apart start over.
				tabHost.postDelayed(exitRunnable, 2000);
			}
		}
	}
	
	/**
	 * 用户未登录或者登录失效时清除用户信息并跳转到登录界面
	 * 
	 */
	public static void reLoginAction(Activity activity) {
		// Clearing every key in "user" removes uid, so the next onCreate reads -1; isLogin false
		// also makes isLogin() return false at once.
		if (activity!=null) {
			SharedPreferences userSP = activity.getSharedPreferences("user",
					MODE_PRIVATE);
			userSP.edit().clear().commit();
			isLogin = false;
			Intent intent = new Intent();
			intent.setClass(activity, LoginActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
	private void init() {
		// The tab host is stored statically here; before this runs, selectTab does nothing and
		// getCurrentTab returns 0.
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		//添加Tab栏
		createTab("0",R.xml.selector_tab_home,getString(R.string.square),SquareFragment.class);
		// Spec tags "0" to "3" equal each tab's index, which the click listener below relies on.
		createTab("1",R.xml.selector_tab_check_home_work,getString(R.string.check_work),HomeFragment.class);
		createTab("2",R.xml.selector_tab_send_work,getString(R.string.courses),CoursesFragment.class);
		createTab("3",R.xml.selector_tab_mine,getString(R.string.music_ring),OtherQuestionsFragment.class);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the index string set in the loop below, which matches the spec tag,
				// so setCurrentTabByTag finds the tab; clicking the current tab does nothing.
				String tag = (String)v.getTag();
				MyLog.v(TAG, "onClickListener tag = " + tag);
				if (!tabHost.getCurrentTabTag().equals(tag)) {
					tabHost.setCurrentTabByTag(tag);
				}
			}
		};
		
		// Children come in the order createTab added them, so child i gets tag String.valueOf(i),
		// e.g. the third tab gets "2".
		int size = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < size; i++) {
			View tabView = tabHost.getTabWidget().getChildAt(i);
			tabView.setOnClickListener(onClickListener);
			tabView.setTag(String.valueOf(i));
		}

		// Computed once per process; the CPU serial is used when TelephonyManager returns no
		// device id.
		if (DEVICEID == null) {
			DEVICEID = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			if (DEVICEID == null) {
				DEVICEID = Const.getCPUSerial(this);
			}
		}
	}
	
	/**
	 * 添加一个TAB栏
	 * @param tab 对应标签id
	 * @param bgId TAB背景
	 * @param name TAB的标题
	 * @param c 对应TAB下面显示的Fragment
	 */
	private void createTab(String tab, int bgId, String name,
			Class<? extends Fragment> c) {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		// With 2dp as the base, the indicator gets 4dp top padding (padding << 1) and 2dp bottom
		// padding.
		int padding = DipUtil.getIntDip(2);
		linearLayout.setPadding(0, padding << 1, 0, padding);

		ImageView tabView = new ImageView(this);
		tabView.setImageResource(bgId);
		// Weight 1 lets the icon take the height left over after the label.
		tabView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		linearLayout.addView(tabView);

		TextView textView = new TextView(this);
		textView.setText(name);
		textView.setTextSize(12F);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, padding, 0, 0);
		textView.setTextColor(getResources().getColorStateList(
				R.xml.selector_color_tab_text));
		linearLayout.addView(textView);

		// No arguments Bundle is passed to the tab's fragment.
		tabHost.addTab(tabHost.newTabSpec(tab).setIndicator(linearLayout), c, null);
	}
	
	/**
	 * 设置指定tab
	 * @param index
	 */
	public static void selectTab(int index){
		MyLog.v(TAG, "selectTab() : index = " + index);
		if(tabHost != null) {
			// Each index 0–3 sends its own Umeng event; other indices send none but are still
			// passed to setCurrentTab.
			if(index == 0){
				MobclickAgent.onEvent(context, "Square_case");
			}else if(index == 1){
				MobclickAgent.onEvent(context, "StudentHomework_case");
			}else if(index == 2){
				MobclickAgent.onEvent(context, "CourseCenter_case");
			}else if(index == 3){
				MobclickAgent.onEvent(context, "MusicSquare_case");
			}
			tabHost.setCurrentTab(index);
		}
	}
	
	/**
	 * 获取当前Tab栏标志
	 * @return
	 */
	public static int getCurrentTab(){
		// Returning 0 before the tabs exist makes onBackPressed treat that state as the first tab.
		return tabHost == null ? 0 : tabHost.getCurrentTab();
	}

	@Override
	public void onChooseInstrument(String id) {
		
	}
	
	public static boolean isLogin() {
		// Requires both the flag and a loaded profile map.
		return isLogin&&userMap!=null;
	}
	
	/**
	 * 获取用户信息
	 */
	public static void getUserProfile(final MainActivity activity,final MyAccountActivity.MainActiviyRefreshCallBack mainActiviyRefreshCallBack) {
		MyLog.v(TAG, "getUserProfile()");
		String url = TeacherConfig.USER_PROFILE_URL;
		// Builds base?uid=N, e.g. uid 42 gives ".../profile?uid=42" style query with the static
		// uid read in onCreate.
		url = url + "?";
		url = url + "uid=" + uid;
		XutilsHttpClient.getInstance(activity).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						MyLog.v(TAG, result);
						// Responses arriving after onDestroy are ignored.
						if (mainActivity != null) {
							String error = "";
							Map<String, Object> resultMap = JsonUtil
									.jsonToMap(result);
							if (resultMap != null) {
								// error may arrive as a String or as a number; numbers are cast to
								// Double and truncated, so 1.0 becomes "1".
								if (resultMap.get("error") instanceof String) {
									error = (String) resultMap
											.get("error");
								}else {
									error = String.valueOf((int)(((Double) resultMap
											.get("error")).doubleValue()));
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// The data object replaces the shared profile and is saved as
									// user_JSON, so the next launch restores it in onCreate.
									userMap = (Map<String, Object>) resultMap
											.get("data");
									if(activity!=null) {
										SharedPreferences userSP = activity.getSharedPreferences(
												"user", Context.MODE_PRIVATE);
										LogUtil.log.e("TAG", JsonUtil.objectToJson(userMap));
										userSP.edit().putString("user_JSON",
												JsonUtil.objectToJson(userMap)).commit();
										// The callback runs only after the profile has been saved.
										if (mainActiviyRefreshCallBack!=null) {
											mainActiviyRefreshCallBack.ReFreshEnd();
										}
									}
									// Pushes the new profile into MineFragment when an instance of
									// it exists.
									if (MineFragment.mineFragment!=null) {
										MineFragment.userMap = userMap;
										MineFragment.mineFragment.initUserInfo();
									}
								}else if (((String)resultMap.get("errno")).equals("user_not_login")) {
									// 登录已经失效。
									MainActivity.reLoginAction(mainActivity);
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG,"onStart()");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG,"onFailure() : msg = " + msg);
						if (mainActivity == null) {}
					}
				});

		
	}
	/**
	 * 获取用户信息
	 */
	public static void getUserProfile(final MainActivity activity) {
		// Overload for callers that need no refresh callback.
		getUserProfile(activity,null);
	}
}
