/*
 * Lets the user mark up a page image: it draws a background bitmap, lets a drag on it outline an
 * oval, and turns that oval into a marker for a note, rhythm, custom-text or recorded-voice
 * comment. Markers live in checkDatas, keyed by an integer id, and keep their anchor divided by
 * widthMup and heightMup, which are multiplied back in whenever the marker is drawn or hit-tested.
 * Markers can be loaded from a list of ErrorCheckElement and written back out with getJsonCheck.
 * Touches flow from ACTION_DOWN (record the point and find the marker under it), through
 * ACTION_MOVE (grow the oval or drag the marker), to ACTION_UP. ACTION_UP then opens the type
 * popup, toggles or uses the delete icon, or starts or stops playback. A Handler on the
 * constructing thread receives the recording timer's ticks and the redraw requests posted from
 * callbacks.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.gauss.recorder.SpeexPlayer;
import com.gauss.recorder.SpeexRecorder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.adapter.ErrorAdapter;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.ErrorCheckElement;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.BitmapUtil;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.FileHelper;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.Utilty;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DrawView extends View implements View.OnClickListener
{
	private static final String TAG = DrawView.class.getSimpleName();
	/**
	 * The first three values are Handler message codes. The 0x1 to 0x4 values below are marker
	 * types; they overlap the codes numerically but are never mixed with them.
	 */
	private static final int CHANGE_TIMER = 0x1;
	private static final int TIME_CANCLE = 0x2;
	private static final int CHANGE_VIDEO_TYPE = 0x3;
	/**
	 * In onDraw, note markers draw red, rhythm markers blue and the rest purple. When loading,
	 * getCheckElementFromError treats any type above TYPE_ERROR_DEFINE as audio.
	 */
	private static final int TYPE_ERROR_NOTE = 0x1;
	private static final int TYPE_ERROR_RHYTHM = 0x2;
	private static final int TYPE_ERROR_DEFINE = 0x3;
	private static final int TYPE_ERROR_AUDIO = 0x4;

	/**
	 * Static, so ids keep counting across instances; init() resets it to 0, and
	 * setPigai_elementList (which uses list positions 0..n-1) moves it past the loaded ids.
	 */
	private static int index = 0;

	/**
	 * Background image. onDraw draws nothing at all, markers included, while this is null or
	 * recycled, for example after clear().
	 */
	private Bitmap bmBG;

	private float screenW;
	private float screenH;
	/**
	 * Touch-down point in view pixels. It is one corner of the preview oval, and each new marker's
	 * anchor is derived from it. Setting it to 0 hides the oval, because onDraw draws the oval
	 * only when both values are positive.
	 */
	private float cX = 0.0f;
	private float cY = 0.0f;
	/**
	 * Current selection oval, rebuilt by onDraw. Each marker created afterwards stores this
	 * reference as its own rectF.
	 */
	private RectF rectF;
	private PopupWindow checkHomeworkPopupWindow;
	private Button note_error;
	private Button rhythm_error;
	private Button define_error;
	private Button start_button;
	private Button done_button;
	private Button cancle_button;
	/**
	 * Markers by id. It is a HashMap, so drawing, hit-testing and getJsonCheck visit markers in
	 * hash order, not creation order.
	 */
	public Map<Integer, CheckElement> checkDatas;
	private LayoutInflater inflater;
	/**
	 * Latest pointer position. While outlining it is the oval's second corner; while dragging it
	 * is the base for the next move delta.
	 */
	private float lastX;
	private float lastY;
	/**
	 * True for a gesture that began on an existing marker; it suppresses the preview oval and the
	 * type popup. ACTION_UP resets it.
	 */
	private boolean isMovingLayout;
	private Context context;
	private PopupWindow defineerrorPopupWindow;
	private SharedPreferences userSP;
	/**
	 * Saved custom comment texts. They are stored in the "define_error" preference joined with
	 * commas and split on commas again in init.
	 */
	private List<String> defineData;
	/**
	 * Popup position computed on ACTION_UP. It is relative to this view's bottom-left corner, as
	 * PopupWindow.showAsDropDown expects.
	 */
	private float offX;
	private float offY;
	private PopupWindow radiosPopupWindows;
	private TextView text_time;
	private GifView view_gif;
	public TimerTask mTimeTask;
	public Timer mTimer;
	private SpeexRecorder recorderInstance;
	/**
	 * Path of the most recent recording. setTimeStr copies it into the new audio marker.
	 */
	private String filePath, fileName;
	private boolean isMovingText, isMovingError, isMovingPlay;
	public SpeexPlayer splayer;
	private Scroller scroller;
	/**
	 * Id of the marker hit by the current gesture, or -1 for none. It is set on ACTION_DOWN and
	 * reset on ACTION_UP.
	 */
	private Integer curErrorId;
	public int XPoint = 40;
	public int YPoint = 340;
	private float total_Width = 0;
	private List<Map<String, Object>> errors;
	private boolean optionEnable = false;

	private float oHeight;
	private float oWidth;
	/**
	 * Scale from stored marker coordinates to screen pixels. A stored offX of 100 with widthMup
	 * 1.5 is drawn at x = 150.
	 */
	private float widthMup = 1f;
	private float heightMup = 1f;
	private List<ErrorCheckElement> pigai_elementList;
	
	/**
	 * Seconds shown by the recording timer. The tick handler increments it after displaying, so it
	 * ends up counting ticks handled.
	 */
	public int time = 0;//计时器
	
	// 接收定时器
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// TimerTask and player callbacks post here instead of touching views directly, because
			// text_time and invalidate must run on the view's thread.
			switch (msg.what)
			{
			case CHANGE_VIDEO_TYPE:
				try
				{
					invalidate();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
				break;

			case CHANGE_TIMER:

				// Formats mm:ss with zero padding. For example, time 75 gives minute 1 and second
				// 15, so "01:15". Because the increment comes after display, the first tick shows
				// "00:00".
				int minute = time / 60;
				int second = time % 60;
				String timeStr = (minute > 9 ? String.valueOf(minute) : "0" + String.valueOf(minute)) + ":"
						+ (second > 9 ? String.valueOf(second) : "0" + String.valueOf(second));
				
				text_time.setText(timeStr);
				time ++;

				break;

			case TIME_CANCLE:

				// A cancelled Timer cannot be rescheduled, so startRadios always builds a new one.
				if (mTimer != null)
				{
					// 取消定时器
					mTimer.cancel();
				}

				break;

			}
		}

		

	};

	public DrawView(Context context)
	{
		super(context, null);
		this.context = context;
		init(context);
	}

	public DrawView(Context context, AttributeSet attr)
	{
		super(context, attr, 0);
		this.context = context;
		init(context);
	}

	/**
	 * Runs from both constructors. It resets the static id counter, so a newly created view starts
	 * its ids at 0 again.
	 */
	private void init(Context context)
	{

		scroller = new Scroller(context);
		inflater = LayoutInflater.from(context);
		index = 0;
		cX = 0.0f;
		cY = 0.0f;
		curErrorId = -1;
		isMovingLayout = false;

		userSP = context.getSharedPreferences("user", Activity.MODE_PRIVATE);
		checkDatas = new HashMap<Integer, DrawView.CheckElement>();
		// An empty or missing preference gives an empty list, not a list holding one blank entry.
		String data = userSP.getString("define_error", "");
		if (data != null && !"".equals(data))
		{
			String datas[] = data.split(",");
			defineData = new ArrayList<String>();
			for (String str : datas)
			{
				defineData.add(str);
			}
		}
		else
		{
			defineData = new ArrayList<String>();
		}
	}

	public List<ErrorCheckElement> getPigai_elementList()
	{
		return pigai_elementList;
	}

	/**
	 * Converts each stored element into a marker whose id is its list position. An element is
	 * skipped only when it is null. The scale factors are applied to the rect during conversion,
	 * and then kept for drawing the unscaled offsets.
	 */
	public void setPigai_elementList(List<ErrorCheckElement> pigai_elementList, float heightMup, float widthMup)
	{
		this.pigai_elementList = pigai_elementList;
        
		// For a null or empty list, only the scale factors change and the view redraws.
		if (pigai_elementList != null && pigai_elementList.size() > 0)
		{

			CheckElement ce;
			int length = pigai_elementList.size();
			for (int i = 0; i < length; i++)
			{
				ce = getCheckElementFromError(pigai_elementList.get(i), heightMup, widthMup);

				if (ce != null)
				{
					ce.setId(i);
					// put replaces any marker already stored under the same id; new markers take
					// their ids from the static counter, which is moved past these below.
					checkDatas.put(i, ce);
				}

			}
			index = Math.max(index, length);
		}
		this.heightMup = heightMup;
		this.widthMup = widthMup;
		invalidate();
	}

	/**
	 * Parses the string fields of a stored element. A NumberFormatException is caught and printed,
	 * and the element is returned as filled so far, possibly without its rectF. The result is null
	 * only when the input is null.
	 */
	private CheckElement getCheckElementFromError(ErrorCheckElement errorCheckElement, float heightMup, float widthMup)
	{
		CheckElement ce = null;

		if (errorCheckElement != null)
			try
			{
				ce = new CheckElement();
				// A remote audio file name becomes a full URL under TeacherConfig.WEB_VIDEO_PATH.
				// playNetVoiceClick later caches it locally.
				if (errorCheckElement.mp3 != null && !errorCheckElement.mp3.equals(""))
					ce.web_url = TeacherConfig.WEB_VIDEO_PATH + "/" + errorCheckElement.mp3;
				if (errorCheckElement.off_x != null && !errorCheckElement.off_x.equals(""))
					ce.offX = Float.parseFloat(errorCheckElement.off_x);
				if (errorCheckElement.off_y != null && !errorCheckElement.off_y.equals(""))
					ce.offY = Float.parseFloat(errorCheckElement.off_y);

				if (errorCheckElement.error_type != null && !errorCheckElement.error_type.equals(""))
					ce.type = Integer.parseInt(errorCheckElement.error_type);

				if (errorCheckElement.time != null && !errorCheckElement.time.equals(""))
					ce.time = Integer.parseInt(errorCheckElement.time);

				// For audio types, the label becomes the stored duration, so time "12" shows as
				// "12". The error text is used only when the error field is non-empty; otherwise
				// the label stays unset.
				if (errorCheckElement.error != null && !errorCheckElement.error.equals(""))
				{
					if (ce.type > TYPE_ERROR_DEFINE)
						ce.error = String.valueOf(ce.time);
					else
						ce.error = errorCheckElement.error;
				}
				
				ce.rectF = getRefFromElement(errorCheckElement, heightMup, widthMup);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return ce;
	}

	/**
	 * Scales the two stored corners into screen pixels and orders them so left is at most right
	 * and top is at most bottom. A missing or empty coordinate counts as 0.
	 */
	private RectF getRefFromElement(ErrorCheckElement errorCheckElement, float heightMup, float widthMup)
	{

		RectF recf = new RectF();

		String start_x = errorCheckElement.start_x;
		String start_y = errorCheckElement.start_y;
		String end_x = errorCheckElement.end_x;
		String end_y = errorCheckElement.end_y;

		float start_floatX = 0;
		float end_floatX = 0;
		float start_floatY = 0;
		float end_floatY = 0;

		if (start_x != null && !start_x.equals(""))
			start_floatX = Float.parseFloat(start_x) * widthMup;
		if (start_y != null && !start_y.equals(""))
			start_floatY = Float.parseFloat(start_y) * heightMup;
		if (end_x != null && !end_x.equals(""))
			end_floatX = Float.parseFloat(end_x) * widthMup;
		if (end_y != null && !end_y.equals(""))
			end_floatY = Float.parseFloat(end_y) * heightMup;

		// Example: start_x "200", end_x "100" and widthMup 1.5 give 300 and 150, so left = 150 and
		// right = 300.
		if (start_floatX < end_floatX)
		{
			recf.left = start_floatX;
			recf.right = end_floatX;
		}
		else
		{
			recf.left = end_floatX;
			recf.right = start_floatX;
		}

		if (start_floatY < end_floatY)
		{
			recf.top = start_floatY;
			recf.bottom = end_floatY;
		}
		else
		{
			recf.top = end_floatY;
			recf.bottom = start_floatY;
		}

		return recf;
	}

	/**
	 * Gates editing. With it false, no oval, type popup, drag or delete happens, but tapping a
	 * play icon still plays audio.
	 */
	public void setOptionEnable(boolean enable)
	{
		this.optionEnable = enable;
	}

	/**
	 * Keeps the caller's map itself, so later edits show up in it, and redraws.
	 */
	public void setCheckDatas(Map<Integer, CheckElement> checkDatas)
	{
		this.checkDatas = checkDatas;
		invalidate();
	}

	public Map<Integer, CheckElement> getCheckDatas()
	{
		return this.checkDatas;
	}

	/**
	 * Records the view size used for centering and popup placement, and clears the touch point so
	 * no old oval shows. It then decodes the image near that size and shrinks it with
	 * BitmapUtil.smallBM.
	 */
	public void setCanvasBg(String filePath, int width, int height)
	{

		screenW = width;
		screenH = height;

		cX = 0;
		cY = 0;
		MyLog.v(TAG, "screenW ＝ " + screenW);
		MyLog.v(TAG, "screenH ＝ " + screenH);

		bmBG = BitmapUtil.readBitmapAutoSize(filePath, (int) screenW, (int) screenH);

		bmBG = BitmapUtil.smallBM(bmBG, (int) screenW, (int) screenH);

		invalidate();

	}

	/**
	 * Starts a recording session. It resets the counter and schedules one tick per second with no
	 * initial delay. It then stops any playback and runs a SpeexRecorder on its own thread,
	 * writing to a new file named after the current time in milliseconds.
	 */
	public void startRadios()
	{
		time = 0;
		mTimer = new Timer();
		mTimeTask = new TimerTask()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(CHANGE_TIMER);
			}
		};
		mTimer.schedule(mTimeTask, 0, 1000);//毫秒为单位

		if (splayer != null)
			splayer.stop();

		fileName = String.valueOf(new Date().getTime());
		filePath = FileHelper.getVoiceFilePath() + fileName + ".spx";
		recorderInstance = new SpeexRecorder(filePath);
		Thread th = new Thread(recorderInstance);
		th.start();
		// Recording is switched on after the thread starts. doneRadios and the popup's dismiss
		// listener switch it off.
		recorderInstance.setRecording(true);

	}

	/**
	 * Ends the recording and turns it into an audio marker. If ticks displayed 00:00 through
	 * 00:04, time is 5 and the label is "5s".
	 */
	public void doneRadios()
	{
		
		handler.sendEmptyMessage(TIME_CANCLE);
		
		if (recorderInstance != null)
			recorderInstance.setRecording(false);

		setTimeStr(String.valueOf(time) + "s");
	}
	
	/**
	 * Builds an audio marker from the current oval and touch point. Its anchor is divided by the
	 * scale factors so it matches loaded markers. It keeps the recording path and duration, which
	 * getJsonCheck writes out.
	 */
	public void setTimeStr(String timeStr)
	{
		DrawView.CheckElement ce = new DrawView.CheckElement();
		ce.setId(index++);
		ce.setRectF(rectF);
		ce.setType(TYPE_ERROR_AUDIO);
		ce.setOffX(cX / widthMup);
		ce.setOffY(cY / heightMup);
		ce.setError(timeStr);
		ce.setFilePath(filePath);
		ce.setPlaying(false);
		ce.time = time;
		checkDatas.put(ce.getId(), ce);

		invalidate();

		if (checkHomeworkPopupWindow != null)
		{
			checkHomeworkPopupWindow.dismiss();
		}
	}

	/**
	 * Stores the list and original size only when the list is non-empty; otherwise it keeps the
	 * previous values and does not redraw.
	 */
	public void showErrors(double w, double h, List<Map<String, Object>> errors)
	{
		if (errors != null && !errors.isEmpty())
		{
			MyLog.v(TAG, "errors = " + errors.toString());
			oWidth = (float) w;
			oHeight = (float) h;
			this.errors = errors;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 设置画笔
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setTextSize(DipUtil.getIntDip(14));

		// Everything drawn below depends on the background being present.
		if (bmBG != null && !bmBG.isRecycled())
		{

			// 将bmBG显示在屏幕上
			float xp = (screenW - bmBG.getWidth()) / 2.0f;
			// Centers the bitmap. For example, screenW 1080 and a bitmap 1000 wide give xp = 40. A
			// bitmap wider than the view gets a negative offset, which is clamped to 0.
			float yp = (screenH - bmBG.getHeight()) / 2.0f;
			canvas.drawBitmap(bmBG, xp > 0 ? xp : 0, yp > 0 ? yp : 0, paint);

			// 设置画笔
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE); // 画笔属性是空心圆
			p.setTextSize(DipUtil.getIntDip(16));
			p.setAntiAlias(true); // 开启抗锯齿
			p.setColor(Color.GRAY);
			p.setStrokeWidth(3);
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(DipUtil.getIntDip(14));
			textPaint.setAntiAlias(true);

			// 绘制椭圆
			if (cX > 0 && cY > 0 && !isMovingLayout)
			{
				// Builds the oval from the two corners in any order. When cX > lastX and cY equals
				// lastY, no branch matches and the previous rectF stays.
				if (cX <= lastX && cY <= lastY)
					rectF = new RectF(cX, cY, lastX, lastY);
				else if (cX > lastX && cY > lastY)
					rectF = new RectF(lastX, lastY, cX, cY);
				else if (cX <= lastX && cY > lastY)
					rectF = new RectF(cX, lastY, lastX, cY);
				else if (cX > lastX && cY < lastY)
					rectF = new RectF(lastX, cY, cX, lastY);
				if (rectF != null)
					canvas.drawOval(rectF, p);
			}

			CheckElement ce;
			Bitmap playBM;
			Bitmap closeBM;
			// For each marker: choose its colour by type, load the play icon (pause image while
			// playing) if it has a local file or a URL, load the close icon only while showClose
			// is set, then draw the oval, the label and the icons. Icons are decoded from
			// resources on every draw.
			for (Iterator<CheckElement> it = checkDatas.values().iterator(); it.hasNext();)
			{
				playBM = null;
				closeBM = null;
				ce = it.next();
				boolean check = false;
				// 1 音符  2  节奏
				if (ce.getType() == TYPE_ERROR_NOTE)
				{
					p.setARGB(255, 230, 0, 18);
					paint.setARGB(255, 230, 0, 18);
					textPaint.setARGB(255, 230, 0, 18);
				}
				else if (ce.getType() == TYPE_ERROR_RHYTHM)
				{
					p.setARGB(255, 52, 170, 220);
					paint.setARGB(255, 52, 170, 220);
					textPaint.setARGB(255, 52, 170, 220);
				}
				else
				{
					p.setARGB(255, 153, 74, 204);
					paint.setARGB(255, 153, 74, 204);
				}
					

				
				if ((ce.getFilePath() != null && !(ce.getFilePath().equals(""))) || ((ce.web_url != null && !ce.web_url.equals(""))))
					check = true;

				if (check)
					if (ce.isPlaying)
					{
						playBM = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
					}
					else
					{
						playBM = BitmapFactory.decodeResource(getResources(), R.drawable.zanting);
					}

				// 1 音符 2 节奏
				if (ce.getType() == TYPE_ERROR_NOTE)
				{
					if (ce.isShowClose())
						closeBM = BitmapFactory.decodeResource(getResources(), R.drawable.hong);
				}
				else if (ce.getType() == TYPE_ERROR_RHYTHM)
				{
					if (ce.isShowClose())
						closeBM = BitmapFactory.decodeResource(getResources(), R.drawable.lan);
				}
				else if (ce.isShowClose())
					closeBM = BitmapFactory.decodeResource(getResources(), R.drawable.zi);
				
				// Each marker's own oval is drawn in screen pixels as stored. It is not rescaled
				// by widthMup or heightMup.
				canvas.drawOval(ce.getRectF(), p);

				// 绘制文字
				String tempError = ce.getError();
				// Counts 6-character lines, rounding up. For example, a 14-character label goes 14
				// to 8 to 2, giving 3 lines.
				int size = tempError.length();
				int lines = 1;
				while (size > 6)
				{
					size -= 6;
					lines++;
				}
				// Multi-line labels wrap with a StaticLayout 6 times 14dip wide. Single-line
				// labels get ">>" appended. The play icon is drawn left of the anchor. The close
				// icon is drawn 12dip per character, plus one, to its right. Both move down 13dip
				// per extra line.
				if (lines > 1)
				{
					StaticLayout layout = new StaticLayout(tempError, textPaint, DipUtil.getIntDip(14) * 6, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
					canvas.save();
					// 文本绘制开始的位置
					canvas.translate(ce.getOffX() * widthMup - 10, ce.getOffY() * heightMup + 10);
					layout.draw(canvas);
					canvas.restore();
				}
				else
					canvas.drawText(tempError + ">>", ce.getOffX() * widthMup - 10, ce.getOffY() * heightMup + 10 + DipUtil.getIntDip(14) * (lines - 1), paint);

				// 绘制播放语音
				if (playBM != null)
					canvas.drawBitmap(playBM, ce.getOffX() * widthMup - playBM.getHeight() - 10, ce.getOffY() * heightMup - DipUtil.getIntDip(10) - (playBM.getHeight() - DipUtil.getIntDip(12)) / 2 + DipUtil.getIntDip(13) * (lines - 1) + 10, paint);

				// 绘制选中时的删除按钮
				if (closeBM != null)
					canvas.drawBitmap(closeBM, ce.getOffX() * widthMup + DipUtil.getIntDip(12) * (tempError.length() + 1), ce.getOffY() * heightMup - DipUtil.getIntDip(10) - (closeBM.getHeight() - DipUtil.getIntDip(12)) / 2 + DipUtil.getIntDip(13) * (lines - 1) + 10, paint);
			}
		}
	}

	/**
	 * Gesture handling for outlining, dragging, the type popup, toggling the delete icon, deleting
	 * and playback, described case by case below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		// Returning true here is what makes the view receive the following MOVE and UP events.
		case MotionEvent.ACTION_DOWN:

			MyLog.v(TAG, "onTouchEvent() : ACTION_DOWN");
			// A new touch dismisses a type popup left open from the previous gesture.
			if (checkHomeworkPopupWindow != null)
			{
				checkHomeworkPopupWindow.dismiss();
				checkHomeworkPopupWindow = null;
			}
			cX = event.getX();
			cY = event.getY();
			lastX = cX;
			lastY = cY;

			MyLog.v(TAG, "cX = " + cX);
			MyLog.v(TAG, "cY = " + cY);

			// A miss returns -1, because the previous ACTION_UP reset curErrorId.
			curErrorId = getCurErrorId(cX, cY);
			MyLog.v(TAG, "curErrorId = " + curErrorId);
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			float newX = event.getX();
			float newY = event.getY();
			if (curErrorId > -1)
			{
				isMovingLayout = true;
			}
			else
			{
				isMovingLayout = false;
			}
			MyLog.v(TAG, "newX = " + newX);
			MyLog.v(TAG, "newY = " + newY);
			MyLog.v(TAG, "isMovingLayout = " + isMovingLayout);

			// Outline mode. The oval is redrawn only once the pointer has moved more than 8dip
			// from the down point on either axis, so a tap does not flash a tiny oval.
			if (!isMovingLayout)
			{
				lastX = newX;
				lastY = newY;
				if (optionEnable)
					if (Math.abs(lastX - cX) > BitmapUtil.dip2px(context, 8) || Math.abs(lastY - cY) > BitmapUtil.dip2px(context, 8))
					{
						invalidate();
					}
			}
			else
			{
				if (optionEnable)
				{
					// Moves the marker by the finger's change since the last event; offX is stored
					// unscaled, so the screen-pixel delta is divided by the factors.
					checkDatas.get(curErrorId).setOffX(checkDatas.get(curErrorId).getOffX() + (newX - lastX) / widthMup);
					checkDatas.get(curErrorId).setOffY(checkDatas.get(curErrorId).getOffY() + (newY - lastY) / heightMup);
					invalidate();
					lastX = newX;
					lastY = newY;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			MyLog.v(TAG, "onTouchEvent() : ACTION_UP");

			int scrollX = this.getScrollX();
			int scrollY = this.getScrollY();
			if (scrollX < 0)
			{
				if (scrollX < -10 || scrollY > 10)
				{
				}
			}
			else if (scrollX > total_Width - screenW)
			{
				if (scrollX < -10 || scrollY > 10)
				{
				}
			}
			if (scrollX < 0 || scrollX > total_Width - screenW)
			{
				if (Math.abs(scrollY) < 10)
				{
				}
			}
			// The three hit tests use the down point, not the up point, shifted by the scroll
			// offset.
			if (curErrorId != -1)
			{
				isMovingText = isMovingWord(curErrorId, cX + scrollX, cY + scrollY);
				isMovingError = isMovingError(curErrorId, cX + scrollX, cY + scrollY);
				isMovingPlay = isMovingPlay(curErrorId, cX + scrollX, cY + scrollY);
			}

			// Keeps the 150dip popup on screen. For example, with screenW 1080, cX 1000 and 150dip
			// = 450px, the space left is 80, so offX = 1080 - 450 = 630.
			offX = (screenW - cX) > DipUtil.getIntDip(150) ? cX : screenW - DipUtil.getIntDip(150);
			// showAsDropDown measures from the view's bottom, so subtracting screenH moves the
			// popup up to the touch, and subtracting 45dip more places it above the touch.
			offY = (cY) - screenH - DipUtil.getIntDip(45);
			// The type popup opens only after a drag of more than 5px on both axes, and only in
			// outline mode.
			if (optionEnable && java.lang.Math.abs(lastX - cX) > 5 && java.lang.Math.abs(lastY - cY) > 5)
				if (!isMovingLayout)
					showCheckHomeworkPopupWindow(offX, offY);
			// The three tap regions are side by side along the label: play is the 24dip before the
			// anchor, text runs from the anchor for 12dip per character, and delete takes the next
			// 24dip. A tap on the text toggles the delete icon.
			if (optionEnable && curErrorId > -1)
				if (isMovingText)
				{
					if (!checkDatas.get(curErrorId).isShowClose())
						checkDatas.get(curErrorId).setShowClose(true);
					else
						checkDatas.get(curErrorId).setShowClose(false);
					invalidate();
				}
			// Deleting needs two taps: one on the text to show the icon, then one on the icon.
			// Playback is stopped because the deleted marker may be the one playing.
			if (optionEnable && curErrorId > -1)
				if (isMovingError)
				{
					if (checkDatas.get(curErrorId).isShowClose())
					{
						checkDatas.remove(curErrorId);
						if (splayer != null)
							splayer.stop();
					}
					invalidate();
				}

			// Playback works regardless of optionEnable. Markers with a URL download or use a
			// cached copy; local ones play directly.
			if (curErrorId > -1 && isMovingPlay)
			{
				CheckElement ce = checkDatas.get(curErrorId);

				if (ce != null)
				{
					boolean check = false;

					if ((ce.getFilePath() != null && !(ce.getFilePath().equals(""))) || ((ce.web_url != null && !ce.web_url.equals(""))))
						check = true;

					if (check)
					{
						if (ce.isPlaying)
						{
							// The icon toggles between pause and play on this flag.
							checkDatas.get(curErrorId).isPlaying = false;
							onStopPlayingVoice(ce);
						}
						else
						{
							checkDatas.get(curErrorId).isPlaying = true;
							if (checkDatas.get(curErrorId).web_url != null && !checkDatas.get(curErrorId).web_url.equals(""))
								playNetVoiceClick(curErrorId);
							else
								onPlayingVoice(ce);
						}
					}
					handler.sendEmptyMessage(CHANGE_VIDEO_TYPE);
				}

			}

			// Resets the gesture state. onStopPlayingVoice above still relies on curErrorId, so
			// this reset must stay after the playback code.
			isMovingLayout = false;
			curErrorId = -1;
			break;
		}
		// For ACTION_UP and ACTION_MOVE, the result comes from View's default handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Plays a local recording. If the file is missing, it shows a toast and leaves the marker's
	 * isPlaying flag as set.
	 */
	public void onPlayingVoice(CheckElement ce)
	{
		if (FileHelper.isExist(ce.getFilePath()))
		{

			if (splayer != null)
			{
				// A player still running is stopped first, and the marker it played loses its
				// playing icon.
				splayer.stop();
				for (CheckElement other : checkDatas.values())
					if (other != ce)
						other.isPlaying = false;
				invalidate();
				splayer = new SpeexPlayer(ce.filePath);
			}
			else
			{
				splayer = new SpeexPlayer(ce.filePath);
			}

			// Only completion is handled. The marker's flag is cleared and a redraw is posted
			// through the handler instead of calling invalidate from the callback.
			splayer.setSpeexPlayerListener(new SpeexPlayer.SpeexPlayerListener()
			{

				@Override
				public void playingStoped(String voiceName)
				{

				}

				@Override
				public void playComption()
				{
					int id = ce.getId();
					checkDatas.get(id).isPlaying = false;
					handler.sendEmptyMessage(CHANGE_VIDEO_TYPE);
				}

				@Override
				public void playProcess(int process)
				{

				}

				@Override
				public void getTotalTime(long time)
				{

				}
			});

			splayer.startPlay(0);
		}
		else
		{
			CustomToast.show(context, R.string.file_exit);
		}
	}

	/**
	 * Stops playback and clears the flag of the marker under curErrorId. That is the tapped marker
	 * when called from ACTION_UP.
	 */
	public void onStopPlayingVoice(CheckElement ce)
	{
		if (splayer != null)
		{
			splayer.stop();
		}
		if (ce != null)
		{
			checkDatas.get(curErrorId).isPlaying = false;
		}
		handler.sendEmptyMessage(CHANGE_VIDEO_TYPE);
	}

	/**
	 * Returns the id of the last marker, in map order, whose label box contains the point. The box
	 * spans from 24dip left of the anchor to 14dip per character plus two to its right (or 8 times
	 * 12dip for wrapped labels), and vertically from 14dip above the anchor to 2dip below it plus
	 * 13dip per extra line.
	 */
	private Integer getCurErrorId(float oX, float oY)
	{
		MyLog.v(TAG, "getCurErrorId()");

		for (Iterator<CheckElement> it = checkDatas.values().iterator(); it.hasNext();)
		{
			CheckElement ce = it.next();
			// Same ceiling as onDraw. For example, length 13 gives 13 / 6 = 2, and the remainder
			// raises it to 3.
			int lines = 1;
			if (ce.getError().length() > 6)
			{
				lines = ce.getError().length() / 6;
				if (!(ce.getError().length() % 6 == 0))
					lines++;
			}

			{
				float minX = ce.getOffX() * widthMup - DipUtil.getIntDip(12) * 2;
				float maxX;
				float maxY;
				if (lines == 1)
				{
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(14) * (ce.getError().length() + 2);
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2);
				}
				else
				{
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * 8;
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2) + DipUtil.getIntDip(13) * (lines - 1);
				}
				if (oX >= minX && oX < maxX && oY < maxY && oY > ce.getOffY() * heightMup - DipUtil.getIntDip(14))
					curErrorId = ce.getId();

			}
		}
		return curErrorId;
	}

	/**
	 * 播放网络语音：本地已缓存则直接播放，否则先下载再播放
	 * 
	 * @param elementId 批改标记的 id
	 */
	public void playNetVoiceClick(int elementId)
	{
		// The cache name is the last path segment of the URL. For example, ".../voice/a.spx" is
		// cached as downloadVoicePath + "/a.spx". An existing cached file is played without any
		// network access.
		CheckElement element = checkDatas.get(elementId);
		if (element != null)
		{
			String url_path = element.web_url;

			File file = new File(FileHelper.downloadVoicePath);
			if (!file.exists())
			{
				file.mkdirs();
			}

			String paths[] = url_path.split("/");
			final String path = FileHelper.downloadVoicePath + "/" + paths[paths.length - 1];
			boolean isExit = false;
			File fil = new File(path);
			if (fil.exists())
			{
				isExit = true;
			}
			if (isExit)
			{
				element.filePath = path;
				onPlayingVoice(element);
			}
			else
			{
				// Without a network, it only shows a toast. The marker's isPlaying flag, already
				// set by the caller, stays set.
				if (!XutilsHttpClient.isNetWorkAvaiable(context))
				{
					CustomToast.show(context, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
					return;
				}
				// A progress dialog covers the download, from onStart until the file is complete
				// or the download fails.
				final Dialog dialog = Const.createAnimationDailog(context);
				XutilsHttpClient.getInstance(context).download(element.web_url, path, new RequestCallBack<File>()
				{
					@Override
					public void onStart()
					{
						dialog.show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						// Playback starts when the downloaded byte count reaches the total, not in
						// onSuccess.
						if (current == total)
						{
							element.filePath = path;
							onPlayingVoice(element);
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						dialog.dismiss();
						// A "Not Found" message selects a different toast from other failures.
						if (msg != null && msg.equals("Not Found"))
						{
							CustomToast.show(context, context.getResources().getString(R.string.video_file_exits));
						}
						else
						{
							CustomToast.show(context, context.getResources().getString(R.string.play_error_net));
						}
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						responseInfo.result.getPath();
					}
				});
			}
		}
	}

	/**
	 * 是否点击了删除按钮
	 */
	public boolean isMovingError(int currentId, float oX, float oY)
	{
		// Delete icon region. For a single-line label, it runs from 12dip per character to 12dip
		// per character plus two right of the anchor, and vertically from 14dip above the anchor
		// to 2dip below it. The marker is looked up by curErrorId.
		boolean movingError = false;
		int lines = 1;
		if (checkDatas != null && checkDatas.size() > 0)
		{
			CheckElement ce = checkDatas.get(curErrorId);
			
			if(ce != null){
				if (ce.getError().length() > 6)
				{
					lines = ce.getError().length() / 6;
					if (!(ce.getError().length() % 6 == 0))
						lines++;
				}
				
				float minX;
				float maxX;
				float maxY;
				if (lines == 1)
				{
					minX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * ce.getError().length();
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * (ce.getError().length() + 2);
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2);
				}
				else
				{
					minX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * 6;
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * 8;
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2) + DipUtil.getIntDip(13) * (lines - 1);
				}
				if (oX >= minX && oX < maxX && oY < maxY && oY > ce.getOffY() * heightMup - DipUtil.getIntDip(14))
					movingError = true;
			}
		}
		

		return movingError;
	}

	/**
	 * 是否点击了文字
	 */
	public boolean isMovingWord(int currentId, float oX, float oY)
	{
		// Text region, from the anchor to 12dip per character (6 characters when wrapped). For
		// example, a 4-character label at 12dip = 36px covers anchor x to anchor x + 144.
		boolean movingWord = false;
		int lines = 1;

		if (checkDatas != null && checkDatas.size() > 0)
		{
			CheckElement ce = checkDatas.get(curErrorId);
			
			if(ce != null){
				if (ce.getError().length() > 6)
				{
					lines = ce.getError().length() / 6;
					if (!(ce.getError().length() % 6 == 0))
						lines++;
				}

				float maxX;
				float maxY;
				if (lines == 1)
				{
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * ce.getError().length();
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2);
				}
				else
				{
					maxX = ce.getOffX() * widthMup + DipUtil.getIntDip(12) * 6;
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2) + DipUtil.getIntDip(13) * (lines - 1);
				}
				if (oX >= ce.getOffX() * widthMup && oX < maxX && oY < maxY && oY > ce.getOffY() * heightMup - DipUtil.getIntDip(14))
					movingWord = true;
			}
		}
		


		return movingWord;
	}

	/**
	 * 是否点击了播放按钮
	 */
	public boolean isMovingPlay(int currentId, float oX, float oY)
	{
		// Play icon region, the 24dip strip just left of the anchor, with the same vertical bounds
		// as the other regions.
		boolean movingPlay = false;
		int lines = 1;

		if (checkDatas != null && checkDatas.size() > 0)
		{
			CheckElement ce = checkDatas.get(curErrorId);
			
			if(ce != null){
				if (ce.getError().length() > 6)
				{
					lines = ce.getError().length() / 6;
					if (!(ce.getError().length() % 6 == 0))
						lines++;
				}
				
				float minX = ce.getOffX() * widthMup - DipUtil.getIntDip(12) * 2;
				float maxY;
				if (lines == 1)
				{
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2);
				}
				else
				{
					maxY = ce.getOffY() * heightMup + DipUtil.getIntDip(2) + DipUtil.getIntDip(13) * (lines - 1);
				}
				if (oX >= minX && oX < ce.getOffX() * widthMup && oY < maxY && oY > ce.getOffY() * heightMup - DipUtil.getIntDip(14))
					movingPlay = true;
			}
		}

		return movingPlay;
	}

	/**
	 * One marker. It is an inner class, so it is created only through a DrawView instance. offX
	 * and offY are the unscaled label anchor, rectF is the oval as stored, web_url and filePath
	 * are the remote and local audio, and time is a duration in seconds.
	 */
	public class CheckElement
	{
		/**
		 * Also the marker's key in checkDatas; the two must stay equal for lookups by id to work.
		 */
		private Integer id;
		private float offX;
		private float offY;
		private String error;
		private boolean showClose = false;
		private int type;
		public String web_url;
		private String filePath;
		private boolean isPlaying = false;
		private RectF rectF;
		private int time;

		public RectF getRectF()
		{
			return rectF;
		}

		public void setRectF(RectF rectF)
		{
			this.rectF = rectF;
		}

		public boolean isPlaying()
		{
			return isPlaying;
		}

		public void setPlaying(boolean isPlaying)
		{
			this.isPlaying = isPlaying;
		}

		public String getFilePath()
		{
			return filePath;
		}

		public void setFilePath(String filePath)
		{
			this.filePath = filePath;
		}

		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public float getOffX()
		{
			return offX;
		}

		public void setOffX(float offX)
		{
			this.offX = offX;
		}

		public float getOffY()
		{
			return offY;
		}

		public void setOffY(float offY)
		{
			this.offY = offY;
		}

		public String getError()
		{
			return error;
		}

		public void setError(String error)
		{
			this.error = error;
		}

		public Integer getId()
		{
			return id;
		}

		public void setId(Integer id)
		{
			this.id = id;
		}

		public boolean isShowClose()
		{
			return showClose;
		}

		public void setShowClose(boolean showClose)
		{
			this.showClose = showClose;
		}
	}

	/**
	 * Applies the Scroller's animated position on each frame and asks for another frame until the
	 * animation finishes.
	 */
	@Override
	public void computeScroll()
	{
		MyLog.v(TAG, "computeScroll()");
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
		else
		{
			super.computeScroll();
		}
	}

	/**
	 * Opens the non-focusable 150 by 45 dip type picker at offsets measured from this view's
	 * bottom-left corner. Its three buttons report to onClick.
	 */
	private void showCheckHomeworkPopupWindow(float offX, float offY)
	{

		View view = inflater.inflate(R.layout.check_homework_popwindow, null);
		checkHomeworkPopupWindow = new PopupWindow(view, DipUtil.getIntDip(150), DipUtil.getIntDip(45), false);
		note_error = view.findViewById(R.id.note_error);
		rhythm_error = view.findViewById(R.id.rhythm_error);
		define_error = view.findViewById(R.id.define_error);
		note_error.setOnClickListener(this);
		rhythm_error.setOnClickListener(this);
		define_error.setOnClickListener(this);
		checkHomeworkPopupWindow.showAsDropDown(this, (int) offX, (int) offY);
	}

	/**
	 * Shows the full-screen recording panel. Its start, done and cancel buttons report to onClick,
	 * and the timer text starts at "00:00".
	 */
	private void showRadiosPopupWindow()
	{
		View view = inflater.inflate(R.layout.alert_radios, null);

		int height = (int) Utilty.getHeightInPx(context);// 获取屏幕高度
		int width = (int) Utilty.getWidthInPx(context);// 获取屏幕宽度

		start_button = view.findViewById(R.id.start);
		done_button = view.findViewById(R.id.done);
		cancle_button = view.findViewById(R.id.button_cancle);

		text_time = view.findViewById(R.id.text_time);
		view_gif = view.findViewById(R.id.volume);
		view.findViewById(R.id.star_layout).setVisibility(View.GONE);

		start_button.setOnClickListener(this);
		done_button.setOnClickListener(this);
		cancle_button.setOnClickListener(this);
		text_time.setText("00:00");
		view_gif.setGifImage(R.drawable.record);

		radiosPopupWindows = new PopupWindow(view, width, height, true);
		// Closing the window by cancel or back also stops a recording still running.
		radiosPopupWindows.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				handler.sendEmptyMessage(TIME_CANCLE);
				if (recorderInstance != null)
					recorderInstance.setRecording(false);
			}
		});

		radiosPopupWindows.showAsDropDown(view);
	}

	/**
	 * Custom-text picker, 100 by 120 dip, placed at x and y. It offers a text field for new
	 * comments and a list of saved ones; either one creates a TYPE_ERROR_DEFINE marker at the
	 * current touch point.
	 */
	private void showDefineErrorWindow(final float x, final float y)
	{
		View view = inflater.inflate(R.layout.define_error, null);
		// The popup is focusable and requests the input method so the text field can open the soft
		// keyboard.
		defineerrorPopupWindow = new PopupWindow(view, DipUtil.getIntDip(100), DipUtil.getIntDip(120), true);
		defineerrorPopupWindow.setFocusable(true);
		defineerrorPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		defineerrorPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		defineerrorPopupWindow.setOutsideTouchable(true);

		view.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float touchx = event.getX();
				float touchy = event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Dismisses on a down event outside the box from x to x + 100dip and from y to
					// y + 120dip.
					if (touchx < x || touchx > DipUtil.getIntDip(100) + x || touchy < y || touchy > DipUtil.getIntDip(120) + y)
					{
						if (defineerrorPopupWindow != null)
							defineerrorPopupWindow.dismiss();
					}
				}
				// Any touch in the popup clears the touch point, hiding the preview oval.
				// Returning false lets the list and text field still handle the touch.
				cX = 0;
				cY = 0;
				invalidate();
				return false;
			}
		});

		final EditText errorET = view.findViewById(R.id.error);
		final ListView errorLL = view.findViewById(R.id.list);
		errorET.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				String error = errorET.getText().toString();

				// Blank input is ignored, but the editor action is still consumed.
				if (error == null || "".equals(error.trim()))
					return true;

				DrawView.CheckElement ce = new DrawView.CheckElement();
				ce.setId(index++);
				ce.setRectF(rectF);
				ce.setType(TYPE_ERROR_DEFINE);
				ce.setOffX(cX / widthMup);
				ce.setOffY(cY / heightMup);
				ce.setError(errorET.getText().toString());
				checkDatas.put(ce.getId(), ce);
				// Typed texts are added to the saved list, so they appear in the list next time.
				// Picking from the list does not add duplicates.
				defineData.add(ce.getError());

				// Joins the texts with commas and drops the trailing one. For example, ["a", "b"]
				// becomes "a,b," and then "a,b".
				String data = "";
				for (int i = 0; i < defineData.size(); i++)
				{
					data += defineData.get(i);
					data += ",";
				}
				if (data.length() > 1)
				{
					data = data.substring(0, data.length() - 1);
				}
				MyLog.v(TAG, "data = " + data);
				userSP.edit().putString("define_error", data).commit();
				invalidate();
				defineerrorPopupWindow.dismiss();
				return true;
			}
		});

		errorLL.setAdapter(new ErrorAdapter(defineData));

		errorLL.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				MyLog.v(TAG, "onItemClick() : arg2 = " + position + ", arg3 = " + id);
				CheckElement ce = new CheckElement();
				ce.setId(index++);
				ce.setRectF(rectF);
				ce.setType(TYPE_ERROR_DEFINE);
				ce.setOffX(cX / widthMup);
				ce.setOffY(cY / heightMup);
				ce.setError(defineData.get(position));
				checkDatas.put(ce.getId(), ce);
				invalidate();
				defineerrorPopupWindow.dismiss();
			}
		});

		defineerrorPopupWindow.showAsDropDown(this, (int) x, (int) y);

	}

	/**
	 * 定义错误类型
	 */
	public void defineError()
	{
		// Non-cancelable sheet with two choices: text leads to wordError, voice leads to the
		// recording panel. Each choice also logs an analytics event.
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem(context.getResources().getString(R.string.word), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						// 文字评语统计
						MobclickAgent.onEvent(context, "WordsComments_case");
						wordError();
					}
				}).addSheetItem(context.getResources().getString(R.string.radios), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						// 语音评语统计
						MobclickAgent.onEvent(context, "SoundComments_case");
						showRadiosPopupWindow();
					}
				}).show();
	}

	/**
	 * Handles the recording panel buttons and the type picker buttons.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.start:
			startRadios();
			if (start_button != null)
			{
				// Blocks a second start, which would start another recorder over the same session.
				start_button.setClickable(false);
			}
			break;

		case R.id.done:

			doneRadios();
			if (radiosPopupWindows != null)
			{
				radiosPopupWindows.dismiss();
				radiosPopupWindows = null;
			}
			break;

		case R.id.button_cancle:

			if (radiosPopupWindows != null)
			{
				radiosPopupWindows.dismiss();
				radiosPopupWindows = null;
			}

			// Cancel adds no marker. The dismiss listener switches the recorder off.
			handler.sendEmptyMessage(TIME_CANCLE);
			break;

		// Note and rhythm markers get a fixed label and take the current oval and touch point.
		// They are unscaled like other new markers.
		case R.id.note_error:
			MyLog.v(TAG, "音符错误");
			DrawView.CheckElement ce = new DrawView.CheckElement();
			ce.setId(index++);
			ce.setRectF(rectF);
			ce.setType(TYPE_ERROR_NOTE);
			ce.setOffX(cX / widthMup);
			ce.setOffY(cY / heightMup);
			ce.setError("音符错误");
			checkDatas.put(ce.getId(), ce);
			if (checkHomeworkPopupWindow != null)
			{
				checkHomeworkPopupWindow.dismiss();
				checkHomeworkPopupWindow = null;
			}
			invalidate();
			break;
		case R.id.rhythm_error:
			MyLog.v(TAG, "节奏错误");
			ce = new DrawView.CheckElement();
			ce.setId(index++);
			ce.setRectF(rectF);
			ce.setType(TYPE_ERROR_RHYTHM);
			ce.setOffX(cX / widthMup);
			ce.setOffY(cY / heightMup);
			ce.setError("节奏错误");
			checkDatas.put(ce.getId(), ce);
			if (checkHomeworkPopupWindow != null)
			{
				checkHomeworkPopupWindow.dismiss();
				checkHomeworkPopupWindow = null;
			}
			invalidate();
			break;
		case R.id.define_error:
			defineError();
			break;
		}
	}

	/**
	 * Replaces the type picker with the custom-text picker, 30dip lower than where the type picker
	 * was.
	 */
	public void wordError()
	{
		if (checkHomeworkPopupWindow != null)
		{
			checkHomeworkPopupWindow.dismiss();
			checkHomeworkPopupWindow = null;
		}
		offY = offY + DipUtil.getIntDip(30);
		showDefineErrorWindow(offX, offY);
	}

	/**
	 * After this, onDraw draws nothing until setCanvasBg loads a new image.
	 */
	public void clear()
	{
		if (bmBG != null && !bmBG.isRecycled())
		{
			bmBG.recycle();
		}
		checkDatas.clear();
	}

	/**
	 * Writes every marker into a list of maps under the page key. The rect, offset and time values
	 * are stored as numbers, while the loader parses strings. Each marker needs a rectF here.
	 */
	public void getJsonCheck(Map<String, Object> errors, String page)
	{
		List<Map<String, Object>> error_arr = new ArrayList<Map<String, Object>>();
		Map<String, Object> error;
		for (Iterator<CheckElement> it = checkDatas.values().iterator(); it.hasNext();)
		{
			error = new HashMap<String, Object>();

			CheckElement ce = it.next();
			error.put("error_type", ce.getType());
			error.put("start_x", ce.getRectF().left);
			error.put("start_y", ce.getRectF().top);
			error.put("end_x", ce.getRectF().right);
			error.put("end_y", ce.getRectF().bottom);
			error.put("off_x", ce.getOffX());
			error.put("off_y", ce.getOffY());
			error.put("time", ce.time);
			
			// Markers with a local recording send its path as "mp3" and a fixed label in place of
			// their text.
			if(ce.filePath != null && !ce.filePath.equals("")){
				error.put("mp3", ce.filePath);
				error.put("error", "语音");
			}
			else{
				error.put("error", ce.getError());
			}
			
			error_arr.add(error);
		}
		errors.put(page, error_arr);
	}
}
