/*
 * Shows one piece of student work from the square and lets a teacher claim, like, comment on and
 * listen to it. It reads a workId and a serialized Square from the launching intent, then sends
 * two asynchronous requests, one for the work's details and one for its comment list. The details
 * response fills the header, the image pager with its dot indicators, the claim button and the
 * state text, and decides whether the audio goes through SpeexPlayer (".spx") or MediaPlayer.
 * Tapping the play area caches the audio file locally once and plays it, while a one-second Timer
 * posts messages to the handler, which updates the time label and seek bar on the main thread.
 * Likes and comments are posted to the server, and on success the counts held in the Square object
 * and shown on screen are updated.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.LogUtil;
import com.gauss.recorder.SpeexPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.intel.yxapp.utils.MD5;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.adapter.WordEvaAdapter;
import com.zenreren.instrumentpracticeteacher.adapter.WorkdetailViewpageAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.Evaluation;
import com.zenreren.instrumentpracticeteacher.entity.ImageUrl;
import com.zenreren.instrumentpracticeteacher.entity.Square;
import com.zenreren.instrumentpracticeteacher.entity.WorkDetail;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.FileHelper;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the image pager, view clicks, MediaPlayer completion and
 * SpeexPlayer callbacks.
 */
public class SquareDetailsActivity extends BaseBackActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener, SpeexPlayer.SpeexPlayerListener {
	private static final String TAG = SquareDetailsActivity.class
			.getSimpleName();
	/**
	 * Set in initView and cleared in onDestroy; the getWorkDetails callbacks check it for null so
	 * they skip UI work after the activity is gone.
	 */
	public static SquareDetailsActivity squareDetailsActivity;
	@SuppressWarnings("unused")
	private int progress, nowTime, time, times;
	private MediaPlayer mediaPlayer;
	private SeekBar mSeekBar;
	/**
	 * Message codes for the handler: reset the play button, show the total time, and show the
	 * elapsed time.
	 */
	private static final int SET_PLAY_BACK = 1;
	private static final int UPDATE_TOTALTIME = 2;
	private static final int UPDATE_NOWTIME = 3;
	/**
	 * isPlaying stays true from the start of playback until completion; isPlayPause tells a paused
	 * track apart from a running one while isPlaying is true.
	 */
	private boolean isPlaying;
	private boolean isPlayPause = false;
	private Timer mTimer;

	private View tv_btn_right;

	private BitmapUtils bitmapUtils;
	private ArrayList<Evaluation> evaluations = new ArrayList<Evaluation>();
	private TextView tv_comment_time;
	private List<ImageView> imageViews;
	private ImageView iv_zan;
	private TextView tv_zantime;
	private ViewGroup group;

	private List<ImageView> mImageViews;
	private ViewPager viewPager;
	private TextView text_nowTime, text_totalTime;
	private WordEvaAdapter adapter;
	private ListView lv_work_detail_eva;
	private ImageView image_player;

	private WorkDetail detail;
	private String workId;
	private EditText tv_eva;
	/**
	 * Built from the details response when the square has a comment, and shown first in the list
	 * when the square's star is "5".
	 */
	private Evaluation evaluation_teacher;
	private TextView tv_state;
	private RelativeLayout layout_input;
	private Button button_send;
	private Square square;

	private String nowPlayPath;
	/**
	 * Chooses the player: true sends playback through SpeexPlayer, false through MediaPlayer.
	 */
	private boolean isMusicSpx;

	/**
	 * Replaced by timerNowTime on each call, so these always refer to the most recently started
	 * counter.
	 */
	public TimerTask playTimeTask;
	public Timer playTimer;
	private SpeexPlayer splayer;

