/*
 * Shows one homework submission, course score or practice-book entry as swipeable pages, plays its
 * recording, and lets the teacher mark up pages, write a comment or email a course score. onCreate
 * reads the intent extras, sets which controls appear, and one second later runs getWorkDetails or
 * getCourseDetails on the UI thread. Each details response is parsed into the static resultMap,
 * and one DrawView plus one indicator dot is built per page and handed to a WorkPageAdapter on the
 * ViewPager. Playback state (isPlaying, isPlayPause, progress in elapsed seconds, times as
 * duration in seconds) is shared by onClick, the player methods, their timer tasks and
 * onCompletion. The static checkHomeworkDetailsActivity is set in onCreate and cleared in
 * onDestroy, and network callbacks test it before touching views.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.LogUtil;
import com.intel.yxapp.utils.MD5;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zenreren.instrumentpracticeteacher.adapter.WorkPageAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckedHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.FileHelper;
import com.zenreren.instrumentpracticeteacher.utils.FileUtils;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.RegUtil;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CheckPasswordDialog.CheckResult;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.DrawView;
import com.zenreren.instrumentpracticeteacher.widget.SendEmailDialog;
import com.zenreren.instrumentpracticeteacher.widget.SendEmailDialog_modify;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own page-change, click and playback-completion listener, so ViewPager
 * swipes, every button in the layout and the end of a MediaPlayer track all arrive at methods of
 * this one instance.
 */
public class CheckHomeworkDetailsActivity extends BaseBackActivity implements OnPageChangeListener,OnClickListener,OnCompletionListener{
	
	private static final String TAG = CheckHomeworkDetailsActivity.class.getSimpleName();
	
	/** 作业  */
	public static final int TYPE_WORK = 0;
	/** 课程  */
	public static final int TYPE_COURSE = 1;
	/** 自己的练习本  */
	public static final int TYPE_SELF_HISTORY = 2;
	
	/** 
	 * 当前的 HomeworkDetailsActivity Activity 的引用
	 */
	public static CheckHomeworkDetailsActivity checkHomeworkDetailsActivity = null;
	/**
	 * Title-bar right button, found in onCreate; it is made visible only for work with status "0"
	 * or for a collected course that is not a practice-book entry.
	 */
	private TextView btnSend =null;
	/** 作业ID  */
	private String workId;
	
	private List<ImageView> imageViews;
	
	private ViewGroup group;
	
	private ViewPager viewPager;
	
	private ImageView image_player;          //是否播放
	
	/**
	 * Set by onPageScrollStateChanged: true only while the user is dragging the pager.
	 */
	private boolean isMoving;
	//播放SeekBar
	private SeekBar mSeekBar;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * Drives the once-a-second display updates of playMusicAction; cancelled and nulled in
	 * onDestroy.
	 */
	private Timer mTimer;
	
	/**
	 * Timer behind timerNowTime; onPlayMp3Voice cancels the previous one before a new track
	 * starts, so only one ticking task updates the bar.
	 */
	public Timer playTimer;
	
	public TimerTask playTimeTask;
	
	/**
	 * 是否正在播放
	 */
	private boolean isPlaying;
	
	/**
	 * Meaningful only while isPlaying is true; the play button flips it and calls pause() or
	 * start() on the same player.
	 */
	private boolean  isPlayPause = false;//是否暂停
	
	/**
	 * 进度
	 */
	private int progress;
	/**
	 * 总时间
	 */
	private int times;
	
	private TextView text_nowTime;   //当前播放的时间
	private TextView text_totalTime; //播放的总时间
	
	/**
	 * Teacher comment from the details response's data object; it is preloaded into the popup's
	 * edit box each time the popup opens.
	 */
	private String comment;
	
	public BitmapUtils bitmapUtils;
	
	/**
	 * Marking mode, toggled by the modify button: when true every DrawView accepts drawing, the
	 * comment popup can open for unmarked work, and its text box is editable.
	 */
	private boolean isChecking;
	
	/**
	 * 是否查看已点评或已纠正的作业
	 */
	private boolean isIgnored;
	
	/**
	 * Parsed body of the last successful details request, shared statically; the play button reads
	 * data.mp3 from it and the email paths read data.id. onDestroy sets it back to null.
	 */
	public static Map<String, Object> resultMap;
	
	/**
	 * <pre>
	 * 作业状态
	 * 0未批改
	 * 1已批改
	 * 3错误返回
	 * </pre>
	 */
	private String status;
	
	/**
	 * 0：作业
	 * 1：课程
	 */
	private int type;
	
	
	/**
	 * Page list from a course response (data.music_score); getWorkDetails keeps its page list in a
	 * local variable of the same name instead of this field.
	 */
	private List<Map<String, Object>> dataList;
	
	/**
	 * One DrawView per page, in the same order as the page data; the adapter shows them, the
	 * modify button switches their drawing on and off, and sendCheckedWork reads their marks as
	 * page0, page1 and so on.
	 */
	private List<DrawView> mImageViews;
	
	/**
	 * Passed to WorkPageAdapter when it is built; true for work whose status is anything but "1",
	 * false for courses.
	 */
	private boolean optionEnable;
	
	/**
	 * From the "collected" extra, default true; a course that is not collected opens
	 * CollectedNoticeActivity on top and keeps the send button hidden.
	 */
	private boolean isCollected;
	
	private LinearLayout ll_share;

