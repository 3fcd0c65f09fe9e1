/*
 * Shows one submitted homework to a teacher: it fetches the work's details, pages through its
 * photos as drawable DrawView pages, plays the student's recording and any voice comment, and
 * sends back the teacher's marks, star rating and text or voice comment. getWorkDetails fills the
 * static resultMap, which the click handlers later read under its "data" key, and builds the
 * pages, the page dots and any earlier marks. Playback uses MediaPlayer for MP3 files and
 * SpeexPlayer for .spx files, with Timer tasks and the Handler moving the seek bar and time labels
 * on the UI thread. Sending runs as a chain: collect local audio files, ask the server for remote
 * names through the handler, upload the files one at a time, then post the Base64 mark data and
 * page snapshots, whose reply the handler turns into a share page and a refresh broadcast.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.intel.yxapp.utils.MD5;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.adapter.WorkPageAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.CheckErrorReaponse;
import com.zenreren.instrumentpracticeteacher.entity.Comment;
import com.zenreren.instrumentpracticeteacher.entity.CorrectInfo;
import com.zenreren.instrumentpracticeteacher.entity.ErrorCheckElement;
import com.zenreren.instrumentpracticeteacher.entity.FileUploadModel;
import com.zenreren.instrumentpracticeteacher.entity.GetPathRequest;
import com.zenreren.instrumentpracticeteacher.entity.PageCheckError;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.ConnectionService;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.FileHelper;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.Utilty;
import com.zenreren.instrumentpracticeteacher.widget.ActionSheetDialog;
import com.zenreren.instrumentpracticeteacher.widget.AlertDialog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.CustomViewpager;
import com.zenreren.instrumentpracticeteacher.widget.DrawView;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class HomeworkCheckDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SpeexPlayer.SpeexPlayerListener,MediaPlayer.OnCompletionListener{
	/**
	 * Parsed reply of the detail request, set in getWorkDetails and set to null in onDestroy;
	 * being static, it outlives the instance until then. Click handlers cast its "data" entry to a
	 * map and read keys such as "mp3", "comment", "vcomment", "id" and "is_in_square", so they
	 * depend on that request having succeeded.
	 */
	public static Map<String, Object> resultMap;
	private List<Map<String, Object>> dataList;
	private boolean isMoving;
	private SeekBar mSeekBar;
	private boolean isPlaying;
	/**
	 * True while grading mode is on; modifyHomework flips it and uses the old value to decide
	 * whether the pages accept drawing.
	 */
	private boolean isChecking = false;
	private boolean isPlayPause = false;
	private MediaPlayer mediaPlayer;
	private PopupWindow commentPopupWindow,radiosPopupWindows;
	private View commentView;
	private Button ok_button,cancle_word_button;
	private Button start_button,done_button,cancle_button;
	private RatingBar ratingBar_word,ratingBar_radios;
	private TextView text_word,text_radios,text_time;
	private EditText text_comment;
	private GifView view_gif;
	public BitmapUtils bitmapUtils;
	private Comment check_comment;
	/**
	 * Counts seconds in two roles: the recording clock that CHANGE_TIMER shows and then
	 * increments, and the total length of a Speex track set by getTotalTime. playingStopped resets
	 * it to zero.
	 */
	private int time;
	public Timer mTimer;
	public TimerTask mTimeTask;
	private SpeexRecorder recorderInstance;
	private String fileName;
	private String filePath;
	private LinearLayout layout_modify,layout_comment;
	private TextView  text_title,text_pigai,text_pingyu,text_nowTime,text_totalTime,text_player;
	private List<ImageView> imageViews;
	private ViewGroup group;
	private ImageView image_pigai,image_pingyu,image_delete,image_play,image_player;
	private RelativeLayout layout_voice;
	private SeekBar comment_seek;
	/**
	 * Set once the detail reply's "mp3" URL contains ".spx"; it then routes the student's
	 * recording to SpeexPlayer and makes the main seek bar a percentage instead of milliseconds.
	 */
	private boolean isMusicSpx = false;
	private String music_name;
	private boolean isIgnored;
	private String workId,status,typeCode,comment;
	/**
	 * Message codes for the handler. Timer tasks and player callbacks post them from other threads
	 * so views are only touched on the UI thread, and the network codes double as the reply codes
	 * given to ConnectionService requests.
	 */
	private static final int CHANGE_TIMER         =  1;
	private static final int TIME_CANCLE          =  2;
	private static final int GET_QINGNIU_PATH     =  3;
	private static final int SET_PLAY_BACK        =  6;
	private static final int UPLOAD_INFO          =  5;
	private static final int UPDATE_TOTALTIME     =  8;
	private static final int UPDATE_NOWTIME       =  9;
	private static final int END_COMMENT_VOICE    =  12;
	private static final int HOMEWORK_NOTICE      = 7;
	private CustomViewpager viewPager;
	/**
	 * Seconds played as shown by UPDATE_NOWTIME; the timer advances it outside status "3", and a
	 * Speex seek sets it from the bar percentage and the track length.
	 */
	private int nowTime;
	private boolean commentIsPlay = false;
	private boolean commentIsPause = false;
	private ImageView iv_pre;
	private ImageView iv_next;
	private WorkPageAdapter pageAdapter;
	private String nowPlayPath;
	public Timer playTimer;
	public TimerTask playTimeTask;
	private List<PageCheckError> pageList;
	/**
	 * For MP3 playback under status "3", progress is the elapsed seconds that the timer counts up
	 * and times is the track length in seconds from onPlayMp3Voice; for Speex, progress holds the
	 * bar percentage of the last seek.
	 */
	private int progress;
	private int times;
	private List<DrawView> mImageViews;
	private boolean isCollected;
	/**
	 * Audio files to upload before sending, built by getRadoisPathList. A voice comment present at
	 * the first send is added before any mark and so sits at index 0, which
	 * getFilePathFromQingniu, setQingniuPath and sendCheckComment rely on. Each entry gains a
	 * remote path, token and file name from setQingniuPath and is flagged once uploaded; the list
	 * is kept between send attempts, so finished uploads are not repeated.
	 */
	private List<FileUploadModel> fileUploadList;
	private CorrectInfo correctInfo;
	private List<File> correct_Files;
	private TextView btnSend = null;
	/**
	 * Stays true until the teacher confirms the send dialog once; afterwards
	 * choiceSendCheckToServer sends straight away with the share choice already made.
	 */
	private boolean isFirstSend = true;
	private AlertDialog alertDialog;
	/**
	 * Share checkbox state, turned into is_to_square 1 or 0 when the grading is posted.
	 */
	private boolean isShare_checked = false;
	/**
	 * One Speex player shared by the student's recording and the voice comment; starting either
	 * one replaces this reference.
	 */
	private SpeexPlayer splayer;
	private boolean optionEnable;
	/**
	 * Reads the work id, status and type code from the intent, wires the controls and fixes the
	 * mode. Type "home_check" is grading: with status "3" the comment button becomes a reminder
	 * and sending is hidden. Any other type is read-only, with grading and sending hidden.
	 * getWorkDetails then loads the content; a null intent closes the activity instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_check_details);
		initViews();
		btnSend = findViewById(R.id.btn_right);
		btnSend.setText(R.string.send);
		btnSend.setOnClickListener(this);
		btnSend.setVisibility(View.VISIBLE);
		isMoving = false;
		isPlaying = false;
		isChecking = false;
		isIgnored = false;
		times = 0;

		bitmapUtils = new BitmapUtils(this);  
		Intent intent = getIntent();
		if(intent == null){
			finish();
		}else{
			workId = intent.getStringExtra("workId");
			status = intent.getStringExtra("status");
			typeCode = intent.getStringExtra("type_code");
			isCollected = intent.getBooleanExtra("collected", true);
			isIgnored = intent.getBooleanExtra("isIgnored", false);
			music_name = intent.getStringExtra("name");
			findViewById(R.id.back).setOnClickListener(this);
			findViewById(R.id.play_layout).setOnClickListener(this);
			image_player = findViewById(R.id.play);
			text_player = findViewById(R.id.text_play);
			layout_modify = findViewById(R.id.layout_modify);
			layout_comment = findViewById(R.id.layout_comment);
			text_title = findViewById(R.id.title);
			image_pigai = findViewById(R.id.image_pigai);
			text_pigai = findViewById(R.id.text_modify);
			layout_voice = findViewById(R.id.layout_voiceComment);
			image_delete = findViewById(R.id.image_delete);
			image_play = findViewById(R.id.image_playing);
			comment_seek = findViewById(R.id.voiceComment_sb);
			image_pingyu = findViewById(R.id.image_pingyu);
			text_pingyu = findViewById(R.id.text_pingyu);
			text_nowTime = findViewById(R.id.now_time);
			text_totalTime = findViewById(R.id.total_time);
			group = findViewById(R.id.tag_viewGroup);
			image_delete.setOnClickListener(this);
			image_play.setOnClickListener(this);
			layout_modify.setOnClickListener(this);
			layout_comment.setOnClickListener(this);
			mSeekBar = findViewById(R.id.play_sb);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// For MediaPlayer, the bar runs in milliseconds (its max is the duration), so 100000
				// on a 200 s track seeks to 100000 ms. For Speex, the player is rebuilt and
				// started at the bar percentage, because it is not seeked in place.
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(!isMusicSpx){
						if(isPlaying&&mediaPlayer!=null){
							progress = mSeekBar.getProgress()/1000;
							mediaPlayer.seekTo(mSeekBar.getProgress());
						}
					}else{
						if(isPlaying&&splayer!=null){
							splayer.stop();
							splayer = new SpeexPlayer(nowPlayPath);
							splayer.setSpeexPlayerListener(HomeworkCheckDetailsActivity.this);
							progress = mSeekBar.getProgress();
							splayer.startPlay(progress);
							nowTime = (int)((float)progress*time/100.0f);
							handler.sendEmptyMessage(UPDATE_NOWTIME);
							isPlaying=true;
						}
					}
				}
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
			if(typeCode!=null&&typeCode.equals("home_check")){
				if(status!=null&&status.equals("3")){
				image_pingyu.setBackgroundResource(R.drawable.notice);
				text_pingyu.setText(context.getResources().getString(R.string.notice));
				text_player.setText(context.getResources().getString(R.string.demo_instrument));
				btnSend.setVisibility(View.GONE);
				}
			}else{
				layout_modify.setVisibility(View.GONE);
				btnSend.setVisibility(View.GONE);
			}
			getWorkDetails();
		}
	}
	private void initViews() {
		iv_pre = findViewById(R.id.iv_pre);
		iv_next = findViewById(R.id.iv_next);

	}

	/**
	 * Opens the share screen for this work with type 4 and code "SHARE_HOMEWORK"; the UPLOAD_INFO
	 * case calls it once the grading has been accepted.
	 */
	public void go2SharePage(){
		Intent intent = new Intent(this,ShareActivity.class);
		intent.putExtra("task_id", workId);
		intent.putExtra("type", 4);
		intent.putExtra("type_code", "SHARE_HOMEWORK");
		startActivity(intent);
	}
	/**
	 * 播放时定时更新进度条
	 */
	public void timerNowTime(){
		// A fresh Timer is built on each start because a cancelled java.util.Timer cannot be
		// scheduled again. The task first fires after one second and then every second, on the
		// timer's own thread.
		playTimer = new Timer(); 
		playTimeTask = new TimerTask() {
			@Override
			public void run() {
				// Status "3" counts MP3 seconds itself and cancels the task once progress passes
				// times; if times is 0 it cancels on the first tick. While a MediaPlayer exists
				// but is paused, ticks do nothing, so the count pauses with the audio.
				if(status!=null&&status.equals("3")){
					if(mediaPlayer==null||mediaPlayer.isPlaying()){
						// progress counts seconds; the bar runs in milliseconds, as onPlayMp3Voice
						// sets its max to the duration. For example, 30 s gives 30000.
						if(times!=0&&progress<=times){
							progress++;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mSeekBar.setProgress(progress*1000);
									text_nowTime.setText(Const.getTimeText(progress));
								}
							});
						}else{
							cancel();
						}}
				}else{
					// Other statuses leave the display to the handler: for MP3 it reads the player
					// position, and for Speex it shows nowTime, which each tick advances by one
					// second.
					handler.sendEmptyMessage(UPDATE_NOWTIME);
					nowTime++;
				}
			}
		};
		playTimer.schedule(playTimeTask, 1000, 1000);
	}
	/**
	 * One click router for the activity, both popups and the voice comment row; each case checks
	 * the mode fields set in onCreate, because the same buttons mean grading, reminding or viewing
	 * depending on them.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Starting a recording disables the text popup's OK button, if that popup was built, so a
		// text comment cannot be saved during the recording.
		case R.id.start:
			 startRadios();
			if(ok_button!=null)
			ok_button.setClickable(false);
			break;
		// Finishing a recording stores it as the comment in doneRadios before the popup is closed;
		// closing also fires the dismiss listener, which stops the recorder again. The voice
		// comment row then becomes visible.
		case R.id.done:
			doneRadios();
			if(radiosPopupWindows!=null){
				radiosPopupWindows.dismiss();
				radiosPopupWindows = null;
			}
			if(mTimer!=null)
				mTimer.cancel();
			layout_voice.setVisibility(View.VISIBLE);
			break;
		case R.id.button_cancle:
			if(radiosPopupWindows!=null&&radiosPopupWindows.isShowing()){
			radiosPopupWindows.dismiss();
			}
			if(mTimer!=null)
				mTimer.cancel();
			break;
		case R.id.back:
			onBackPressed();
			break;
	case R.id.btn_right:
		// The square flag from the detail reply only decides whether the confirm dialog shows the
		// share checkbox.
		if(typeCode!=null&&typeCode.equals("home_check")){
			boolean is_in_square = (Boolean) ((Map<String, Object>) resultMap.get("data")).get("is_in_square");
			if(is_in_square){
				choiceSendCheckToServer(true);
			}else{
				choiceSendCheckToServer(false);
			}}else{
				Intent intent = new Intent();
				intent.setClass(this,SendWorkActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.play_layout:

			// If something is loaded, the button toggles pause. A Speex pause also cancels the
			// progress timer and resuming builds a new one through timerNowTime; MediaPlayer keeps
			// its own position, so only the player is paused and started.
			if(isPlaying){
				if(isPlayPause){
					if(isMusicSpx){
						splayer.restart();
						timerNowTime();
					}else{
					mediaPlayer.start();}
					isPlayPause=false;
					image_player.setBackgroundResource(R.drawable.pause);
				}else{
					if(isMusicSpx){
					splayer.pause();
					playTimer.cancel();
					}else{
					mediaPlayer.pause();}
					isPlayPause=true;
					image_player.setBackgroundResource(R.drawable.zanting);
				}
			}else{
				// With nothing playing, the student's URL is played only if it names an .spx or
				// .mp3 file; otherwise the toast depends on whether the status is "3".
				String url_path = resultMap == null ? null : (String) ((Map<String, Object>) resultMap.get("data")).get("mp3");
				if(url_path!=null&&!url_path.equals("")&&(url_path.contains(".spx")||url_path.contains(".mp3")))
					playNetVoiceClick(url_path,false);
				else if(status!=null&&status.equals("3"))
					CustomToast.show(context,context.getResources().getString(R.string.video_file_exit_demo));
				else 
					CustomToast.show(context,context.getResources().getString(R.string.homework_not_upload));
			}
			break;
		// Saving a text comment clears any recorded url, so text and voice comments replace each
		// other; doneRadios does the reverse by clearing the text. The star comes from the popup's
		// bar, and the Comment object is created on first use.
		case R.id.button_ok:
			if(check_comment==null){
				check_comment = new Comment();
			}
			if(ratingBar_word!=null)
			check_comment.star=(int)ratingBar_word.getRating();
			if(text_comment!=null)
			check_comment.text=text_comment.getText().toString().trim();
			check_comment.url = null;
			if(commentPopupWindow!=null&&commentPopupWindow.isShowing()){
			commentPopupWindow.dismiss();
			}
			break;
		case R.id.button_cancle_word:
			if(commentPopupWindow!=null&&commentPopupWindow.isShowing())
				commentPopupWindow.dismiss();
			break;
		// Deleting the voice comment only drops its path from the comment; the recorded file is
		// left on disk and the star is kept.
		case R.id.image_delete:
			layout_voice.setVisibility(View.GONE);
			if(check_comment!=null)
			check_comment.url=null;
			break;
		// The comment row's button plays, pauses or resumes the voice comment using commentIsPlay
		// and commentIsPause; a first press goes through PlayCommentVoiceClick.
		case R.id.image_playing:
			try {
				if(commentIsPlay){
					if(commentIsPause){
						image_play.setBackgroundResource(R.drawable.comment_playing);
						commentIsPause = false;
						splayer.restart();
					}else{
						image_play.setBackgroundResource(R.drawable.comment_pause);
						commentIsPause = true;
						splayer.pause();
					}
				}else{		
					PlayCommentVoiceClick();		 
				}		

			} catch (Exception e1) {
				e1.printStackTrace();
			}		
			break;
		// In viewing mode the stored comment is shown: text comes first, and the voice row only
		// when there is no text. A missing "comment" or "vcomment" key makes toString throw, and
		// the catch turns that into the no-comment toast.
		case R.id.layout_comment:
			if(typeCode!=null&&typeCode.equals("home_check")){
				if(status!=null&&status.equals("3")){
					MobclickAgent.onEvent(context,"RemindInspect_case");
					noticeClick();
				}else{
					choiceCommentType(v);
				}
			}else{
				try {
					Map<String, Object> data =  ((Map<String, Object>) resultMap.get("data"));
					String comment = data.get("comment").toString();
					String vComment = data.get("vcomment").toString();
					boolean commentCheck = false,vCommentCheck=false;
					if(comment!=null && !comment.equals(""))
						commentCheck = true;
					if(vComment!=null && !vComment.equals(""))
						vCommentCheck = true;			
					if(commentCheck||vCommentCheck){
						if(commentCheck){
							MobclickAgent.onEvent(context,"WordsComments_case");
							showCommentWordPopwindow(comment);					
						}else{
							MobclickAgent.onEvent(context,"SoundComments_case");	
							layout_voice.setVisibility(View.VISIBLE);
						}
					}else{
						CustomToast.show(context,"暂无评论");	
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.show(context,"暂无评论");
				}						
			}
			break;
		case R.id.layout_modify:
			/**
			 * 批改作业
			 */
			if(typeCode!=null&&typeCode.equals("home_check")){
				// Under status "3" grading is refused with the not-uploaded toast; otherwise
				// modifyHomework toggles grading mode.
				if(status!=null&&status.equals("3")){
					CustomToast.show(context,context.getResources().getString(R.string.homework_not_upload));
				}else{
				MobclickAgent.onEvent(HomeworkCheckDetailsActivity.this,"CorrectHomework_case");
				modifyHomework();}

			}
			break;
		default:
			break;
		}		
	}
	/**
	 * Stops the student's recording and its timers first, since both playbacks share splayer. A
	 * voice comment recorded in this session plays from its local file; otherwise the "vcomment"
	 * URL from the detail reply is taken from the cache or downloaded.
	 */
	public void PlayCommentVoiceClick(){
		nowTime = 0;
		image_player.setBackgroundResource(R.drawable.pause);
		playingStopped();

		if(check_comment!=null&&check_comment.url!=null&&!check_comment.url.equals("")){
			playCommentVoice(check_comment.url);
		}else{
		String vComment = ((Map<String, Object>) resultMap.get("data")).get("vcomment").toString();
		playNetVoiceClick(vComment,true);
		}
	}
	/**
	 * Replaces splayer with a player whose listener drives comment_seek rather than the main bar,
	 * so the homework bar and time labels are left alone. Completion posts END_COMMENT_VOICE to
	 * reset the button and clears commentIsPlay, so the next press starts from the beginning.
	 */
	public void playCommentVoice(String path){
		nowTime = 0;
		image_play.setBackgroundResource(R.drawable.comment_playing);
		nowPlayPath = path;
		splayer = new SpeexPlayer(path);
		splayer.setSpeexPlayerListener(new SpeexPlayer.SpeexPlayerListener() {
			public void playingStoped(String voiceName) {
				
			}

			public void playProcess(int process) {
				comment_seek.setProgress(process);
			}

			public void playComption() {
				handler.sendEmptyMessage(END_COMMENT_VOICE);
				commentIsPlay = false;
			}

			public void getTotalTime(long peroid) {}
		});
		splayer.startPlay(0);
		commentIsPlay=true;
	}
	/**
	 * Stops every player and timer and zeroes the counters; the player objects are kept, and the
	 * next play call builds new ones.
	 */
	public void  playingStopped(){
		isPlaying=false;
		if(splayer!=null)
		splayer.stop();
		if(mediaPlayer!=null)
			mediaPlayer.stop();
		if(playTimer!=null)
			playTimer.cancel();
		if(mTimer!=null)
			mTimer.cancel();
		nowTime = 0;
		time = 0;
	}
	/**
	 * Toggles grading mode. Every page is shown, and its drawing is enabled when turning on and
	 * disabled when turning off, decided from isChecking before it flips. The pager is frozen
	 * while grading so that swipes on a page go to the drawing instead of changing pages; the icon
	 * and label colour follow the mode.
	 */
	public void modifyHomework(){
		if(mImageViews!=null&&mImageViews.size()>0){
			int length = mImageViews.size();
			for(int i=0;i<length;i++){
			mImageViews.get(i).setVisibility(View.VISIBLE);
			if(isChecking){
				mImageViews.get(i).setOptionEnable(false);
			}else{
				mImageViews.get(i).setOptionEnable(true);
			}}
		}
		if(isChecking){
			isChecking = false;
			image_pigai.setBackgroundResource(R.drawable.pigai_normal);
			viewPager.setIsSrollFroze(false);
			text_pigai.setTextColor(context.getResources().getColor(R.color.text_min_gray));
		}else{
			isChecking = true;
			image_pigai.setBackgroundResource(R.drawable.pigai_press);
			text_pigai.setTextColor(context.getResources().getColor(R.color.checking_homework));
			viewPager.setIsSrollFroze(true);
		}

	}
	/**
	 * Asks the server to remind the student about this work; the reply comes back as
	 * HOMEWORK_NOTICE. The toast here appears as soon as the request is queued, before that reply
	 * is known.
	 */
	public void noticeClick() {
		String processURL = TeacherConfig.HOMEWORK_NOTICE;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("task_id", workId);
		ConnectionService.getInstance().serviceConn(context, processURL, params, handler, HOMEWORK_NOTICE);
		CustomToast.show(context, "提醒已发送");
	}
	/**
	 * 播放评论语音和学生作业演示时的声音，本地没有时先下载
	 * @param url_path    语音下载的路径
	 * @param isComment      判断是否是语音评论
	 */
	public void playNetVoiceClick(final String url_path,final boolean isComment){
		// Cached copies live in the download voice folder. An MP3 is stored under the MD5 of its
		// whole URL; any other file keeps the last path segment, so ".../a/b/x.spx" is cached as
		// "x.spx". A cached file plays at once, with playCommentVoice, the Speex player or
		// MediaPlayer chosen from isComment and isMusicSpx.
		File file_path = new File(FileHelper.downloadVoicePath);
		if(!file_path.exists())
			file_path.mkdirs();
		String []paths=url_path.split("/");
		String str_path;
		if(url_path.contains(".mp3"))
			str_path = FileHelper.downloadVoicePath+"/"+MD5.getMD5(url_path)+".mp3";
		else
			str_path =FileHelper.downloadVoicePath+"/"+ paths[paths.length-1];
		final String path = str_path;
		File files = new File(path);
		boolean isExit = false;
		if(files.exists())
			isExit = true;
		if(isExit){
				if(!isMusicSpx&&!isComment){
					onPlayMp3Voice(path);
				}else{
					if(isComment)
						playCommentVoice(path);
					else
						onPlayingSpxVoice(path);}
		}else{
			// Without a network only a warning is shown; otherwise the file is downloaded to the
			// cache path behind an animation dialog.
			if(!XutilsHttpClient.isNetWorkAvaiable(context)){
				CustomToast.show(context,R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
			}else{
				final Dialog dialog = Const.createAnimationDailog(context);
				XutilsHttpClient.getInstance(HomeworkCheckDetailsActivity.this).download(url_path, path,new RequestCallBack<File>(){
					@Override
					public void onStart() {
						dialog.show();}
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Playback starts from the progress callback once current equals total,
						// and the dialog is closed there; onSuccess does nothing.
						if(current==total){
							if(isComment)
								playCommentVoice(path);
							else{
								if(!isMusicSpx)
								onPlayMp3Voice(path);
								else
									onPlayingSpxVoice(path);}
							dialog.dismiss();}}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// A "Not Found" message means the file is absent on the server and gets
						// the same toasts as a missing URL; any other failure gets the network
						// playback error.
						if(msg!=null&&msg.equals("Not Found")){
							if(status!=null&&status.equals("3"))
								CustomToast.show(context,context.getResources().getString(R.string.video_file_exit_demo));
							else 
								CustomToast.show(context,context.getResources().getString(R.string.homework_not_upload));
						}else{
						CustomToast.show(context,context.getResources().getString(R.string.play_error_net));}}								
				});
			}
		}
	
	}
	public void playingStoped(String voiceName) {
		
	}
	/**
	 * End of the student's Speex recording: clears isPlaying, posts SET_PLAY_BACK so the button
	 * resets on the UI thread, and stops the progress timer.
	 */
	public void playComption() {
		isPlaying=false;
		handler.sendEmptyMessage(SET_PLAY_BACK);
		playTimer.cancel();
	}
	/**
	 * Speex progress report, put straight onto the main bar, which runs as a percentage for Speex.
	 */
	public void playProcess(final int process) {
		if(mSeekBar!=null){
		mSeekBar.setProgress(process);
		}
	}
	/**
	 * Speex reports its length in milliseconds; the label shows whole seconds plus one, so 59500
	 * ms gives 59 + 1 = 60. Only a changed value is stored in time and posted as UPDATE_TOTALTIME.
	 */
	public void getTotalTime(long peroid) {
		if(mSeekBar!=null&&mSeekBar.getProgress()<2){//只在播放开始时更新总时长
			int totalTime = (int)peroid/1000+1;
			if(totalTime!=time){
				time = totalTime;
				handler.sendEmptyMessage(UPDATE_TOTALTIME);
			}}
	}
	/**
	 * Starts the student's Speex recording from 0 with this activity as listener, keeps the path
	 * so a seek can rebuild the player, and starts the one-second timer.
	 */
	public void onPlayingSpxVoice(String path) {
		nowTime = 0;
		image_player.setBackgroundResource(R.drawable.pause);
			nowPlayPath = path;
			splayer = new SpeexPlayer(path);
			splayer.setSpeexPlayerListener(this);
			splayer.startPlay(0);
			isPlaying = true;
			timerNowTime();
	}
	/**
	 * Builds a new MediaPlayer and prepares it synchronously before starting. The bar's max is the
	 * duration in milliseconds while times keeps whole seconds, so a 125400 ms track gives max
	 * 125400, times 125 and a 125 s total label. Any running progress timer is cancelled before
	 * timerNowTime starts a new one.
	 */
	public void onPlayMp3Voice(String  path) {
		try {
			nowTime = 0;
			isPlaying = true;
			if(playTimer!=null){
				playTimer.cancel();
				playTimer=null;
			}
			playTimer = new Timer();
			mediaPlayer = new MediaPlayer();
			if(path.contains(".wav")){
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
			}else{
			mediaPlayer.setDataSource(path);
			}
			mediaPlayer.prepare();
			mediaPlayer.start(); //开始播放
			times = mediaPlayer.getDuration()/1000;
			mSeekBar.setMax(mediaPlayer.getDuration());
			progress = 0;
			mediaPlayer.setOnCompletionListener(this); //播放结束的监听
			mSeekBar.setProgress(0);
			String timeText = Const.getTimeText(times);
			text_totalTime.setText(timeText);
			timerNowTime();
			image_player.setBackgroundResource(R.drawable.pause);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Resets the button image and stops the clock that counts the current time.
	 */
	public void onCompletion(MediaPlayer mp) {
		isPlaying=false;
		handler.sendEmptyMessage(SET_PLAY_BACK);
		if(playTimer!=null)
			playTimer.cancel();
	} 
	/**
	 * Back first closes any open rating or recording popup and stays on the screen; only when
	 * neither was open are the pages' voice players stopped and the activity finished. Main
	 * playback and its timer are stopped in both cases.
	 */
	public void onBackPressed() {
		boolean check = true;
		//收起打星界面
		if(commentPopupWindow!=null&&commentPopupWindow.isShowing()){
			commentPopupWindow.dismiss();
			check = false;
		}
		//收起录音界面
		if(radiosPopupWindows!=null&&radiosPopupWindows.isShowing()){
			radiosPopupWindows.dismiss();
			check = false;
		}
		//停止播放
		if(splayer!=null){
			splayer.stop();

		}
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		if(playTimer!=null){
			playTimer.cancel();
		}
		if(check){
			//关闭播放语音
			if(mImageViews!=null&&mImageViews.size()>0){
				int length = mImageViews.size();
				for(int i=0;i<length;i++){
					if(mImageViews.get(i).splayer!=null){
						mImageViews.get(i).splayer.stop();
					}}}
			super.onBackPressed();}
	}
	/**
	 * 文字批注的弹窗
	 */
	private void showCommentWordPopwindow(String comment) {
		// Builds a new text comment popup each time, dismissing the old one. Star labels come from
		// a string array indexed by stars minus one, so 3 stars show entry 2 and the default of 5
		// shows entry 4. A saved comment with a star overrides the passed text and puts the cursor
		// at its end; OK and cancel go back to onClick.
		commentView = View.inflate(this, R.layout.comment_popwindow, null);
		commentView.setFocusable(true);
		if(commentPopupWindow!=null){
			commentPopupWindow.dismiss();
			commentPopupWindow = null;
		}
			commentPopupWindow = new PopupWindow(commentView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			commentPopupWindow.setAnimationStyle(R.style.popupAnimation);						
		commentPopupWindow.showAsDropDown(commentView);
		// Returning false lets the back key go on to other handlers after the popup has been
		// closed.
		commentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(commentPopupWindow!=null){
						if(commentPopupWindow.isShowing())
							commentPopupWindow.dismiss();
					}}
				return false;
			}
		});
			ok_button = commentView.findViewById(R.id.button_ok);
			cancle_word_button = commentView.findViewById(R.id.button_cancle_word);
			ratingBar_word = commentView.findViewById(R.id.ratingbar_word);
			text_word = commentView.findViewById(R.id.text_word);
			text_comment = commentView.findViewById(R.id.content);
			   if(comment!=null)
				   text_comment.setText(comment);
			   ok_button.setOnClickListener(this);
			   cancle_word_button.setOnClickListener(this);
		final String [] ratings = context.getResources().getStringArray(R.array.star_comment);
		if(check_comment!=null&&check_comment.star!=0){
		ratingBar_word.setRating(check_comment.star);
		text_word.setText(ratings[check_comment.star-1]);
		text_comment.setText(check_comment.text);
			if(check_comment.text!=null&&check_comment.text.length()>0){
				text_comment.setSelection(check_comment.text.length());
				}
		}else{
			text_word.setText(ratings[4]);
			ratingBar_word.setRating(5);
		}
		ratingBar_word.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			    ratingBar_word.setRating(rating);
			       text_word.setText(ratings[(int)rating-1]);
			}
		});		
				
			}
	/**
	 * 语音评论弹窗
	 * @param v
	 */
	public void showCommentRadiosPopwindows(View v) {
		// Shows a recording popup sized to the whole screen, with the same star labels as the text
		// popup and a clock reset to 00:00. Start, done and cancel go to onClick.
		View view = View.inflate(this, R.layout.alert_radios,null);
		int height = (int)(Utilty.getHeightInPx(context));
		int width = (int)Utilty.getWidthInPx(context);
		start_button = view.findViewById(R.id.start);
		done_button = view.findViewById(R.id.done);
	    cancle_button = view.findViewById(R.id.button_cancle);
	    text_time = view.findViewById(R.id.text_time);
		view_gif = view.findViewById(R.id.volume);
		ratingBar_radios = view.findViewById(R.id.ratingbar_radios);
		text_radios = view.findViewById(R.id.text_radios);
		final String [] ratings = context.getResources().getStringArray(R.array.star_comment);
		if(check_comment!=null&&check_comment.star!=0){
			ratingBar_radios.setRating(check_comment.star);
			text_radios.setText(ratings[check_comment.star-1]);
		}else{
			text_radios.setText(ratings[4]);
			ratingBar_radios.setRating(5);
		}
		ratingBar_radios.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				ratingBar_radios.setRating(rating);
			       text_radios.setText(ratings[(int)rating-1]);
			}
		});		
		start_button.setOnClickListener(this);
		done_button.setOnClickListener(this);
		cancle_button.setOnClickListener(this);
		text_time.setText("00:00");
		view_gif.setGifImage(R.drawable.record);
		radiosPopupWindows = new PopupWindow(view,width,height, true);
		radiosPopupWindows.setFocusable(true);
		// Closing the window by cancel or back also stops a recording still running.
		radiosPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if(recorderInstance!=null)
					recorderInstance.setRecording(false);
				if(mTimer!=null)
					mTimer.cancel();
			}
		});
		radiosPopupWindows.showAsDropDown(view);	
	}
	/**
	 * 开始录音
	 */
	public void startRadios(){
		// Starts the recording clock at once and then every second through CHANGE_TIMER, stops any
		// Speex playback, and records to a new random-named .spx file in the voice folder. The
		// recorder runs on its own thread and keeps going until setRecording(false) comes from
		// doneRadios or the popup's dismiss listener.
		time = 0;
		mTimer = new Timer();
		mTimeTask = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(CHANGE_TIMER);
			}
		};
		mTimer.schedule(mTimeTask, 0, 1000);
		if(splayer!=null)
			splayer.stop();
		fileName = UUID.randomUUID().toString();
		filePath = FileHelper.getVoiceFilePath() + fileName +".spx";
		recorderInstance = new SpeexRecorder(filePath);
		Thread th = new Thread(recorderInstance);
		th.start();
		recorderInstance.setRecording(true);}
	
	/**
	 * 结束录音
	 */
	public void doneRadios(){
		// Stops the clock and the recorder and makes the new file the comment, with time as its
		// length in seconds and the popup's star. The text is cleared, so a voice comment replaces
		// any text comment.
		handler.sendEmptyMessage(TIME_CANCLE);
		if(recorderInstance!=null)
			recorderInstance.setRecording(false);
		if(check_comment==null){
			check_comment = new Comment();
		}
		check_comment.url = filePath;
		check_comment.time = time;
		check_comment.text= null;
		if(ratingBar_radios!=null)
			check_comment.star=(int)ratingBar_radios.getRating();
	}
	/**
	 * Offers a text or voice comment in a sheet that cannot be cancelled; the text choice opens
	 * the popup with no passed text, though a saved comment still fills it.
	 */
	public void choiceCommentType(final View v){
		  new ActionSheetDialog(context).builder().
		  setCancelable(false).setCanceledOnTouchOutside(false). 
		  addSheetItem(context.getResources().getString(R.string.check_word),
				  ActionSheetDialog.SheetItemColor.Blue,new ActionSheetDialog.OnSheetItemClickListener() {
		  @Override public void onClick(int which) {
			  showCommentWordPopwindow(null);
			  } }).addSheetItem(context.getResources().getString(R.string.check_radios),
					  ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			  @Override public void onClick(int which) {
				  showCommentRadiosPopwindows(v);
				  } }).show(); 
	}

	protected void onResume() {
		super.onResume();
	}
    protected  void onPause(){
    	super.onPause();
    }
	/**
	 * Releases what the screen holds: image cache, timers, pending UPDATE_NOWTIME messages,
	 * players and page drawings. resultMap is static and would outlive the screen, so it is set to
	 * null here.
	 */
	protected void onDestroy() {
		if(bitmapUtils!=null){
			bitmapUtils.clearMemoryCache();
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(playTimer!=null)
			playTimer.cancel();
		handler.removeMessages(UPDATE_NOWTIME);
		if(splayer!=null)
			splayer.stop();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(mImageViews!=null){
	        for(DrawView dv:mImageViews){
		           if(dv!=null){
		        	 if(dv.splayer!=null)
		        		 dv.splayer.stop();
		        	 dv.clear();
		           }}}
		resultMap=null;
		super.onDestroy();
	}

	/**
	 * 获取批改的作业详情
	 */
	@SuppressWarnings("unchecked")
	private void getWorkDetails() {
		// Sends a GET with uid, status and id as query parameters. Without a network only a
		// warning appears and nothing loads, so resultMap stays as it was.
		String url = TeacherConfig.WORK_DETAIL_URL;
		url += "?";
		url += "uid=" + MainActivity.uid + "&";
		url += "status=" + status+"&";
		url += "id=" + workId;
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(HomeworkCheckDetailsActivity.this,R.drawable.toast_worning,  getResources().getString(R.string.please_check_network));
		}else{
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						public void onStart() {
							if(context==null)
								return;
						}
						public void onSuccess(ResponseInfo<String> responseInfo) { 
							if(context==null)
								return;
							dialog.dismiss();
							// The reply is parsed into a map before its error field is checked,
							// and "data" is read straight away to learn the audio format.
							resultMap = JsonUtil.jsonToMap(responseInfo.result);
							System.out.println(responseInfo.result);
							String music_path = (String) ((Map<String, Object>) resultMap.get("data")).get("mp3"); 
							if(music_path!=null&&music_path.contains(".spx"))
								isMusicSpx = true;
							// Only viewing mode ("home_see") parses the earlier grading, which
							// later restores the teacher's marks on each page.
							if(typeCode!=null&&typeCode.equals("home_see")){
								try {
								correctInfo = parseJson.getCorrectInfoFromJson(new JSONObject(responseInfo.result));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (resultMap != null) {
								String error;
								// The error field may arrive as a string or as a number; JSON
								// numbers come back as Double, so 1.0 becomes "1". Only "1" counts
								// as success.
								if(resultMap.get("error") instanceof String){
									error = (String) resultMap.get("error");
								}else{
									error = String.valueOf((int) (((Double) resultMap.get("error")).doubleValue()));
								}							
								if (error.equals("1")) {
									List<Map<String, Object>> dataList;
									try {
										 // photo_arr_origin lists the photos; a value of another
										 // type stops the load here with a log entry.
										 dataList = (List<Map<String, Object>>) ((Map<String, Object>) resultMap.get("data")).get("photo_arr_origin");
									  }catch(ClassCastException e){
										  MyLog.e(TAG, "ClassCastException...");
										  return;
									  }
						
									text_title.setText((String)((Map<String, Object>) resultMap.get("data")).get("course_name"));
									comment = (String)((Map<String, Object>) resultMap.get("data")).get("comment");
									MyLog.v(TAG,"comment = "+comment);
									imageViews = new ArrayList<ImageView>();
									mImageViews = new ArrayList<DrawView>();
									// One DrawView per photo; the pager adapter shows them with
									// the photos, and they later hold the marks that are uploaded
									// and snapshotted.
									for(int i=0;i<dataList.size();i++){
										DrawView drawView = new DrawView(context);
										drawView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
										mImageViews.add(drawView);
									}
									group = findViewById(R.id.tag_viewGroup);
									group.removeAllViews();
									viewPager = findViewById(R.id.guidePages);
									viewPager.removeAllViews();
									// One 15 dp dot per page, the first highlighted;
									// onPageSelected moves the highlight.
									for(int i=0;i<(dataList==null?0:dataList.size());i++){
										ImageView imageView = new ImageView(HomeworkCheckDetailsActivity.this);
										imageView.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(15),DipUtil.getIntDip(15)));
										imageViews.add(imageView);
										if(i==0){
											imageViews.get(i).setBackgroundResource(R.drawable.banner_page_highlight);
										}else{
											imageViews.get(i).setBackgroundResource(R.drawable.banner_page_normal);
										}
										group.addView(imageViews.get(i));
									}
									//绘批注
									pageAdapter = new WorkPageAdapter(HomeworkCheckDetailsActivity.this,mImageViews,dataList,null,viewPager.getWidth(),viewPager.getHeight(),optionEnable);
									viewPager.setAdapter(pageAdapter);
									viewPager.setOnPageChangeListener(HomeworkCheckDetailsActivity.this);
									CheckErrorReaponse response  = null;
									if(correctInfo!=null){
										response = getPageCheckListFromCorrectInfo(correctInfo,dataList.size());
										if(response!=null)
											pageList = response.pageList;
									}
									
									// Saved marks are scaled from the size stored with them to
									// this screen: height by pager height over saved height, width
									// by screen width over saved width. A saved height of 800 on a
									// 1200 px pager gives 1.5. Without saved sizes both factors
									// stay 1.
									float heightMup=1.0f;
									float widthMup=1.0f;
									if(response!=null){
										if(response.height!=null&&!response.height.equals(""))
											heightMup = getCenterHeight(Float.parseFloat(response.height));
										if(response.width!=null&&!response.width.equals(""))
											widthMup = getCenterWidth(Float.parseFloat(response.width));
                                        
										
										}
									// Each page gets the saved marks whose position equals its
									// index, or null when it has none.
									for(int i=0;i<mImageViews.size();i++){
										List<ErrorCheckElement> elementList = getErrorData(i);
										mImageViews.get(i).setPigai_elementList(elementList,heightMup,widthMup);
									}		
									// The pager starts frozen; modifyHomework sets the freeze on
									// entering grading mode and lifts it on leaving.
									viewPager.setIsSrollFroze(true);
									
									
								}else {
									// A failed reply with errno "user_not_login" sends the user to
									// log in again; other errors show nothing.
									if(((String)resultMap.get("errno")).equals("user_not_login"))
										MainActivity.reLoginAction(HomeworkCheckDetailsActivity.this);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if(context==null)
								return;
							dialog.dismiss();
						}
					});	}
		}
	/**
	 * Linear search of pageList for the first entry whose position equals the page index; returns
	 * null when the list is absent, empty or has no match.
	 */
	public List<ErrorCheckElement> getErrorData(int position) {
		List<ErrorCheckElement> errorData = null;
		if(pageList!=null&&pageList.size()>0){
			int length = pageList.size();
			for(int i=0;i<length;i++){
				if(pageList.get(i).position == position){
					errorData = pageList.get(i).errorList;
					break;
				}
			}}
		return errorData;
			}
	
	/**
	 * 解析服务器数据
	 * @param correctInfo
	 * @param pageSize
	 * @return
	 */
	public CheckErrorReaponse getPageCheckListFromCorrectInfo(CorrectInfo correctInfo,int pageSize) {
		// correct_result holds Base64 of a JSON object, which parseJson splits into pages for
		// pageSize photos along with the saved width and height. Bad Base64, bad JSON or a null
		// field give null, which getWorkDetails treats as no saved marks.
		CheckErrorReaponse response = null;
		try {
			String correctErrorInfo = correctInfo.correct_result;
			if(correctErrorInfo!=null&&!correctErrorInfo.equals("")){
				String info = new String(Base64.decode(correctErrorInfo.getBytes(),Base64.DEFAULT)); 
				JSONObject jsonObject = new JSONObject(info);
				if(jsonObject!=null){
					response = parseJson.getPageCheckFromJson(jsonObject, pageSize);
				}}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Uploads run one at a time: this finds the first entry not yet uploaded and starts it, and
	 * the upload callback calls this again on success. When none remain, the grading is posted
	 * with the share flag. A failed upload ends the chain with a toast, and entries already
	 * uploaded stay flagged for the next send.
	 */
	public void UploadFiles() {
		int length = fileUploadList.size();
		boolean check = false;
		for(int i=0;i<length;i++){
			if(!fileUploadList.get(i).isUploadSuccess){
				       check=true;
					  FileUploadModel fileUpload = fileUploadList.get(i); 
					  uploadFileToServer(fileUpload,i);
					  break;
			}
		}
		if(!check){
			if(isShare_checked)
			sendCheckComment(1);
			else
			sendCheckComment(0);	
		}
	}
	/**
	 * Puts the local file under its remote key with the token the server issued; only HTTP status
	 * 200 marks the entry at position as done and continues the chain.
	 */
	public void uploadFileToServer(FileUploadModel fileUpload,final int position) {
		File data = new File(fileUpload.file_sd_path);
		String key = fileUpload.file_url_path;
		String token = fileUpload.token;
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key,com.qiniu.android.http.ResponseInfo resInfo, JSONObject jsonObject) {
				String code = String.valueOf(resInfo.statusCode);
				if(code!=null&&code.equals("200")){
					fileUploadList.get(position).isUploadSuccess=true;
					UploadFiles();
				}else{
					baseHandler.sendEmptyMessage(HIDE_PROGRESS);
					CustomToast.show(context,context.getResources().getString(R.string.done_check_fail));
				}
			}
		}, null); 
	}
	/**
	 * @param is_to_square  ： 0/1（0表示不是作业分享；1表示是作业分享）
	 */

	public void sendCheckComment(int is_to_square){
		// Posts the grading: Base64 of the mark JSON, the mark count, the comment's text and star
		// or empty strings, the voice comment's file name when index 0 is a voice comment, the
		// share flag and a PNG of every page. The reply arrives as UPLOAD_INFO. getCorrectData
		// swaps each mark's local audio path for its uploaded path before the JSON is built.
		String processURL;
		boolean hasComment = false;
		if(fileUploadList!=null&&fileUploadList.size()>0){
		FileUploadModel fileUpload = fileUploadList.get(0);
		if(fileUpload.type==1){
			hasComment = true;
			}
		}
		processURL = TeacherConfig.TASK_SEND_TEACHER_TO_STUDENT_CORRECTING;
		String correct_result = getCorrectData();
			//Base64编码
			String correct_result_mi = new String(Base64.encode(correct_result.getBytes(),Base64.DEFAULT)); 
		String work_id = (String) ((Map<String, Object>) resultMap.get("data")).get("id");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("work_id", work_id);
		params.put("error_num",String.valueOf(getErrorNum()));
		params.put("correct_result", correct_result_mi);
		if(check_comment!=null){
			params.put("comment", check_comment.text);
			params.put("star",String.valueOf(check_comment.star));
		}else{
			params.put("comment", "");
			params.put("star","");
		}
		if(hasComment)
			params.put("vcomment_file_name",fileUploadList.get(0).fileName);
		else
			params.put("vcomment_file_name","");
		params.put("is_to_square", String.valueOf(is_to_square));
		//获取修改后的图片转成对应的file
		correct_Files = getFilesFromPage();		      		 
		ConnectionService.getInstance().serviceConnWithFileArray(context,processURL, params, handler, "photo",correct_Files, UPLOAD_INFO);
	}

	/**
	 * Builds the mark JSON. When any uploaded entry is a mark recording, each mark's local audio
	 * path is replaced by the remote path of the matching entry, changing the DrawView data
	 * itself. The result maps "width" and "height" to the pager size and "page0", "page1" and so
	 * on to each page's marks as written by getJsonCheck.
	 */
	public String getCorrectData(){
		boolean uploadCheck = false;
		if(fileUploadList!=null&&fileUploadList.size()>0){
		// A single type 1 entry means only the voice comment was uploaded, so no mark paths need
		// rewriting.
		if(fileUploadList.size()==1&&fileUploadList.get(0).type==1){
			uploadCheck=false;
		}else{
			uploadCheck=true;
		}}
		if(uploadCheck&&mImageViews!=null&&mImageViews.size()>0){
			int length = mImageViews.size();
			for(int i=0;i<length;i++){
				DrawView drawView = mImageViews.get(i);
				if(drawView.checkDatas!=null&&drawView.checkDatas.size()>0){
					Set<Integer> mapSet = drawView.checkDatas.keySet();
					Iterator<Integer> itor = mapSet.iterator();  
					while(itor.hasNext()){
						int key = itor.next();
						String path = drawView.checkDatas.get(key).getFilePath();
						int file_length = fileUploadList.size();
						for(int k=0;k<file_length;k++){
							String sd_path = fileUploadList.get(k).file_sd_path;
							if(sd_path.equals(path)){
								mImageViews.get(i).checkDatas.get(key).setFilePath(fileUploadList.get(k).file_url_path);
							}
						}
					}
				}
			}
		}
		Map<String, Object> errors=new HashMap<String, Object>();
		errors.put("width", viewPager.getWidth());
		errors.put("height", viewPager.getHeight());
		int size = mImageViews.size();
		for(int i=0;i<size;i++){
			mImageViews.get(i).getJsonCheck(errors,"page"+i);
		}
		return JsonUtil.objectToJson(errors);
	}

	/**
	 * Total marks over all pages, for example 2 on page 0 and 3 on page 2 give 5; sent as
	 * error_num.
	 */
	public int getErrorNum() {
		int num = 0;
		if(mImageViews!=null&&mImageViews.size()>0){
			int length = mImageViews.size();
			for(int i=0;i<length;i++){
				if(mImageViews.get(i).checkDatas!=null&&mImageViews.get(i).checkDatas.size()>0){
					num = num+mImageViews.get(i).checkDatas.size();
				}
			}		
		}		
		return num;
	}
	/**
	 * Asks the server for count remote file names: type 1 for the voice comment, any other type
	 * for mark recordings. The reply returns through GET_QINGNIU_PATH.
	 */
	public void getQingniuFile(int type,int count) {
		String processUrl = TeacherConfig.GET_QINGNIU_FILEPATH;
		HashMap<String, String> params = new HashMap<String, String>();
		if(type==1){
		params.put("type", "task_teacher_comment_audio");
		}else{
		params.put("type", "task_correct_audio");	
		}
		params.put("count",String.valueOf(count));
		ConnectionService.getInstance().serviceConn(context, processUrl, params, handler, GET_QINGNIU_PATH);
	}
	
	/**
	 * 选择发送批改给服务器
	 * @param is_to_square  是否显示分享到广场的选项
	 */
	public void choiceSendCheckToServer(boolean is_to_square){
		 // The confirm dialog appears only until the first confirmation. Its negative button
		 // carries the OK label and sends; the positive one carries the cancel label and does
		 // nothing more here. The share checkbox is wired only when is_to_square is true and
		 // hidden otherwise.
		 if(isFirstSend){
		       alertDialog = new AlertDialog(context);
				alertDialog.builder();
				alertDialog.setCancelable(false);
				alertDialog.setMsg("是否发送?");
				alertDialog.setNegativeButton(context.getResources().getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isFirstSend = false;
						sendChekWordToServer();
					}
				});
				alertDialog.setPositiveButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			 if(is_to_square){	
					alertDialog.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							isShare_checked = isChecked;
						}
					});
				}else{
					alertDialog.layout_check.setVisibility(View.GONE);
					alertDialog.checkBox.setVisibility(View.GONE);
				}
				alertDialog.show();
		}else{
			sendChekWordToServer();
		}
	}
	/**
	 * Entry point of the send chain, behind a progress dialog. It refreshes the upload list; with
	 * files to send it fetches missing remote names or uploads at once, and with none it posts the
	 * grading directly.
	 */
	public void sendChekWordToServer(){
		pd.setMessage("正在上传中");
		baseHandler.sendEmptyMessage(SHOW_PROGRESS);
		getRadoisPathList();
		if(fileUploadList!=null&&fileUploadList.size()>0){
			boolean isGetPath = isGetAllPath();
			if(!isGetPath){
				getAllfileFromQingniu();
			}else{
				UploadFiles();
			}
		}else{
			if(isShare_checked)
				sendCheckComment(1);
				else
				sendCheckComment(0);			
		}
	}

	/**
	 * 从七牛云获取所有文件的存储路径
	 */
	public void getAllfileFromQingniu(){ 
		// Also called after the voice comment's name arrives, so a second request can cover the
		// marks; once every entry has a path the uploads start.
		boolean check = isGetAllPath();
		if(!check){
			getFilePathFromQingniu(); 	
		}else{
			//从服务器获取到所有地址后，开始上传文件
			UploadFiles();
		}
	}
	/**
	 * True only if each entry has a non-empty remote path; an empty list gives true, and a null
	 * list throws inside the try and also returns true.
	 */
	public boolean isGetAllPath(){
		boolean result = true;
		try {
			int length = fileUploadList.size();
			for(int i=0;i<length;i++){
				String path = fileUploadList.get(i).file_url_path;
				if(path==null||path.equals(""))
					result=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Decides the next name request. With a voice comment at index 0 that has no path, it asks for
	 * one comment name; once that is set, it asks for the rest, so a comment plus 3 mark files
	 * gives first (1, 1) and then (2, 3). Without a comment it asks for one name per entry.
	 */
	public void getFilePathFromQingniu(){
		boolean hasComment = false;
		FileUploadModel fileUpload = fileUploadList.get(0);
		if(fileUpload.type==1)
			hasComment = true;
		if(hasComment){
			if(fileUpload.file_url_path!=null&&!fileUpload.file_url_path.equals("")){
				getQingniuFile(2,fileUploadList.size()-1);
			}else{
			getQingniuFile(1,1);
			}
		}else{
			getQingniuFile(2,fileUploadList.size());
		}
	}
	/**
	 * 从后台获取路径之后设置到待上传的文件中
	 */
	public void setQingniuPath(GetPathRequest request){
		// Each name becomes the remote path request.path + name + ".spx" and the stored file name
		// name + ".spx", with the request's token. A comment reply fills index 0; a marks reply
		// fills from index 1 when a comment leads the list and from 0 otherwise, so the list needs
		// at least as many entries as names.
		boolean hasComment = false;
		FileUploadModel fileUpload = fileUploadList.get(0);
		if(fileUpload.type==1)
			hasComment = true;
		String headeer_path = request.path;
		if(request.type.equals("task_teacher_comment_audio")){
			String path_name = request.file_name_list[0];
			String path = headeer_path+path_name+".spx";
			fileUploadList.get(0).file_url_path = path;
			fileUploadList.get(0).token = request.token;
			fileUploadList.get(0).fileName=path_name+".spx";
		}else{
			int length = request.file_name_list.length;
			if(hasComment){
				for(int i=0;i<length;i++){
					String path_name = request.file_name_list[i];
					String path = headeer_path+path_name+".spx";
					fileUploadList.get(i+1).file_url_path =path;
					fileUploadList.get(i+1).token = request.token;
					fileUploadList.get(i+1).fileName= path_name+".spx";
				}
			}else{
				for(int i=0;i<length;i++){
					String path_name = request.file_name_list[i];
					String path = headeer_path+path_name+".spx";
					fileUploadList.get(i).file_url_path =path;
					fileUploadList.get(i).token = request.token;
					fileUploadList.get(i).fileName= path_name+".spx";
				}}
		}

	}
	
	/**
	 * 获取当前评论中所有的声音文件路径
	 */
	
	public void getRadoisPathList() {
		// Adds audio files not yet in the upload list: the voice comment's local file as type 1,
		// then each mark's recording as type 2 with its page index and mark key. Matching by path
		// keeps repeated sends from adding the same file twice, and marks without an audio path
		// add nothing.
		if(fileUploadList==null)
			fileUploadList = new ArrayList<FileUploadModel>();
		 if(check_comment!=null&&check_comment.url!=null&&!check_comment.url.equals("")){//有语音批注
			int length = fileUploadList.size();
			boolean check = false;
			for(int i=0;i<length;i++){
				if(check_comment.url.equals(fileUploadList.get(i).file_sd_path)){
					check=true;
				}
			}
			if(!check){
			FileUploadModel fileUpload = new FileUploadModel();
			fileUpload.file_sd_path = check_comment.url;
			fileUpload.type= 1;
			fileUploadList.add(fileUpload);
		 }}
		 if(mImageViews!=null&&mImageViews.size()>0){
				int length = mImageViews.size();
				for(int i=0;i<length;i++){
				DrawView drawView = mImageViews.get(i);
				if(drawView.checkDatas!=null&&drawView.checkDatas.size()>0){
					Set<Integer> mapSet = drawView.checkDatas.keySet();
					Iterator<Integer> itor = mapSet.iterator();  
					while(itor.hasNext()){
						int key = itor.next();
						boolean check = false;
						String path = drawView.checkDatas.get(key).getFilePath();
						if(path!=null&&!path.equals("")){
						int num = fileUploadList.size();
						for(int k=0;k<num;k++){
							// A mark sent before holds the remote path its file was uploaded to.
							if(path.equals(fileUploadList.get(k).file_sd_path)||path.equals(fileUploadList.get(k).file_url_path)){
								check=true;
							}
						}
						if(!check){
						FileUploadModel fileUpload = new FileUploadModel();
						fileUpload.file_sd_path=path;
						fileUpload.type=2;
						fileUpload.pages =String.valueOf(i);
						fileUpload.pigai_id= key;
						fileUploadList.add(fileUpload);
						}}
					}
				}
			}
		}
	}

	/**
	 * Tracks whether the user is dragging the pager; any other scroll state clears the flag.
	 */
	public void onPageScrollStateChanged(int state) {
		if(ViewPager.SCROLL_STATE_DRAGGING == state){
			isMoving = true;                
        } else{
        	isMoving = false;
        }		
	}
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * Hides the back arrow on the first page and the forward arrow on the last, and moves the dot
	 * highlight to the selected page.
	 */
	public void onPageSelected(int position) {
		if(position==0){
			iv_pre.setVisibility(View.INVISIBLE);
		}else{
			iv_pre.setVisibility(View.VISIBLE);
		}
		if(position==mImageViews.size()-1){
			iv_next.setVisibility(View.INVISIBLE);	
		}else{
			iv_next.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<imageViews.size();i++){
			imageViews.get(position).setBackgroundResource(R.drawable.banner_page_highlight);
			if(position!=i){
				imageViews.get(i).setBackgroundResource(R.drawable.banner_page_normal);
			}}

	}
	/**
	 * 获取页面上的所有图片，转换成file。
	 * @return
	 */
	public List<File> getFilesFromPage(){
		// Snapshots each view the adapter keeps in its viewGroup map into "bit<key>.png" in the
		// upload folder, so a later send overwrites the same files. Returns null when the adapter
		// holds no views.
		File file = new File(FileHelper.uploadBitmapPath);
		if(!file.exists()){
			file.mkdirs();
		}
		List<File> files = null;
		 HashMap<Integer,View> views = pageAdapter.viewGroup;
		 if(views!=null&&views.size()>0){
			 files = new ArrayList<File>(); 
		     Set<Integer> mapSet = views.keySet(); 
		     Iterator<Integer> itor = mapSet.iterator();  
		     while(itor.hasNext()){
		       int key = itor.next();	
		       Bitmap bitmap = getBmpFromView(views.get(key));
		       String bitName = "bit"+String.valueOf(key);
		       files.add(saveMyBitmap(bitName,bitmap));
		}
		}
		return files;
	
	}
	/**
	 * 将图片保存在SD卡中
	 * @param bitName
	 * @param mBitmap
	 */
	public File saveMyBitmap(String bitName,Bitmap mBitmap)  { 
		// Writes the bitmap as PNG, where the quality value is ignored because PNG is lossless,
		// and returns the file whether or not the write succeeded; the stream is closed in every
		// case.
		File f = new File(FileHelper.uploadBitmapPath+"/"+bitName+".png"); 
			FileOutputStream fOut = null;
			      try {
			                           f.createNewFile();  
			                           fOut = new FileOutputStream(f);  
			                           mBitmap.compress(Bitmap.CompressFormat.PNG,100, fOut); 
			                           fOut.flush();  
			                   } catch (IOException e) {  
			                           e.printStackTrace();
			                   } finally {
			                           if(fOut!=null){
			                                   try {  
			                                           fOut.close();  
			                                   } catch (IOException e) {  
			                                           e.printStackTrace();  
			                                   }
			                           }
			                   }
			            return f;
	}  

	/**
	 * Builds the view's drawing cache on demand and returns it, so the bitmap reflects what the
	 * view currently draws.
	 */
	public Bitmap getBmpFromView(View view){
		view.setDrawingCacheEnabled(true);    
		view.buildDrawingCache();    
		return view.getDrawingCache();
	}
    private float getCenterHeight(float pageHeight){
		float height =  viewPager.getHeight();
		return height/pageHeight;	
    }
    private float getCenterWidth(float pageWidth){
		float width =  Utilty.getWidthInPx(context);
		return width/pageWidth;	
		}
    /**
     * The arrow buttons step the pager by one; ViewPager clamps the index to its page range, so
     * stepping past an end changes nothing.
     */
    public void doviewpagernext(View view) {
    	viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
    public void doviewpagerpro(View view) {
    	viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
	/**
	 * Main-thread handler that turns timer, player and network callbacks into view updates and
	 * drives the send chain.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Shows time as mm:ss and then counts one second on, so 75 shows "01:15" and becomes
			// 76.
			case CHANGE_TIMER:
				int min = time/60;
				int se = time%60;
				String mi;
				String s;
				if(min>9){
					mi = String.valueOf(min);
				}else{
					mi = "0"+String.valueOf(min);
				}
				if(se>9){
					s = String.valueOf(se);
				}else{
					s = "0"+String.valueOf(se);
				}
				String timeStr = mi+":"+s;
				text_time.setText(timeStr);
				time++;
			break;
			case END_COMMENT_VOICE:
				image_play.setBackgroundResource(R.drawable.comment_pause);

				break;
			case SET_PLAY_BACK:
				image_player.setBackgroundResource(R.drawable.zanting);
				break;
			case UPDATE_TOTALTIME:
				String text = Const.getTimeText(time);
				text_totalTime.setText(text);
				break;
			// For MP3 the bar takes the player's position in milliseconds; for Speex only the
			// label changes, since the bar follows playProcess.
			case UPDATE_NOWTIME:
				if(!isMusicSpx)
				mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
				text_nowTime.setText(Const.getTimeText(nowTime));
				break;
			case TIME_CANCLE:
				if(mTimer!=null)
					mTimer.cancel();
				break;
			// Reply to a name request: a voice comment reply fills index 0 and goes back to fetch
			// the marks' names, while a marks reply fills them and starts the uploads. A failed or
			// unparsable reply ends the send with a toast and hides the progress dialog.
			case GET_QINGNIU_PATH:
				try {
					JSONObject jsonObject = (JSONObject)msg.obj;
					boolean result = parseJson.isCommonJson(jsonObject);
					if(result){
					GetPathRequest pathRequest = parseJson.getPathRequestFromJson(jsonObject);
					if(pathRequest.type!=null&&pathRequest.type.equals("task_teacher_comment_audio")){
						setQingniuPath(pathRequest);
						getAllfileFromQingniu();
					}else{
						setQingniuPath(pathRequest);
						UploadFiles();
					}
					}else{
						CustomToast.show(context,context.getResources().getString(R.string.done_check_fail));
						baseHandler.sendEmptyMessage(HIDE_PROGRESS);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					CustomToast.show(context,context.getResources().getString(R.string.done_check_fail));
					baseHandler.sendEmptyMessage(HIDE_PROGRESS);
				}
				break;
			// On success, this opens the share page, broadcasts "com.homework.update" so homework
			// lists refresh, and closes. The progress dialog is hidden in every case.
			case UPLOAD_INFO:
				try{
				 JSONObject jsonObject=(JSONObject)msg.obj;
				 boolean result = parseJson.isCommonJson(jsonObject);
				 if(result){
					 CustomToast.show(context,context.getResources().getString(R.string.done_check));
					 go2SharePage();
						//发通知，刷新作业
						Intent intent = new Intent();
						intent.setAction("com.homework.update");
						context.sendBroadcast(intent);
						finish();
				 }else{
						CustomToast.show(context,context.getResources().getString(R.string.done_check_fail));
				 }}catch(Exception e){
				 }
				 baseHandler.sendEmptyMessage(HIDE_PROGRESS);
				break;
			// Reminder reply: success gets a toast, a "time_limit" error gets a busy toast, and
			// other errors show nothing more.
			case HOMEWORK_NOTICE:
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					boolean result = parseJson.isCommonJson(jsonObject);
					if(result)
						CustomToast.show(context,context.getResources().getString(R.string.notice_success));
					else{
						String error = parseJson.getErrorInfo(jsonObject);
						if(error!=null&&error.equals("time_limit"))
							CustomToast.show(context,context.getResources().getString(R.string.notice_busy));
					}} catch (Exception e) {
						e.printStackTrace();
						CustomToast.show(context,context.getResources().getString(R.string.notice_fail));
					}
				break;
			default:
				break;
			}}};
}