	/**
	 * Created on the main thread during construction, so timer tasks and player callbacks post
	 * messages here rather than touching views themselves.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			// 停止已暂停
			case SET_PLAY_BACK:
				try {
					image_player.setBackgroundResource(R.drawable.zanting);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 更新总时长
			case UPDATE_TOTALTIME:
				try {
					text_totalTime.setText(Const.getTimeText(time));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_NOWTIME:
				try {
					// For Speex, the seek bar is moved by playProcess instead, so only the
					// MediaPlayer position is copied here; any exception, such as a player that
					// was already released, is caught and printed.
					if (!isMusicSpx) {
						mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
					}
					text_nowTime.setText(Const.getTimeText(nowTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True means the input panel is hidden and the next toggle shows it.
	 */
	private Boolean isEvashow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_details);
		getSharedPreferences("user", MODE_PRIVATE);
		// initView must run first because it reads workId and square from the intent, and both
		// requests below use them; the two responses can arrive in either order.
		initView();
		getWorkDetails();
		getCommentList();

	}

	/**
	 * 计时器
	 */
	public void timerNowTime() {
		// The first tick fires after one second and then every second; each tick posts
		// UPDATE_NOWTIME before incrementing nowTime, so the label can trail the counter by one.
		playTimer = new Timer();
		playTimeTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_NOWTIME);
				nowTime++;
			}
		};
		playTimer.schedule(playTimeTask, 1000, 1000);
	}

	/**
	 * 获取作业点评
	 */
	private void getCommentList() {
		final Dialog dialog = Const.createAnimationDailog(this);

		HashMap<String, String> map = new HashMap<String, String>();
		// Requests the first 10 comments, starting from offset 0.
		map.put("task_id", workId);
		map.put("from", "0");
		map.put("limit", "10");
		DataRetrieve.get(this, TeacherConfig.WORK_EVA_LIST, map,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						CustomToast.show(SquareDetailsActivity.this,
								R.string.please_check_network);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						dialog.dismiss();

						Gson gson = new Gson();
						try {
							ArrayList<Evaluation> evaluations_work = gson
									.fromJson(
											new JSONObject(response.result)
													.optJSONArray("data")
													.toString(),
											new TypeToken<ArrayList<Evaluation>>() {
											}.getType());

							// The list is rebuilt on every fetch; since it was just cleared, the
							// teacher evaluation is put at its head whenever it exists and the
							// star is "5".
							evaluations.clear();
							if (evaluation_teacher != null
									&& "5".equals(square.getStar())) {
								if (evaluations.size() == 0
										|| evaluations.get(0) != evaluation_teacher) {
									LogUtil.log.i(evaluation_teacher.toString());
									evaluations.add(evaluation_teacher);
								}
							}
							evaluations.addAll(evaluations_work);
							// The adapter is created on the first load and keeps this same list
							// instance, so later loads only need to notify it.
							if (adapter == null) {
								adapter = new WordEvaAdapter(
										SquareDetailsActivity.this, evaluations);
								lv_work_detail_eva.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	private void sendCommentList() {

		final Dialog dialog = Const.createAnimationDailog(this);
		RequestParams params = new RequestParams();
		// Posts the trimmed input text as comment_type "1" for this task.
		params.addBodyParameter("task_id", workId);
		params.addBodyParameter("content", tv_eva.getText().toString().trim());
		params.addBodyParameter("comment_type", "1");
		DataRetrieve.post(this, TeacherConfig.SEND_WORK_EVA_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						CustomToast.show(SquareDetailsActivity.this,
								R.string.please_check_network);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dialog.dismiss();
						int error;
						try {
							error = new JSONObject(response.result)
									.optInt("error");
							// An error value of 1 means success: the local count goes up by one
							// (for example "4" becomes "5"), and the list is fetched again so the
							// new comment appears.
							if (1 == error) {
								MyLog.i("yan.sendcomment.list", response.result);
								square.setComment_times(""
										+ (Integer.valueOf(square
												.getComment_times()) + 1));
								tv_comment_time.setText(square
										.getComment_times());
								getCommentList();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	private void initView() {
		// Stored before any request starts, so the details callbacks see a non-null reference.
		squareDetailsActivity = this;

		isPlaying = false;
		times = 0;

		bitmapUtils = new BitmapUtils(this);

		workId = getIntent().getStringExtra("workId");
		// The Square supplies the counts and like state shown below, and later callbacks read and
		// update it.
		square = (Square) getIntent().getSerializableExtra("square");

		text_nowTime = findViewById(R.id.time);
		text_totalTime = findViewById(R.id.len);
		image_player = findViewById(R.id.play);
		tv_btn_right = findViewById(R.id.btn_right);
		tv_btn_right.setClickable(true);
		tv_btn_right.setOnClickListener(this);
		lv_work_detail_eva = findViewById(R.id.lv_work_detail_eva);

		iv_zan = findViewById(R.id.iv_zan_squaredetail);
		tv_zantime = findViewById(R.id.tv_zan_time);
		tv_eva = findViewById(R.id.tv_eva);
		tv_state = findViewById(R.id.tv_state);
		
		layout_input = findViewById(R.id.layout_input);
		button_send = findViewById(R.id.button_sendComment);
		button_send.setOnClickListener(this);
		findViewById(R.id.iv_show_eva).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.play_layout).setOnClickListener(this);

		((TextView)findViewById(R.id.tv_show_time)).setText(square.getView_times());
		tv_zantime.setText(square.getZan_times());

		tv_comment_time = findViewById(R.id.tv_feed_num);
		tv_comment_time.setText(square.getComment_times());
		if ("1".equals(square.getIf_zan())) {
			iv_zan.setImageResource(R.drawable.good_2);
		} else {
			iv_zan.setImageResource(R.drawable.good);
		}
		iv_zan.setOnClickListener(this);
		mSeekBar = findViewById(R.id.play_sb);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// MediaPlayer branch: the bar's maximum is the duration in milliseconds, so
				// progress 45300 seeks to 45.3 s and sets nowTime to 45.
				if (!isMusicSpx) {
					if (isPlaying && mediaPlayer != null) {
						progress = mSeekBar.getProgress();
						nowTime = (int) (progress / 1000f);
						mediaPlayer.seekTo(progress);
						handler.sendEmptyMessage(UPDATE_NOWTIME);
					}
				} else {
					// Speex branch: the player is stopped and rebuilt from nowPlayPath, then
					// started at the bar position; nowTime treats progress as a percentage of the
					// total, so 50 with a time of 120 gives 60 seconds.
					if (isPlaying && splayer != null) {
						splayer.stop(); // 首先停止
						splayer = new SpeexPlayer(nowPlayPath);
						splayer.setSpeexPlayerListener(SquareDetailsActivity.this);
						progress = mSeekBar.getProgress();
						splayer.startPlay(progress);
						nowTime = (int) ((float) progress * time / 100f);
						handler.sendEmptyMessage(UPDATE_NOWTIME);
						isPlaying = true;
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		group = findViewById(R.id.tag_viewGroup);
		// Clears the layout's existing children before setImageViews adds the dots and pages.
		group.removeAllViews();

		viewPager = findViewById(R.id.guidePages);
		viewPager.removeAllViews();

		// Keeps up to three pages on each side of the current one alive, with 15 px between pages.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(15);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		// Claiming checks in order: login, at least one accepted instrument, teacher role,
		// loaded details, ignore_time of "0", then an instrument match with the work.
		case R.id.btn_right:
			if (!MainActivity.isLogin()) {
				Intent intent = new Intent(SquareDetailsActivity.this,
						LoginActivity.class);
				startActivity(intent);
				return;
			}
			// 判断乐器
			List<String> instrument_can;
			@SuppressWarnings("unchecked")
			ArrayList<Map<String, Object>> mList = (ArrayList<Map<String, Object>>) MainActivity.userMap
					.get("instrument_apply_list");
			instrument_can = getInstruments(mList);
			if (instrument_can == null || instrument_can.size() == 0) {
				CustomToast.show(SquareDetailsActivity.this,
						R.drawable.toast_worning, "您尚未认证任何乐器");
				return;
			}

			// Roles "0" and "1" are each stopped with a warning toast; any other role goes on to
			// the checks below.
			String role = MainActivity.userMap.get("role").toString();
			if ("0".equals(role)) {
				CustomToast.show(SquareDetailsActivity.this,
						R.drawable.toast_worning, "学生不能认领作业");
				return;
			} else if ("1".equals(role)) {
				CustomToast.show(SquareDetailsActivity.this,
						R.drawable.toast_worning, "您尚未完认证");
				return;
			}

			// Nothing is claimed before the work's details have loaded.
			if (detail == null) {
				return;
			}
			// A claim only proceeds when ignore_time is "0"; otherwise a warning toast about the
			// claim's time limit is shown.
			if (!"0".equals(detail.getIgnore_time())) {
				CustomToast
						.show(SquareDetailsActivity.this,
								R.drawable.toast_worning,
								"认领作业需要在1小时内完成批改，如1小时内未完成批改，该作业将重新回到广场，且您失去了再次认领该作业的资格");
				return;
			}

			boolean is_match = false;
			// Compares both sides as strings, so an instrument type of 3 matches an accepted
			// instrument_id of "3"; one match is enough.
			for (int i = 0; i < instrument_can.size(); i++) {
				if ((detail.getInstrument_type() + "")
						.equals(instrument_can.get(i) + "")) {

					is_match = true;
				}
			}
			if (!is_match) {
				CustomToast.show(SquareDetailsActivity.this,
						R.drawable.toast_worning, "乐器不匹配");
				return;
			}
			sendCheckedWork();

			break;
		case R.id.play_layout:

			// Three cases: nothing playing starts playback, playing and running pauses, and
			// playing and paused resumes. For Speex, pause cancels the timer and resume starts a
			// new one, so nowTime carries on from where it stopped.
			if (isPlaying) {
				if (isPlayPause) {
					if (isMusicSpx) {
						splayer.restart();
						timerNowTime();
					} else {

						mediaPlayer.start();
					}
					isPlayPause = false;
					image_player.setBackgroundResource(R.drawable.pause);
				} else {
					if (isMusicSpx) {
						splayer.pause();
						playTimer.cancel();
					} else {
						mediaPlayer.pause();
					}
					isPlayPause = true;
					image_player.setBackgroundResource(R.drawable.zanting);
				}
			} else if (detail != null) {
				// One field holds the audio URL in either format; it must contain ".spx" or
				// ".mp3", otherwise a toast says the homework was not uploaded.
				String url_path = detail.getMp3();
				if (url_path == null || url_path.equals("")
						|| (!url_path.contains(".spx") && !url_path.contains(".mp3"))) {
					CustomToast
							.show(context,
									context.getResources()
											.getString(
													R.string.homework_not_upload));
					return;
				}
				playNetVoiceClick(url_path);
			}
			break;
		case R.id.iv_zan_squaredetail:
			doZan();
			break;

		case R.id.iv_show_eva:

			doComment();

			break;
		case R.id.button_sendComment:
			// Hides the keyboard and the input panel before sending; an exception anywhere in this
			// block is caught and printed.
			try {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				layout_input.setVisibility(View.GONE);
				isEvashow = true;
				sendCommentList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Guests are sent to login; otherwise each tap toggles the comment input panel and flips
	 * isEvashow to match.
	 */
	private void doComment() {
		if (!MainActivity.isLogin()) {
			Intent intent = new Intent(SquareDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return;
		}
		if (isEvashow) {

			layout_input.setVisibility(View.VISIBLE);
			isEvashow = false;
		} else {
			layout_input.setVisibility(View.GONE);
			isEvashow = true;
		}
	}

	/**
	 * 播放网络音频
	 * 
	 * @param url_path
	 */
	public void playNetVoiceClick(final String url_path) {
		// Creates the cache folder on first use so the download has somewhere to write.
		File f = new File(FileHelper.downloadVoicePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		final String path;
		String[] paths = url_path.split("/");
		// MP3 files are cached under the MD5 of the full URL plus ".mp3", so one URL always maps
		// to one file; other files keep their last path segment, so ".../a/x.spx" becomes
		// "<folder>/x.spx".
		if (url_path.contains(".mp3")) {
			path = FileHelper.downloadVoicePath + "/"
					+ MD5.getMD5(url_path) + ".mp3";
		} else {
			path = FileHelper.downloadVoicePath + "/"
					+ paths[paths.length - 1];
		}
		// A file that is already cached plays at once, with no network check or download.
		if (new File(path).exists()) {
			if (!isMusicSpx) {
				playMusicAction(path);
			} else {
				onPlayingSpxVoice(path);
			}
		} else {

			if (!XutilsHttpClient.isNetWorkAvaiable(context)) {
				CustomToast.show(context, R.drawable.toast_worning,
						getResources().getString(R.string.please_check_network));
				return;
			}

			final Dialog dialog = Const.createAnimationDailog(context);
			XutilsHttpClient.getInstance(this).download(url_path, path,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							dialog.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Playback starts here, once current equals total, because onSuccess
							// is left empty.
							if (current == total) {
								if (!isMusicSpx) {
									playMusicAction(path);
								} else {
									onPlayingSpxVoice(path);
								}
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dialog.dismiss();
							// Only a "Not Found" failure gets a toast; other failures just close
							// the dialog.
							if (msg != null && msg.equals("Not Found")) {
								CustomToast
										.show(context,
												context.getResources()
														.getString(
																R.string.homework_not_upload));
							}

						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {

						}
					});
		}
	}

	/**
	 * 本地声音文件播放
	 * 
	 * @param path
	 */
	public void onPlayingSpxVoice(String path) {
		// Resets the elapsed count and keeps the path so a seek can rebuild the player from the
		// same file.
		nowTime = 0;
		image_player.setBackgroundResource(R.drawable.pause);
		nowPlayPath = path;
		splayer = new SpeexPlayer(path);
		splayer.setSpeexPlayerListener(this);
		splayer.startPlay(0);
		isPlaying = true;
		timerNowTime();
	}

	@Override
	public void playingStoped(String voiceName) {

	}

	@Override
	public void playComption() {
		isPlaying = false;
		handler.sendEmptyMessage(SET_PLAY_BACK);

		playTimer.cancel();

	}

	@Override
	public void playProcess(int process) {
		// During Speex playback the player's own progress drives the seek bar directly.
		if (mSeekBar != null) {
			mSeekBar.setProgress(process);
		}
	}

	@Override
	public void getTotalTime(long peroid) {
		// Updated only while the bar is still below 2, near the start. One is added after the
		// integer division, so 61500 ms gives 61 + 1 = 62 s, and a message is sent only when the
		// value changes.
		if (mSeekBar != null && mSeekBar.getProgress() < 2) {
			int t = ((int) peroid / 1000) + 1;
			if (t != time) {
				time = t;
				handler.sendEmptyMessage(UPDATE_TOTALTIME);
			}
		}
	}

	/**
	 * 认领作业时发送请求
	 */
	private void sendCheckedWork() {
		RequestParams params = new RequestParams();
		// This request sends the id as work_id, whereas the other requests send task_id.
		params.addBodyParameter("work_id", workId);
		DataRetrieve.post(this, TeacherConfig.TASK_TEACHER_CLAIM_WORK_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							// The checks do not return early: a "user_not_login" errno opens the
							// login screen, then an error of "1" shows a success toast, and
							// otherwise an errno of "has_claimed" reports the work as already
							// claimed.
							if ("user_not_login".equals(new JSONObject(
									response.result).optString("errno"))) {
								CustomToast.show(SquareDetailsActivity.this,
										R.drawable.toast_worning, "尚未登陆");
								Intent intent = new Intent(
										SquareDetailsActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}

							if ("1".equals(new JSONObject(response.result)
									.optString("error"))) {
								CustomToast.show(SquareDetailsActivity.this,
										R.drawable.toast_worning, "认领成功");
							} else if ("has_claimed".equals(new JSONObject(
									response.result).optString("errno"))) {
								CustomToast.show(SquareDetailsActivity.this,
										R.drawable.toast_worning, "该作业已被认领");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						LogUtil.log.i("result");
					}

				});

	}

	private List<String> getInstruments(ArrayList<Map<String, Object>> mList) {
		// Keeps the instrument_id of each entry whose is_accept is "1"; a null list gives an empty
		// result, which the caller reports as no certified instrument.
		List<String> mInstruments = new ArrayList<String>();
		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				Map<String, Object> ins = mList.get(i);
				if ("1".equals(ins.get("is_accept").toString())) {
					mInstruments.add(ins.get("instrument_id").toString());
				}
			}
		}

		return mInstruments;
	}

	/**
	 * 作业点赞
	 */
	protected void doZan() {
		if (!MainActivity.isLogin()) {
			Intent intent = new Intent(SquareDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return;
		}
		// A square already liked ("1") sends nothing, so the count is never raised twice from
		// here.
		if (square != null) {
			String if_zan = square.getIf_zan();
			if ("1".equals(if_zan)) {
				return;
			} else {
				final String task_id = square.getTask_id();
				RequestParams params = new RequestParams();
				params.addBodyParameter("task_id", task_id);
				DataRetrieve.post(context, TeacherConfig.TASK_ZAN, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								LogUtil.log.i("onFailure");
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {

								try {
									String errno = new JSONObject(
											response.result)
											.optString("errno");
									// "is_zaned" leaves everything unchanged; any other errno,
									// including the empty string optString returns when the key is
									// missing, marks the square liked and raises the count, for
									// example "7" to "8".
									if ("is_zaned".equals(errno)) {

									} else {
										square.setIf_zan("1");
										String zan_time = square
												.getZan_times();
										int zan_time_int = Integer
												.valueOf(zan_time) + 1;
										square.setZan_times(zan_time_int + "");
										iv_zan.setImageResource(R.drawable.good_2);
										tv_zantime.setText(square
												.getZan_times());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});

			}
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Stops whichever player exists and the counter so nothing keeps playing or ticking after
		// leaving.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}

		if (splayer != null) {
			splayer.stop();
			splayer = null;
		}
		if (playTimer != null) {
			playTimer.cancel();
		}
		finish();
	}

	/**
	 * 播放本地和网络音频
	 * 
	 * @param filePath
	 */
	protected void playMusicAction(String filePath) {

		try {
			isPlaying = true;
			// The previous counter is cancelled before the new one starts, so only one ticks at a
			// time.
			if (playTimer != null) {
				playTimer.cancel();
				playTimer = null;
			}
			playTimer = new Timer();
			mediaPlayer = new MediaPlayer();

			// Both branches set the same source; a ".wav" path only adds a reset first.
			if (filePath.contains(".wav")) {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
			} else {
				mediaPlayer.setDataSource(filePath);
			}
			mediaPlayer.prepare();
			mediaPlayer.start();

			// time holds whole seconds while the bar's maximum holds milliseconds, matching
			// getCurrentPosition; a duration of 125400 gives a time of 125 and a max of 125400.
			time = mediaPlayer.getDuration() / 1000;
			mSeekBar.setMax(mediaPlayer.getDuration());
			progress = 0;
			// Completion is routed to onCompletion, which releases this player.
			mediaPlayer.setOnCompletionListener(this);
			mSeekBar.setProgress(0);
			text_totalTime.setText(Const.getTimeText(time));
			timerNowTime();
			image_player.setBackgroundResource(R.drawable.pause);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放完成
	 * 
	 * @param mp
	 */
	public void onCompletion(MediaPlayer mp) {
		// Releases the player, stops the play timer and resets the button, seek bar and both time
		// labels to "0:00"; a null player does nothing.
		if (mp != null) {

			mp.release();
			mediaPlayer = null;
			findViewById(R.id.play)
					.setBackgroundResource(R.drawable.zanting);
			isPlaying = false;
			if (playTimer != null) {
				playTimer.cancel();
			}

			times = 0;

			mSeekBar.setProgress(times);
			((TextView) findViewById(R.id.len)).setText("0:00");
			((TextView) findViewById(R.id.time)).setText("0:00");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {

		// Reuses the completion path to release any MediaPlayer and reset the controls when the
		// activity leaves the foreground.
		onCompletion(mediaPlayer);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference makes any pending details callback return without touching
		// views.
		squareDetailsActivity = null;
		if (bitmapUtils != null) {
			bitmapUtils.clearMemoryCache();
		}

		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取作业详情
	 */
	private void getWorkDetails() {

		// Without a network, nothing is requested and detail stays null, so claim and play taps do
		// nothing.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}
		final Dialog dialog = Const.createAnimationDailog(this);
		HashMap<String, String> param = new HashMap<String, String>();
		// Asks for the work with this id for the current uid, with status "0".
		param.put("uid", String.valueOf(MainActivity.uid));
		param.put("status", "0");
		param.put("id", workId);

		DataRetrieve.get(this, TeacherConfig.WORK_DETAIL_URL, param,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						if (squareDetailsActivity == null) {
							return;
						}
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (squareDetailsActivity == null) {
							return;
						}
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						if (squareDetailsActivity == null) {
							return;
						}
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							// 点评
							if (!TextUtils.isEmpty(square.getComment())) {
								evaluation_teacher = new Evaluation();

								evaluation_teacher.setContent(obj
										.getJSONObject("data").optString(
												"comment"));
								evaluation_teacher.setUser_head_icon("http://");
								evaluation_teacher
										.setUser_name(obj
												.getJSONObject("data")
												.optString("teacher_name"));
							}
							// Placed at index 0 in case the comment list arrived first; if it
							// arrives later, getCommentList re-adds the evaluation at the head
							// after clearing.
							if (evaluations != null
									&& "5".equals(square.getStar())
									&& evaluation_teacher != null) {
								evaluations.add(0, evaluation_teacher);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}

							Gson gson = new Gson();
							// detail is parsed whatever the error value is, so playing and
							// claiming work even when the header is not filled.
							detail = gson.fromJson(
									obj.optJSONObject("data").toString(),
									WorkDetail.class);
							// Decided here, before play can be tapped, so playNetVoiceClick and
							// the seek handler pick the right player.
							if (detail.getMp3() != null && detail.getMp3().contains(".spx")) {
								isMusicSpx = true;
							}
							if (obj.optInt("error") == 1) {

								 ((TextView) findViewById(R.id.title))
										  .setText("详情");
								bitmapUtils
										.configDefaultLoadingImage(R.drawable.default_head);
								bitmapUtils
										.configDefaultLoadFailedImage(R.drawable.default_head);
								bitmapUtils
										.display(
												findViewById(R.id.iv_square_detail_icon),
												detail.getHead_icon());

								((TextView) findViewById(R.id.tv_name))
										.setText(detail.getStudent_name());

								// Fresh lists are made here because setImageViews only appends to
								// them.
								imageViews = new ArrayList<ImageView>();
								mImageViews = new ArrayList<ImageView>();
								// 判断是否点评图片
								if (detail.getIs_correct_public() != null
										&& detail.getIs_correct_public()
												.equals("1")) {
									if (detail.getPhoto_arr() != null
											&& detail.getPhoto_arr().size() > 0) {
										setImageViews(detail.getPhoto_arr());
									} else {
										setImageViews(detail
												.getPhoto_arr_origin());
									}
								} else {
									setImageViews(detail.getPhoto_arr_origin());
								}
								// work_status chooses the state text; only "not_claim" shows the
								// claim button.
								if ("not_claim".equals(detail.getWork_status())) {
									tv_state.setText(R.string.not_claim);
									((TextView) findViewById(R.id.btn_right))
											.setText("认领作业");
									findViewById(R.id.btn_right)
											.setVisibility(View.VISIBLE);

								} else if ("claimed".equals(detail
										.getWork_status())) {
									String teacherName;
									if (TextUtils.isEmpty(detail
											.getTeacher_name())) {
										teacherName = "";
									} else {
										teacherName = detail.getTeacher_name();
									}
									tv_state.setText(teacherName + "已认领");
								} else if ("corrected".equals(detail
										.getWork_status())) {
									tv_state.setText(detail.getTeacher_name()
											+ "已批改作业");
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});

	}

	/**
	 * 设置轮播图
	 * 
	 * @param imageUrls
	 */
	public void setImageViews(ArrayList<ImageUrl> imageUrls) {

		// One page view per URL; the adapter receives these views together with the URLs.
		for (int i = 0; i < imageUrls.size(); i++) {
			// 加载显示图片
			ImageView drawView = new ImageView(this);

			drawView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			drawView.setBackgroundResource(R.drawable.listitem_bg);
			drawView.setPadding(1, 1, 1, 1);
			mImageViews.add(drawView);
		}

		// One 8 dp dot per image, with the first marked as selected.
		for (int q = 0; q < imageUrls.size(); q++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(DipUtil.getIntDip(8),
					DipUtil.getIntDip(8)));
			imageViews.add(imageView);
			if (q == 0) {
				imageViews.get(q).setBackgroundResource(R.drawable.ic_point_p);
			} else {
				imageViews.get(q).setBackgroundResource(R.drawable.ic_point_n);
			}
			group.addView(imageViews.get(q));
			// The shift adds up over the loop, so three images move the group 30 px.
			group.offsetLeftAndRight(10);
		}

		viewPager.setAdapter(new WorkdetailViewpageAdapter(SquareDetailsActivity.this,
				mImageViews, imageUrls, R.id.guidePages));
		viewPager.setOnPageChangeListener(SquareDetailsActivity.this);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Marks the selected dot and resets every other dot to unselected.
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(position).setBackgroundResource(R.drawable.ic_point_p);
			if (position == i) {
			} else {

				imageViews.get(i).setBackgroundResource(R.drawable.ic_point_n);
			}
		}
	}

}