	/**
	 * Views are wired before any request is made, because the response handlers write straight
	 * into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.check_homework_details);
		initViews();
		btnSend = findViewById(R.id.btn_right);
		btnSend.setText(R.string.send);
		btnSend.setOnClickListener(this);
		
		// Published before the delayed request starts; every network callback skips its UI work
		// once onDestroy has cleared this reference.
		checkHomeworkDetailsActivity = this;
		
		isMoving = false;
		isPlaying = false;
		isChecking = false;
		isIgnored = false;
		times= 0;
		bitmapUtils = new BitmapUtils(this);
		
		Intent intent = getIntent();
		// Without an intent there is no workId or type, so the activity closes before reading any
		// extras.
		if(intent==null){
			finish();
			return;
		}
		workId = intent.getStringExtra("workId");
		status = intent.getStringExtra("status");
		type = intent.getIntExtra("type", TYPE_WORK);
		isCollected = intent.getBooleanExtra("collected", true);
		isIgnored = intent.getBooleanExtra("isIgnored", false);
		image_player = findViewById(R.id.play);
		text_nowTime = findViewById(R.id.now_time);
		text_totalTime = findViewById(R.id.total_time);
		
		// Course pages get the email button and no markup; work pages get comment and modify
		// buttons; any other type only hides the comment button.
		if(type==TYPE_COURSE){
			findViewById(R.id.send_email).setOnClickListener(this);
			if(!isCollected){
				Intent collectIntent = new Intent();
				collectIntent.setClass(this, CollectedNoticeActivity.class);
				startActivity(collectIntent);
			}
			optionEnable = false;
		}else if(type == TYPE_WORK){
			findViewById(R.id.comment).setVisibility(View.VISIBLE);
			findViewById(R.id.comment).setOnClickListener(this);
			findViewById(R.id.modify).setOnClickListener(this);
			MyLog.v(TAG, "status = "+status);
			// For TYPE_WORK the caller must pass a "status" extra; getStringExtra returns null
			// when it is missing and the equals call would then throw.
			if(status.equals("1")){
				optionEnable = false;
				findViewById(R.id.check_teacher).setVisibility(View.VISIBLE);
				findViewById(R.id.comment).setBackgroundResource(R.drawable.chakanpingyu);
			}else if(status.equals("0")){
				optionEnable = true;
				findViewById(R.id.name).setVisibility(View.VISIBLE);
				findViewById(R.id.head).setVisibility(View.VISIBLE);
				findViewById(R.id.modify).setVisibility(View.VISIBLE);
				btnSend.setVisibility(View.VISIBLE);
			}else if(status.equals("3")){
				optionEnable = true;
				findViewById(R.id.name).setVisibility(View.VISIBLE);
				findViewById(R.id.head).setVisibility(View.VISIBLE);
				findViewById(R.id.modify).setVisibility(View.VISIBLE);
			}else {
				optionEnable = true;
				findViewById(R.id.name).setVisibility(View.VISIBLE);
				findViewById(R.id.head).setVisibility(View.VISIBLE);
				findViewById(R.id.modify).setVisibility(View.VISIBLE);
			}
		}else {
			findViewById(R.id.comment).setVisibility(View.GONE);
		}
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.play_layout).setOnClickListener(this);
		mSeekBar = findViewById(R.id.play_sb);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only while a track is loaded. The bar runs 0..100 and is mapped to whole
				// seconds, multiplying before dividing so integer division loses little: times=180
				// with the bar at 50 gives progress=180*50/100=90 and seekTo(90000) ms.
				if(isPlaying  &&mediaPlayer!=null){
					progress = times*mSeekBar.getProgress()/100;
					mediaPlayer.seekTo(progress*1000);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
		});
		
		
		
		// The request starts after one second on a Timer thread and is posted back with
		// runOnUiThread because it touches views. The handlers pass viewPager.getWidth() and
		// getHeight() to the adapter, and both are 0 until the pager has been laid out.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(type==TYPE_WORK || type == TYPE_SELF_HISTORY){
							getWorkDetails();
						}else if(type == TYPE_COURSE){
							// Asks for the first 100 course pages (from=0, limit=100).
							getCourseDetails(0,100);
							// Set on the UI thread right after the asynchronous request is queued,
							// so the adapter built later in the response handler sees false.
							optionEnable = false;
						}
					}
				});
			}
		}, 1000);
	}
	
	/**
	 * Only the share row is wired here; it needs setContentView to have run first.
	 */
	private void initViews() {
		ll_share = findViewById(R.id.share);
		ll_share.setOnClickListener(this);
	}

	/**
	 * 执行播放控制
	 */
	public void timerNowTime(){
		// Each call makes a fresh Timer. The task adds one second to progress per tick while the
		// player is playing or has been released, so ticks during a pause leave the count
		// unchanged.
		playTimer = new Timer();
		playTimeTask = new TimerTask() {
			
			@Override
			public void run() {
				//播放中
				if(mediaPlayer == null || mediaPlayer.isPlaying() ){
					//如果播放的时间》=时长
					if(times == 0 || progress > times ){
						// Stops only this task. onCompletion and the send button set times to 0,
						// so the task ends on the next tick after playback stops.
						cancel();
					}else {
						progress++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Scales elapsed seconds to the 0..100 bar; times is read again
								// here, since playback may have ended and set it to 0 since the
								// tick. With times=200 and progress=50 the bar shows 25.
								mSeekBar.setProgress(times == 0 ? 0 : (progress*100)/times);
								text_nowTime.setText(Const.getTimeText(progress));
							}
						});
					}
				}
				
			}
		};
		// First tick after 1000 ms, then every 1000 ms, so progress counts whole seconds to match
		// times.
		playTimer.schedule(playTimeTask, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		// Playback is stopped and the counters are reset before leaving for SendWorkActivity, so
		// no tick task keeps updating this screen's bar.
		case R.id.btn_right:{
			if(null!=mediaPlayer){
				mediaPlayer.stop();
				isPlaying = false;
				mediaPlayer= null;
				times = 0;
				image_player.setBackgroundResource(R.drawable.zanting);
			}
			Intent intent = new Intent();
			intent.setClass(this, SendWorkActivity.class);
			startActivity(intent);
		}	
		break;
		case R.id.comment:{
			// Status "3" (returned in error) only shows a warning toast, both here and for the
			// modify button.
			if(status.equals("3")){
				CustomToast.show(this, R.drawable.toast_worning, "\u7487\u30e5\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\u5a0c\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\u6d5c\u3084\ufffd\ufffd\u6d93\ufffd");
			}else{
				if(isIgnored){
					CustomToast.show(this, R.drawable.toast_worning, "\u8e47\u754c\ufffd\u30e4\ufffd\ufffd\u6d93\ufffd\u6d93\ufffd\ufffd\ufffd\u82a5\ufffd\u677f\ufffd\ufffd\u7487\ufffd\u7487\ufffd");
				}else if(isChecking || status.equals("1")){
					showCommentPopwindow(v);
					findViewById(R.id.comment).setVisibility(View.INVISIBLE);
				}
			}	
		}break;
		case R.id.play_layout:
			// With a track loaded, the button toggles pause; otherwise it starts a new playback of
			// the submission's recording.
			if(isPlaying){         //歌曲正在播放
				if(isPlayPause){  //点击按钮
					//如果isPlayPause =true,表示暂停，点击开启播放
					mediaPlayer.start();
					isPlayPause = false;
					image_player.setBackgroundResource(R.drawable.pause);
				}else {
					mediaPlayer.pause();
					isPlayPause = true;
					image_player.setBackgroundResource(R.drawable.zanting);
				}
			}else{
				// Reads the mp3 URL from the data object of the last details response; resultMap
				// is static and set only by a successful details request, so before that there
				// is no URL.
				String url_path = resultMap == null ? null : (String) ((Map<String, Object>)resultMap.get("data")).get("mp3");
				// Only URLs containing ".mp3" are played; anything else, including no response
				// yet, shows a notice toast.
				if(url_path != null && url_path.contains(".mp3")){
					playNetVoiceClick(url_path);
				}else {
					CustomToast.show(context, context.getResources().getString(R.string.video_file_exit_demo));
				}
			}
			
			break; 	
		// Modify and email share one handler: for courses it sends the score by email, otherwise
		// it toggles marking mode.
		case R.id.modify:
		case R.id.send_email:
			 if(type == TYPE_COURSE) {
				 //课程
				 doTypeCourseSendEmail();
			 }else{
				 if(status.equals("3")){
						CustomToast.show(this, R.drawable.toast_worning, "\u7487\u30e5\ufffd\ufffd\ufffd\ufffd\ufffd\u6769\ufffd\u5a0c\u2103\ufffd\ufffd\ufffd\ufffd\ufffd\u6d5c\u3084\ufffd\ufffd\u6d93\ufffd");
					}else{
						if(isIgnored){
							CustomToast.show(this, R.drawable.toast_worning, "\u8e47\u754c\ufffd\u30e4\ufffd\ufffd\u6d93\ufffd\u6d93\ufffd\ufffd\ufffd\u82a5\ufffd\u89c4\ufffd\ufffd");
						}else{
							if(isChecking){
								isChecking = false;
								findViewById(R.id.modify).setBackgroundResource(R.drawable.bi);
							}else{
								isChecking = true;
								findViewById(R.id.modify).setBackgroundResource(R.drawable.bi_d);
							}
							// mImageViews stays null until a details response has built the pages;
							// before then the toggle changes only isChecking and the button icon.
							int size = mImageViews == null ? 0 : mImageViews.size();
							for(int i = 0;i<size;i++){
								mImageViews.get(i).setOptionEnable(isChecking);
							}
						}
					}
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Recordings are cached under downloadVoicePath with the MD5 of the URL as the file name, so
	 * the same URL always maps to the same .mp3 file. A cached file plays at once without any
	 * network check; otherwise the file is downloaded first.
	 */
	public void playNetVoiceClick(final String url_path){
		File file = new File(FileHelper.downloadVoicePath);
		if(!file.exists()){
			file.mkdirs();
		}
		//发送的语音文件是否存在
		final String path = FileHelper.downloadVoicePath+"/"+MD5.getMD5(url_path)+".mp3";
		File temp = new File(path);
		boolean isExit = false;
		if(temp.exists()){
			isExit = true;
		}
		//语音已下载
		if(isExit){
			//播放该语音
			onPlayMp3Voice(path);
		}else{
			//判断网络
			if(!XutilsHttpClient.isNetWorkAvaiable(context)){
				CustomToast.show(context, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			}else {
				//开始下载
				final Dialog dialog = Const.createAnimationDailog(context);
				XutilsHttpClient.getInstance(this).download(url_path,path,new RequestCallBack<File>() {

					@Override
					public void onStart() {
						//启动进度
						dialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Playback starts from the loading callback once the received byte count
						// equals the total, which is why onSuccess has nothing to do.
						if(current==total){
							onPlayMp3Voice(path);
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// A "Not Found" reply is reported as a missing upload, with a different
						// notice for status "3"; any other failure is reported as a network
						// playback error.
						if(msg!=null && msg.equals("Not Found")){
							if(status!=null && status.equals("3")){
								CustomToast.show(context, context.getResources().getString(R.string.video_file_exit_demo));
							}else {
								CustomToast.show(context, context.getResources().getString(R.string.homework_not_upload));
							}
						}else {
							CustomToast.show(context, context.getResources().getString(R.string.play_error_net));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						
					}
				});
			}
		}
	}
	
	
	/**
	 * Plays a local file. prepare() is synchronous, so the duration is known right away; times
	 * truncates it to whole seconds, so 185400 ms gives 185. Any exception is only printed.
	 */
	public void onPlayMp3Voice(String path){
		try {
			isPlaying = true;
			if(null!=playTimer){
				playTimer.cancel();
				playTimer = null;
			}
			playTimer = new Timer();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			times = (mediaPlayer.getDuration())/1000;
			progress = 0;
			// Registered so that the end of the track resets the controls through onCompletion.
			mediaPlayer.setOnCompletionListener(this);
			mSeekBar.setProgress(0);
			String timeText = Const.getTimeText(times);
			text_totalTime.setText(timeText);
			// Starts the per-second updates; this replaces the Timer created above with the one
			// timerNowTime makes.
			timerNowTime();
			image_player.setBackgroundResource(R.drawable.pause);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 	课程邮箱地址
	 */
	private void doTypeCourseSendEmail(){
		// The modify button is disabled before the lookup starts. The lookup runs on a new cached
		// thread pool, and doTypeCourseSendEmail_RunBody posts its dialogs back to the UI thread.
		findViewById(R.id.modify).setEnabled(false);

		ExecutorService e = Executors.newCachedThreadPool();
		e.execute(new Runnable() {
			
			@Override
			public void run() {
				//友盟事件统计
				MobclickAgent.onEvent(context, "SendMusicToEmail_case");
				doTypeCourseSendEmail_RunBody();
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(commentPopupWindow != null && commentPopupWindow.isShowing()){
			commentPopupWindow.dismiss();
			findViewById(R.id.comment).setVisibility(View.VISIBLE);
		}
		if(null!=mediaPlayer){
			mediaPlayer.stop();
			mediaPlayer=null;
		}
		this.finish();
	}
	
	/**
	 * Builds a new popup on every call after dismissing any previous one, so commentView always
	 * refers to the popup shown last. The popup must be focusable for the key listener below to
	 * receive the back key. The negative y offset of the button's height puts the popup over the
	 * button instead of below it.
	 */
	private void showCommentPopwindow(View v){
		MyLog.v(TAG, "showCommentPopwindow()");
		commentView = View.inflate(this, R.layout.comment_popwindow, null);
		commentView.setFocusable(true);
		commentView.setFocusableInTouchMode(true);
		
		if(commentPopupWindow!=null){
			commentPopupWindow.dismiss();
			commentPopupWindow = null;
		}
		commentPopupWindow = new PopupWindow(commentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 动画效果的设置
		commentPopupWindow.setAnimationStyle(R.style.popupAnimation);
		commentPopupWindow.showAsDropDown(v, 0, -v.getHeight());
		
		commentView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(commentPopupWindow != null && commentPopupWindow.isShowing()){
						commentPopupWindow.dismiss();
						findViewById(R.id.comment).setVisibility(View.VISIBLE);
					}
				}
				// Returns false so the back event is not consumed and the system still handles it.
				return false;
			}
		});
		
		((EditText) commentView.findViewById(R.id.content)).setText(comment);
		
		// The popup's own comment button just closes it and brings back the hidden button on the
		// screen.
		commentView.findViewById(R.id.comment).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				commentPopupWindow.dismiss();
				findViewById(R.id.comment).setVisibility(View.VISIBLE);
			}
		});
		
		if(status.equals("1")){
			commentView.findViewById(R.id.comment).setBackgroundResource(R.drawable.chakanpingyu_d);
		}else {
			commentView.findViewById(R.id.comment).setBackgroundResource(R.drawable.zuanxie_2);
		}
		
		// Editing is allowed only in marking mode; otherwise the saved comment is shown read-only.
		if(!isChecking){
			commentView.findViewById(R.id.content).setEnabled(false);
			commentView.findViewById(R.id.content).setFocusable(false);
		}else {
			commentView.findViewById(R.id.content).setEnabled(true);
			commentView.findViewById(R.id.content).setFocusable(true);
		}
	}
	
	/**
	 * Null until the first popup is shown; onBackPressed and the key listener check isShowing
	 * before dismissing it.
	 */
	private PopupWindow commentPopupWindow;
	
	/**
	 * Last inflated popup view; sendCheckedWork takes the comment text from it only if the popup
	 * has been opened at least once.
	 */
	private View commentView;
	
	/**
	 * A second player path that builds the player with MediaPlayer.create, ticks on mTimer and
	 * writes to the len and time views instead of the total-time and now-time views. create
	 * returns null when the source cannot be opened, and then the play icon and isPlaying are
	 * reset.
	 */
	protected void playMusicAction(String filePath){
		isPlaying = true;
		MyLog.v(TAG, "playMusicAction() : filePath = "+filePath);
		if(mTimer!= null){
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
		if(mediaPlayer == null){
			findViewById(R.id.play).setBackgroundResource(R.drawable.zanting);
			isPlaying = false;
		}else {
			times = (mediaPlayer.getDuration())/1000;
			progress = 0;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();

			mSeekBar.setProgress(0);
			String timeText = Const.getTimeText(times);
			((TextView) findViewById(R.id.len)).setText(timeText);
			// Same per-second logic as timerNowTime: count up while playing, stop when times is 0
			// or the count has passed the duration.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(mediaPlayer == null || mediaPlayer.isPlaying()){
						if(times == 0 || progress > times){
							cancel();
						}else {
							progress++;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mSeekBar.setProgress(times == 0 ? 0 : (progress*100)/times);
									((TextView) findViewById(R.id.time)).setText(Const.getTimeText(progress));
								}
							});
						}
					}
				}
			}, 1000, 1000);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// onPause also calls this with the current player, which may be null, and then nothing
		// happens. Releasing the player and setting times to 0 makes any running tick task cancel
		// itself on its next tick.
		if(mp!=null){
			mp.release();
			mediaPlayer = null;
			findViewById(R.id.play).setBackgroundResource(R.drawable.zanting);
			isPlaying = false;
			times = 0;
			mSeekBar.setProgress(times);
			text_nowTime.setText("0:00");
		}
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		// Leaving the screen ends playback completely; the player is released, so coming back
		// starts the track from the beginning.
		onCompletion(mediaPlayer);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The static reference is cleared first so that responses still in flight skip their UI
		// work. The DrawViews are cleared and the shared resultMap is dropped with the screen.
		checkHomeworkDetailsActivity = null;
		if(bitmapUtils!=null){
			bitmapUtils.clearMemoryCache();
		}
		if(mTimer!= null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mImageViews!=null){
			for (DrawView dv : mImageViews) {
				if(dv!=null){
					dv.clear();
				}	
			}
		}
		resultMap = null;
		
		super.onDestroy();
	}
	
	/**
	 * Builds a GET URL from the paging values and workId, for example from=0, limit=100 and id 42
	 * give "?from=0&limit=100&id=42" after the base URL.
	 */
	private void getCourseDetails(int from,int limit) {
		MyLog.v(TAG, "getCourseDetails()");
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else {
			String url = TeacherConfig.BOOK_COURSES_DETAIL_URL;
			url = url+"?";
			url = url+"from="+String.valueOf(from)+"&";
			url = url+"limit="+String.valueOf(limit)+"&";
			url = url+"id="+workId;
			MyLog.v(TAG, "url = "+url);
			
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpMethod.GET, url , new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);
							if(checkHomeworkDetailsActivity!=null){
								dialog.dismiss();
								resultMap = JsonUtil.jsonToMap(responseInfo.result);
								if(resultMap!=null){
									String error;
									// The error field may arrive as text or as a number, and
									// numbers come out of JsonUtil as Double; 1.0 becomes "1",
									// which counts as success.
									if(resultMap.get("error") instanceof String){
										error = (String) resultMap.get("error");
									}else {
										error =  String.valueOf(((Double) resultMap.get("error")).intValue());
									}
									MyLog.v(TAG, "error = "+error);
									
									if(error.equals("1")){
										
										try {
											// If music_score is not a list the response is logged
											// and dropped; the dialog is already dismissed and no
											// pages are built.
											dataList = (List<Map<String, Object>>) ((Map<String, Object>) resultMap.get("data")).get("music_score");
										} catch (ClassCastException e) {
											MyLog.e(TAG, "ClassCastException...");
											return;
										}
										
										if(type==TYPE_SELF_HISTORY){
											
										}else {
											if(isCollected){
												btnSend.setVisibility(View.VISIBLE);
											}
										}
										((TextView) findViewById(R.id.title)).setText((String)((Map<String, Object>) resultMap.get("data")).get("name"));
										
										comment = ((String) ((Map<String, Object>) resultMap.get("data")).get("comment"));
										MyLog.v(TAG, "comment = "+comment);
										
										imageViews = new ArrayList<ImageView>();
										
										mImageViews = new ArrayList<DrawView>();
										
										// DrawViews are made before the pager's adapter is set,
										// and the same list is later toggled by the modify button
										// and read by sendCheckedWork.
										for (int i = 0; i < dataList.size(); i++) {
											DrawView drawView = new DrawView(CheckHomeworkDetailsActivity.this);
											drawView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
											mImageViews.add(drawView);
										}
										
										group = findViewById(R.id.tag_viewGroup);
										// Old dots and pages are removed so that a repeated
										// response does not stack a second set on the first.
										group.removeAllViews();
										
										viewPager = findViewById(R.id.guidePages);
										viewPager.removeAllViews();
										
										MyLog.v(TAG, "width = "+viewPager.getWidth()+", height = "+viewPager.getHeight());
										
										for (int i = 0; i < dataList.size(); i++) {
											ImageView imageView = new ImageView(CheckHomeworkDetailsActivity.this);
											imageView.setLayoutParams(new LayoutParams(DipUtil.getIntDip(15),DipUtil.getIntDip(15)));
											imageViews.add(imageView);
											// The first dot gets the selected image to match page
											// 0, the same images onPageSelected uses.
											if (i == 0) {
												imageViews.get(i).setBackgroundResource(R.drawable.ic_point_n);
											} else {
												imageViews.get(i).setBackgroundResource(R.drawable.ic_point_p);
											}
											group.addView(imageViews.get(i));
										}
										// Courses carry no saved marks, so the adapter gets null
										// instead of an errors map.
										viewPager.setAdapter(new WorkPageAdapter(CheckHomeworkDetailsActivity.this,mImageViews,dataList,null,viewPager.getWidth(),viewPager.getHeight(),optionEnable));
										viewPager.setOnPageChangeListener(CheckHomeworkDetailsActivity.this);
									}else { 
										// On failure only user_not_login is handled, by sending
										// the user to log in again.
										if(((String) resultMap.get("errno")).equals("user_not_login")){
											MainActivity.reLoginAction(checkHomeworkDetailsActivity);
										}	
									}
								}
							}
							
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if(checkHomeworkDetailsActivity!=null){
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = "+msg);
							if(checkHomeworkDetailsActivity!=null){
								dialog.dismiss();
							}
						}
					});
		}

	}
	
	/**
	 * Always sends status=0 with the current uid and workId, whatever status came with the intent.
	 */
	private void getWorkDetails() {
		String url = TeacherConfig.WORK_DETAIL_URL;
		url = url+"?";
		url = url+"uid="+String.valueOf(MainActivity.uid)+"&";
		url = url+"status=0&";
		url = url+"id="+workId;
		MyLog.v(TAG, "url = "+url);
		if(!XutilsHttpClient.isNetWorkAvaiable(this)){
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}else {
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpMethod.GET, url , new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					MyLog.v(TAG, responseInfo.result);
					if(checkHomeworkDetailsActivity!=null){
						dialog.dismiss();
						LogUtil.log.e("RESULT", responseInfo.result);
						resultMap = JsonUtil.jsonToMap(responseInfo.result);
						if(resultMap!=null){
							String error;
							if(resultMap.get("error") instanceof String){
								error = (String) resultMap.get("error");
							}else {
								error =  String.valueOf(((Double) resultMap.get("error")).intValue());
							}
							MyLog.v(TAG, "error = "+error);
							
							if(error.equals("1")){
								// This local list, not the dataList field, backs the work pages
								// and is captured by the download callback below.
								List<Map<String, Object>> dataList;
								try {
									dataList = (List<Map<String, Object>>) ((Map<String, Object>) resultMap.get("data")).get("photo_arr_origin");
								} catch (ClassCastException e) {
									MyLog.e(TAG, "ClassCastException...");
									return;
								}
								
								((TextView) findViewById(R.id.title)).setText((String)((Map<String, Object>) resultMap.get("data")).get("courses_name"));
								// The note name, shown with a prefix, is used when present;
								// otherwise the plain name is shown.
								String name = (String) ((Map<String, Object>) resultMap.get("data")).get("note_name");
								if(name==null || "".equals(name)){
									((TextView) findViewById(R.id.name)).setText((String)((Map<String, Object>) resultMap.get("data")).get("name"));
								}else {
									((TextView) findViewById(R.id.name)).setText("昵称:"+name);
								}
								
								((TextView) findViewById(R.id.teacher_name)).setText((String)((Map<String, Object>) resultMap.get("data")).get("tname"));
								
								
								// Student and teacher avatars are loaded by URL from the response.
								bitmapUtils.display(findViewById(R.id.head), (String) ((Map<String, Object>) resultMap.get("data")).get("head_icon"));
								bitmapUtils.display(findViewById(R.id.teacher_head), (String) ((Map<String, Object>) resultMap.get("data")).get("thead_icon"));
								comment = ((String) ((Map<String, Object>) resultMap.get("data")).get("comment"));
								MyLog.v(TAG, "comment = "+comment);
								
								imageViews = new ArrayList<ImageView>();
								mImageViews = new ArrayList<DrawView>();
								
								for (int i = 0; i < dataList.size(); i++) {
									DrawView drawView = new DrawView(CheckHomeworkDetailsActivity.this);
									drawView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
									mImageViews.add(drawView);
								}
								
								group = findViewById(R.id.tag_viewGroup);
								group.removeAllViews();
								
								viewPager = findViewById(R.id.guidePages);
								viewPager.removeAllViews();
								
								MyLog.v(TAG, "width = "+viewPager.getWidth()+", height = "+viewPager.getHeight());
								
								for (int i = 0; i < (dataList==null?0:dataList.size()); i++) {
									ImageView imageView = new ImageView(CheckHomeworkDetailsActivity.this);
									imageView.setLayoutParams(new LayoutParams(DipUtil.getIntDip(15),DipUtil.getIntDip(15)));
									imageViews.add(imageView);
									if (i == 0) {
										imageViews.get(i).setBackgroundResource(R.drawable.ic_point_n);
									} else {
										imageViews.get(i).setBackgroundResource(R.drawable.ic_point_p);
									}
									group.addView(imageViews.get(i));
								}
								
								// For marked work with a saved-marks URL, the marks file is
								// downloaded to DIR/extra.pnl, its JSON is parsed into an errors
								// map, and only then is the adapter set so the pages open with the
								// marks drawn. Otherwise the adapter is set at once without marks.
								String extra = ((String) ((Map<String, Object>) resultMap.get("data")).get("extra"));
								if(status.equals("1") && extra!=null && !"".equals(extra)){
									if(!XutilsHttpClient.isNetWorkAvaiable(CheckHomeworkDetailsActivity.this)){
										CustomToast.show(CheckHomeworkDetailsActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
									}else {
										final Dialog dialog = Const.createAnimationDailog(CheckHomeworkDetailsActivity.this);
										XutilsHttpClient.getInstance(CheckHomeworkDetailsActivity.this).download(extra,TeacherConfig.DIR+File.separator+"extra.pnl", new RequestCallBack<File>() {
															@Override
															public void onStart() {
																MyLog.v(TAG, "onStart()");
																dialog.show();
															}
															@Override
															public void onLoading(long total, long current, boolean isUploading) {
																MyLog.v(TAG, "onLoading()");
															}
															@Override
															public void onFailure(HttpException error,String msg) {
																MyLog.v(TAG, "onFailure()");
																dialog.dismiss();
															}
															@Override
															public void onSuccess(ResponseInfo<File> responseInfo) {
																MyLog.v(TAG, "onSuccess() : path = "+responseInfo.result.getPath());
																dialog.dismiss();
																Map<String, Object> errors = null;
																try {
																	// If the file cannot be read, errors stays null and
																	// the pages are shown as if there were no saved
																	// marks.
																	errors = JsonUtil.jsonToMap(FileUtils.readTextFile(responseInfo.result));
																} catch (IOException e) {
																	e.printStackTrace();
																}
																viewPager.setAdapter(new WorkPageAdapter(CheckHomeworkDetailsActivity.this,mImageViews,dataList,errors,viewPager.getWidth(),viewPager.getHeight(),optionEnable));
																viewPager.setOnPageChangeListener(CheckHomeworkDetailsActivity.this);
															}
										});
									}
								}else {
									viewPager.setAdapter(new WorkPageAdapter(CheckHomeworkDetailsActivity.this,mImageViews,dataList,null,viewPager.getWidth(),viewPager.getHeight(),optionEnable));
									viewPager.setOnPageChangeListener(CheckHomeworkDetailsActivity.this);
								}
							}else { 
								if(((String) resultMap.get("errno")).equals("user_not_login")){
									MainActivity.reLoginAction(checkHomeworkDetailsActivity);
								}	
							}
						}
					}

				}
				
				@Override
				public void onStart() {
					MyLog.v(TAG, "onStart()");
					if(checkHomeworkDetailsActivity!=null){
						dialog.show();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					MyLog.v(TAG, "onFailure() : msg = "+msg);
					if(checkHomeworkDetailsActivity!=null){
						dialog.dismiss();
					}
				}
			});
		}

	}
	
	/**
	 * Collects each DrawView's marks into one map keyed page0..pageN-1, together with the pager's
	 * width and height, and sums the list sizes into error_num; pages with 2, 0 and 1 marks give
	 * 3. The details must have loaded first, because mImageViews is read without a null check. The
	 * map is written to DIR/check.txt and uploaded as the "extra" file part.
	 */
	private void sendCheckedWork() throws IOException {
		
		MyLog.v(TAG, "sendCheckedWork()");
		if (XutilsHttpClient.isNetWorkAvaiable(this)) {
			int size = mImageViews.size();
			Map<String, Object> errors = new HashMap<String, Object>();
			errors.put("width", viewPager.getWidth());
			errors.put("height", viewPager.getHeight());
			int errorNum = 0;
			for (int i = 0; i < size; i++) {
				mImageViews.get(i).getJsonCheck(errors, "page"+i);
				errorNum = errorNum + (((List<Map<String, Object>>) errors.get("page"+i)).size());
			}
			
			RequestParams params = new RequestParams();
			params.addBodyParameter("work_id", workId);
			params.addBodyParameter("error_num",String.valueOf(errorNum));
			// The comment is sent only if the popup has been opened at least once; otherwise no
			// comment field is posted.
			if(commentView!=null){
				params.addBodyParameter("comment",((EditText) commentView.findViewById(R.id.content)).getText().toString());
			}
			File file  = new File(TeacherConfig.DIR+File.separator+"check.txt");
			FileUtils.writeTextFile(file, JsonUtil.objectToJson(errors));
			params.addBodyParameter("extra",file);
			MyLog.v(TAG, "extra = "+JsonUtil.objectToJson(errors));
			
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpMethod.POST,
						TeacherConfig.TASK_SEND_TEACHER_TO_STUDENT_CORRECTING,
							params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								MyLog.v(TAG, responseInfo.result);
								if(checkHomeworkDetailsActivity!=null){
									dialog.dismiss();
									// A local map is used here so that the upload reply does not
									// replace the shared details in resultMap.
									Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
									if(resultMap!=null){
										String error;
										if(resultMap.get("error") instanceof String){
											error = (String) resultMap.get("error");
										}else {
											error =  String.valueOf(((Double) resultMap.get("error")).intValue());
										}
										MyLog.v(TAG, "error = "+error);
										
										if(error.equals("1")){
											CustomToast.show(CheckHomeworkDetailsActivity.this, R.drawable.toast_right, "\ufffd\ufffd\u89c4\ufffd\u89c4\ufffd\ufffd\ufffd\ufffd\ufffd\u951b\ufffd");
											// On success the list of checked homework is refreshed
											// if its fragment is still alive, and this screen
											// closes.
											if(CheckedHomeworkFragment.checkedHomeworkFragment!=null){
												CheckedHomeworkFragment.checkedHomeworkFragment.refreshData();
											}
											finish();
										}else {
											String errorInfo = (String) resultMap.get("errno");
											// upload_failed shows an alert dialog and
											// user_not_login leads to a new login; other error
											// codes only dismiss the progress dialog.
											if(errorInfo.equals("upload_failed")){
												Const.showDialog(CheckHomeworkDetailsActivity.this, null, "\u8930\ufffd\ufffd\ufffd\u5145\ufffd\ufffd\u6d7c\ufffd\u6fb6\u8fab\u89e6");
											}
											if(errorInfo.equals("user_not_login")){
												MainActivity.reLoginAction(checkHomeworkDetailsActivity);
											}
										}
									}
								}
							}

							@Override
							public void onStart() {
								MyLog.v(TAG, "onStart()");
								if(checkHomeworkDetailsActivity!=null){
									dialog.show();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								MyLog.v(TAG, "onFailure() : msg = "+msg);
								if(checkHomeworkDetailsActivity!=null){
									dialog.dismiss();
								}
							}
						});
		
		}else {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any state other than dragging, including settling after a fling, counts as not moving.
		if (ViewPager.SCROLL_STATE_DRAGGING == state) {
			isMoving = true;
		} else {
			isMoving = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// The selected page's dot gets the selected image and every other dot the plain one;
		// imageViews is filled before the adapter is set, so it exists whenever a page is
		// selected.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(position).setBackgroundResource(
					R.drawable.ic_point_n);
			if (position != i) {
				imageViews.get(i).setBackgroundResource(
						R.drawable.ic_point_p);
			}
		}
	}
	

	/**
	 * 	课程邮箱地址
	 */
	private void doTypeCourseSendEmail_RunBody()
	{
		// Runs on the worker thread. With a bound email address, a confirm dialog offers that
		// address; with none, a dialog asks for one.
		Object e_MailAddr = MainActivity.userMap.get("email");// 取得邮箱信息
		final String email = e_MailAddr.toString();
		if (!TextUtils.isEmpty(email))
		{//若邮箱地址已存在
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The address is read again on the UI thread to fill the dialog's label.
					Object e_MailAddr = MainActivity.userMap.get("email");// 取得邮箱信息
					String email = e_MailAddr.toString();
					SendEmailDialog dialog = new SendEmailDialog(CheckHomeworkDetailsActivity.this, new CheckResult()
					{
						@Override
						public void onCheckOk(String pwd)
						{
							// Sends to the bound address together with the course id from data.id;
							// if resultMap is null nothing is sent.
							if (resultMap != null)
							{
								Object cid = ((Map) resultMap.get("data")).get("id");
								String cId = cid.toString();
								
								doSendEmail(email, cId);
							}
						}

						@Override
						public void onCheckOkM(SendEmailDialog_modify alertDialog)
						{
							// The dialog's modify path sends to an address typed by the user
							// instead.
							doSendEmailFromEditText(alertDialog);
						}
					});
					dialog.show();
					TextView tv = dialog.getView().findViewById(R.id.tv_email);
					tv.setText(email);
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					doSendEmailWithoutEmailBinded(null);
				}
			});
		}
	}
	
	/**
	 * <pre>
	 * 给邮箱地址
	 * </pre>
	 */
	protected void doSendEmailWithoutEmailBinded(View view) {
		// The dialog cannot be cancelled by touching outside it; the cancel button has an empty
		// listener, and the send button validates the typed address and posts it.
		final SendEmailDialog_modify alertDialog = new SendEmailDialog_modify(context);
        alertDialog.builder();
        alertDialog.setCancelable(false);
        alertDialog.setMsg("乐谱将发送到以下邮箱");
        alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                    }
                });
        alertDialog.setPositiveButton(context.getResources().getString(R.string.send),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	doSendEmailFromEditText(alertDialog);
                    }
                });
        alertDialog.show();
	}
	
	/**
	 * Posts cid and email and reports the result with a toast. optInt returns 0 when "error" is
	 * missing, so only an explicit 1 counts as sent. An empty body shows no toast, and malformed
	 * JSON is only printed.
	 */
	private void doSendEmail(String email, String cid)
	{
		final Dialog dialog = Const.createAnimationDailog(this);
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("email", email);
		
		DataRetrieve.post(this, TeacherConfig.USER_SENDEMAIL, params,new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				super.onStart();
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				dialog.cancel();
				Toast.makeText(CheckHomeworkDetailsActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				dialog.cancel();
				String result = response.result;
				if (!TextUtils.isEmpty(result))
				{
					JSONObject object;
					try
					{
						object = new JSONObject(result);
						int error = object.optInt("error");
						if (1 == error)
						{
							Toast.makeText(CheckHomeworkDetailsActivity.this, "发送成功", Toast.LENGTH_SHORT).show();	
						}
						else
						{
							Toast.makeText(CheckHomeworkDetailsActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * The typed address is trimmed and must pass RegUtil.isEmail, or a toast asks for a valid
	 * address and nothing is sent. A valid address is sent only when course details have loaded
	 * into resultMap.
	 */
	private void doSendEmailFromEditText(SendEmailDialog_modify alertDialog)
	{
		EditText et_email = alertDialog.getView().findViewById(R.id.et_email);
		String email = et_email.getText().toString().trim();
		
		if (!RegUtil.isEmail(email))
		{
			CustomToast.show(this, "请输入正确的邮箱");
			return;
		}
		else
		{
			if (resultMap != null)
			{
				Object cid = ((Map) resultMap.get("data")).get("id");
				String cId = cid.toString();
				
				doSendEmail(email, cId);
			}
		}
	}

}
