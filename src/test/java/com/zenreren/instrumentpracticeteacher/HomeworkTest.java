/*
 * Drives the teacher app's homework screens under Robolectric and checks both what they show and
 * what BackendServer records. The helpers at the top act as a user would: switching tabs, pulling
 * lists, touching a page's DrawView, and answering popups, action sheets and recordings. Other
 * helpers read state back: list columns, tab titles, a page's marks, and the works and files in
 * the server's JSON, parsed with Gson. Each test logs in, opens an entry screen, opens a work from
 * its list row, acts on it, and compares the screen with the server. Many steps read statics the
 * app fills in, so a screen must be started before they are used.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckedHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckingHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.homeworkhelp.HelpCheckedHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.fragment.homeworkhelp.HelpIgnoreHomeworkFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.DipUtil;
import com.zenreren.instrumentpracticeteacher.utils.FileHelper;
import com.zenreren.instrumentpracticeteacher.widget.DrawView;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.UrlTouchImageView;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The homework area: the check-work tab and its two lists, ignoring, correcting a work, seeing a
 * corrected one, reminding a student, browsing a work's pictures and the homework help screen.
 */
public class HomeworkTest extends AppTestCase {

	// ---------------------------------------------------------------- helpers

	/** Logs in and shows the main screen's check-work tab, as a tap on its tab does. */
	private static MainActivity checkTab() {
		logIn();
		MainActivity main = start(MainActivity.class);
		// Tag "1" is the check-work tab. MainActivity.tabHost is a static that is read only after
		// start, so this line has to follow start.
		MainActivity.tabHost.setCurrentTabByTag("1");
		settle();
		return main;
	}

	/** The two tab titles of the check-work tab. */
	private static List<String> tabTitles(View root) {
		// vp_title holds one child per tab, each with a tab_name TextView. Titles come back in
		// child order, e.g. "[待批改(3), 已批改(1)]", where the number in each title is that list's
		// count.
		ViewGroup indicator = (ViewGroup) root.findViewById(R.id.vp_title);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			out.add(((TextView) indicator.getChildAt(i).findViewById(R.id.tab_name)).getText().toString());
		}
		return out;
	}

	/** The list's rows, laid out as the screen draws them. */
	private static ListView rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.list);
		// A ListView only has child views for the rows it has laid out, so it is measured and laid
		// out here at 720 by 20000 px. The tall height makes every loaded row a child, so
		// getChildCount equals the rows shown, e.g. 10 for one full page.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 20000);
		return list;
	}

	/** The text of view id in each row of the list. */
	private static List<String> column(View page, int id) {
		ListView list = rows(page);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row must hold a TextView with this id; a row without one throws
			// NullPointerException here.
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static String toast() {
		// Reads the text through the toast's own tv_toast view. If no toast has been shown,
		// getLatestToast returns null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** A pull past the list's end (up) or top (down), and the second the list waits before loading. */
	private static void pull(View page, boolean down) {
		PullToRefreshView view = (PullToRefreshView) page.findViewById(R.id.pull_refresh_view);
		if (down) {
			// A pull down refreshes from the header, i.e. reloads from the first page; a pull up
			// refreshes from the footer, i.e. asks for the next page.
			view.headerRefreshing();
		} else {
			view.footerRefreshing();
		}
		// One second covers the wait the list makes before loading; without it the load would
		// still be pending when the caller counts rows.
		advance(1000);
	}

	/** A form POST from the logged-in app (its session), waited for. */
	private static void post(String url, String... fields) {
		RequestParams params = new RequestParams();
		// The fields are name/value pairs, e.g. ("a","1","b","2") gives a=1 and b=2. An odd count
		// throws ArrayIndexOutOfBoundsException when it reaches the last name.
		for (int i = 0; i < fields.length; i += 2) {
			params.addBodyParameter(fields[i], fields[i + 1]);
		}
		// Going through the app's own XutilsHttpClient sends the session cookies that later tests
		// clear and restore. The callbacks are empty, so the result can only be seen in
		// BackendServer's state.
		XutilsHttpClient.getInstance(MainActivity.mainActivity).send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		settle();
	}

	/** The teacher sends n works of course 5012 to student 2001, as the course page does. */
	private static void sendWorks(int n) {
		for (int i = 0; i < n; i++) {
			// Each call adds one work for the same book, course and student from the logged-in
			// teacher's uid. For example, sendWorks(9) on top of the three seeded unchecked works
			// gives 12.
			post(TeacherConfig.TASK_SEND_TEACHER_TO_STUDENT_URL, "book_id", "501", "courses_id", "5012", "sid", "2001",
					"tid", String.valueOf(MainActivity.uid), "type", "1");
		}
	}

	/** Opens the row at index of the list page as a tap does, and starts the screen it asks for. */
	private static HomeworkCheckDetailsActivity open(View page, int index) {
		return opened(page, index).get();
	}

	/** As open, giving the screen's controller, to take it on through its life as Android does. */
	private static ActivityController<HomeworkCheckDetailsActivity> opened(View page, int index) {
		// The click makes MainActivity start the details screen. getNextStartedActivity consumes
		// that intent, and setup runs the built activity through create, start and resume.
		rows(page).getChildAt(index).performClick();
		ActivityController<HomeworkCheckDetailsActivity> screen = Robolectric.buildActivity(HomeworkCheckDetailsActivity.class,
				shadowOf(MainActivity.mainActivity).getNextStartedActivity()).setup();
		settle();
		final HomeworkCheckDetailsActivity detail = screen.get();
		// Marking and touching need two things: page 0's DrawView attached to the pager, and the
		// page's picture saved as a non-empty test0.jpg in TeacherConfig.DIR. Polling covers both.
		waitFor("the work's first page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(detail, 0) != null && new File(TeacherConfig.DIR, "test0.jpg").length() > 0;
			}
		});
		settle();
		return screen;
	}

	/** The DrawView of page index of the work screen. */
	private static DrawView page(Activity detail, int index) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.guidePages);
		// ViewPager children need not follow adapter order, so page index is found by identity
		// against the screen's mImageViews list. The result is null while that page is not
		// attached.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) == ((List<?>) field(detail, "mImageViews")).get(index)) {
				return (DrawView) pager.getChildAt(i);
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField searches only the runtime class, so a field declared in a
			// superclass throws NoSuchFieldException. It is rethrown as AssertionError so the test
			// fails with its cause.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A finger on the page: down, moves, up; the page is drawn after each, as the screen does. */
	private static void touch(DrawView page, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// Coordinates come in x,y pairs: the first pair is DOWN, the last is UP, and those
			// between are MOVE. A single pair would only send DOWN, so a tap is written as one
			// point twice, e.g. (45,55,45,55) sends DOWN then UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0);
			page.dispatchTouchEvent(e);
			e.recycle();
			// createBitmap throws for a zero width or height, which an unlaid page has, so each
			// size is at least 1.
			page.draw(new Canvas(Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()), Bitmap.Config.ARGB_8888)));
			settle();
		}
	}

	/** Rings a part of (x, y, x+60, y+40) and picks the button of the popup that then shows. */
	private static void mark(DrawView page, float x, float y, int button) {
		// Tracing (40,60) sends DOWN 40,60, MOVE 70,80, MOVE 100,100, then UP 100,100. Repeating
		// the last point makes the UP land where the drag ended, and the resulting ring is later
		// reported at its left and top, 40,60.
		touch(page, x, y, x + 30, y + 20, x + 60, y + 40, x + 60, y + 40);
		popup().findViewById(button).performClick();
		settle();
	}

	private static View popup() {
		// Always the most recently shown popup of the application, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks item index of the action sheet that shows last. */
	private static void sheetItem(int index) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(index).performClick();
		// The sheet's items are the children of lLayout_content in order. In these tests item 1
		// leads to the recording popup and item 0 to typed text or a written comment.
		settle();
	}

	/** Records about a second of voice in the recording popup that shows last. */
	private static void record() throws InterruptedException {
		// The popup is captured once, so the start and done buttons are clicked on the same
		// recorder.
		View recorder = popup();
		recorder.findViewById(R.id.start).performClick();
		// Real time rather than the test clock, because the recording grows in real time, the same
		// thing assertRecorderStopped measures.
		Thread.sleep(1200);
		settle();
		recorder.findViewById(R.id.done).performClick();
		Thread.sleep(200);
		settle();
	}

	/**
	 * Starts a recording in the recording popup that shows last, lets it run a moment, and closes
	 * the popup with its cancel button, or with the back key when withBack.
	 */
	private static void recordThenClose(boolean withBack) throws InterruptedException {
		popup().findViewById(R.id.start).performClick();
		// The 300 ms lets the recording begin and its file exist before the popup is closed.
		Thread.sleep(300);
		settle();
		if (withBack) {
			back();
		} else {
			popup().findViewById(R.id.button_cancle).performClick();
		}
	}

	/** The back key, as the popup that shows last takes it. */
	private static void back() {
		// Keys go to the popup window's root view, so the popup's own key handling sees them, as
		// one full press: down, then up.
		View window = popup().getRootView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Fails while the recording's file still grows, as it does while the microphone records. */
	private static void assertRecorderStopped(Object owner) throws InterruptedException {
		// The owner is the DrawView for a voice mark or the activity for a voice comment; each
		// keeps its own private filePath.
		File file = new File((String) field(owner, "filePath"));
		Thread.sleep(100);
		long length = file.length();
		Thread.sleep(300);
		// The two lengths are taken 300 ms apart, and equal values mean nothing was written in
		// between. A file that was never created reads 0 both times and also passes.
		assertEquals(file.getName(), length, file.length());
	}

	/** Where the popup that shows last sits in the screen's window: x, y. */
	private static int[] place() {
		// The popup root's params are WindowManager.LayoutParams, whose x and y are the offsets
		// the popup was shown at. This allows comparisons such as a word window 30 dp below the
		// mark popup.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup().getRootView().getLayoutParams();
		return new int[] {at.x, at.y};
	}

	/** The marks a page shows, as "type:label@ring's left,top" in id order. */
	private static String marks(DrawView page) {
		List<String> out = new ArrayList<String>();
		// getCheckDatas is keyed by integers. Copying it into a TreeMap orders the marks by key,
		// so the string is stable, e.g. "[1:音符错误@40,60, 2:节奏错误@40,160]".
		for (DrawView.CheckElement ce : new TreeMap<Integer, DrawView.CheckElement>(page.getCheckDatas()).values()) {
			out.add(ce.getType() + ":" + ce.getError() + "@" + Math.round(ce.getRectF().left) + "," + Math.round(ce.getRectF().top));
		}
		return out.toString();
	}

	/** The stand-in's record of work id. */
	private static JsonObject work(String id) {
		// The works state is a JSON array of objects, scanned for a matching id string. An unknown
		// id fails the test with AssertionError.
		for (JsonElement e : JsonParser.parseString(BackendServer.state("works")).getAsJsonArray()) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no work " + id);
	}

	private static String text(JsonObject o, String key) {
		// A missing key makes get return null, and getAsString then throws NullPointerException.
		return o.get(key).getAsString();
	}

	/** The marks of page 0 that the app sent with work id, as "type:label@ring". */
	private static List<String> sentMarks(String id) {
		// The MIME decoder accepts Base64 broken into lines. The decoded UTF-8 text is a JSON
		// object whose "page0" array holds the first page's marks.
		String json = new String(Base64.getMimeDecoder().decode(text(work(id), "correct_result")), StandardCharsets.UTF_8);
		List<String> out = new ArrayList<String>();
		for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("page0")) {
			JsonObject m = e.getAsJsonObject();
			// Same form as marks, plus " <mp3>" when the mark carries an upload path, e.g.
			// "4:语音@40,260 task_correct_audio/1001/x.spx".
			out.add(m.get("error_type").getAsInt() + ":" + text(m, "error") + "@" + Math.round(m.get("start_x").getAsFloat())
					+ "," + Math.round(m.get("start_y").getAsFloat()) + (m.has("mp3") ? " " + text(m, "mp3") : ""));
		}
		return out;
	}

	// ---------------------------------------------------------------- 1. the check-work tab

	@Test
	public void tabShowsSeedCountsAndBothLists() {
		MainActivity main = checkTab();
		// The seed holds three unchecked works and one checked work, and the counts appear in the
		// tab titles.
		assertEquals("[待批改(3), 已批改(1)]", tabTitles(main.getWindow().getDecorView()).toString());
		View unchecked = CheckingHomeworkFragment.checkingHomeworkFragment.getView();
		assertEquals("[练习曲 第1首, 空弦练习, C大调音阶]",
				column(unchecked, R.id.title).toString());
		// Row 0 is the unfinished work that the ignore and remind tests rely on.
		assertEquals("[未提交, 已提交, 已提交]", column(unchecked, R.id.status).toString());
		View checked = CheckedHomeworkFragment.checkedHomeworkFragment.getView();
		assertEquals("[未查阅]", column(checked, R.id.status).toString());
		assertEquals("学生:明明", column(checked, R.id.student).get(0));
	}

	@Test
	public void ignoringRemovesTheWorkButNotAnUnfinishedOne() {
		checkTab();
		View unchecked = CheckingHomeworkFragment.checkingHomeworkFragment.getView();
		// Ignoring row 0 is refused because that work is not finished: only a toast shows, and the
		// list is unchanged.
		rows(unchecked).getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("您的学生还未完成该作业，请完成后进行忽略！", toast());
		// peek leaves the intent in place, so comparing it after the long press proves that press
		// started no new screen.
		Intent opened = shadowOf(MainActivity.mainActivity).peekNextStartedActivity();
		longPress(rows(unchecked).getChildAt(2).findViewById(R.id.title));
		assertEquals(opened, shadowOf(MainActivity.mainActivity).peekNextStartedActivity()); // the press opens no work
		assertEquals("确定忽略吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming ignores row 2, which is work 3001. The list drops it, and the server stores
		// ignored as "1".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("[练习曲 第1首, 空弦练习]", column(unchecked, R.id.title).toString());
		assertEquals("1", text(work("3001"), "ignored"));
	}

	@Test
	public void pullUpPagesPullDownReloadsAndTheUpdateBroadcastMovesOneCount() {
		logIn();
		sendWorks(9); // 12 unchecked works: more than the list's page of 10
		start(MainActivity.class);
		MainActivity.tabHost.setCurrentTabByTag("1");
		settle();
		View unchecked = CheckingHomeworkFragment.checkingHomeworkFragment.getView();
		assertEquals(10, rows(unchecked).getChildCount());
		// A pull up run while offline is a failed page load. The next pull must still bring rows
		// 11 and 12, with none skipped or repeated.
		offline(() -> pull(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), false)); // a page that failed
		pull(unchecked, false);
		assertEquals(12, rows(unchecked).getChildCount());
		pull(unchecked, false);
		// At 12 of 12 the third pull finds nothing more and says so in a toast.
		assertEquals("没有更多数据了", toast());
		sendWorks(1);
		// With a 13th work, a pull down reloads only the first page of 10; the next pull up then
		// reaches 13.
		pull(unchecked, true);
		assertEquals(10, rows(unchecked).getChildCount());
		pull(unchecked, false);
		assertEquals(13, rows(unchecked).getChildCount());

		MainActivity.tabHost.setCurrentTabByTag("0");
		settle();
		MainActivity.tabHost.setCurrentTabByTag("1");
		settle();
		unchecked = CheckingHomeworkFragment.checkingHomeworkFragment.getView();
		assertEquals(10, rows(unchecked).getChildCount()); // back to the first page, not it again below the rest
		View root = MainActivity.mainActivity.getWindow().getDecorView();
		assertEquals("[待批改(13), 已批改(1)]", tabTitles(root).toString());
		// The titles go from 13 and 1 to 12 and 2 with no server change in between, so the
		// broadcast alone moves one count.
		MainActivity.mainActivity.sendBroadcast(new Intent("com.homework.update"));
		settle();
		assertEquals("[待批改(12), 已批改(2)]", tabTitles(root).toString());
	}

	// ---------------------------------------------------------------- 2. correcting a work

	@Test
	public void aWorkIsCorrectedWithMarksAVoiceMarkAndACommentThenListedAsChecked() throws Exception {
		checkTab();
		// Row 2 of the unchecked list is work 3001.
		final HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 2);
		assertEquals("C大调音阶", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		// Marking only starts after layout_modify; before it, touches make no marks, as the next
		// test shows.
		click(detail, R.id.layout_modify);
		DrawView page = page(detail, 0);
		mark(page, 40, 60, R.id.note_error);
		mark(page, 40, 160, R.id.rhythm_error);
		// A define_error mark followed by sheet item 1 and a recording becomes a voice mark of
		// type 4. The types seen here are 1 note, 2 rhythm, 3 typed and 4 voice.
		mark(page, 40, 260, R.id.define_error);
		sheetItem(1);
		record();
		assertEquals("[1:音符错误@40,60, 2:节奏错误@40,160, 4:2s@40,260]", marks(page));

		click(detail, R.id.layout_comment);
		// Item 0 opens the written comment, whose rating and text become the work's star and
		// comment.
		sheetItem(0);
		View comment = popup();
		((RatingBar) comment.findViewById(R.id.ratingbar_word)).setRating(4);
		((EditText) comment.findViewById(R.id.content)).setText("第二小节节奏不稳");
		comment.findViewById(R.id.button_ok).performClick();

		click(detail, R.id.btn_right);
		// btn_neg is the confirm dialog's button these tests press to send.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		waitFor("the work sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		// A finished send starts ShareActivity for the same work id.
		ShareActivity share = (ShareActivity) startNext(detail);
		assertEquals("3001", share.getIntent().getStringExtra("task_id"));
		JsonObject sent = work("3001");
		assertEquals("1", text(sent, "status"));
		assertEquals("4", text(sent, "star"));
		assertEquals("第二小节节奏不稳", text(sent, "comment"));
		// error_num counts all three marks, the voice mark included.
		assertEquals("3", text(sent, "error_num"));
		List<String> marks = sentMarks("3001");
		assertEquals("[1:音符错误@40,60, 2:节奏错误@40,160]", marks.subList(0, 2).toString());
		// Only the upload path after the first space is kept. The test checks its prefix and .spx
		// ending, then finds it quoted, as an exact entry, in the server's files.
		String voice = marks.get(2).substring(marks.get(2).indexOf(' ') + 1);
		assertTrue(marks.get(2), marks.get(2).startsWith("4:语音@40,260 task_correct_audio/1001/") && voice.endsWith(".spx"));
		assertTrue(BackendServer.state("files").contains("\"" + voice + "\""));
		assertEquals(1, work("3001").getAsJsonArray("photo_arr").size()); // the rendered page

		settle();
		View root = MainActivity.mainActivity.getWindow().getDecorView();
		// The corrected work moves one count from the unchecked tab to the checked tab.
		assertEquals("[待批改(2), 已批改(2)]", tabTitles(root).toString());
		View checked = CheckedHomeworkFragment.checkedHomeworkFragment.getView();
		// The checked list is reloaded so the new work shows first.
		pull(checked, true);
		assertEquals("[C大调音阶, 小步舞曲]", column(checked, R.id.title).toString());
		HomeworkCheckDetailsActivity seen = open(checked, 0);
		// Reopened from the server, the voice mark's label reads "2" where the live mark read
		// "2s".
		assertEquals("[1:音符错误@40,60, 2:节奏错误@40,160, 4:2@40,260]", marks(page(seen, 0)));
		assertEquals(View.GONE, seen.findViewById(R.id.layout_modify).getVisibility());
	}

	@Test
	public void aTypedMarkIsPlacedAMarkRemovedAndAVoiceCommentSentThenPlayedAgainAndAgain() throws Exception {
		checkTab();
		HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 2);
		DrawView page = page(detail, 0);
		// Before layout_modify a drag opens no popup and leaves no mark.
		touch(page, 40, 60, 70, 80, 100, 100, 100, 100); // no marking before the pen is taken up
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("[]", marks(page));

		click(detail, R.id.layout_modify);
		mark(page, 40, 60, R.id.note_error);
		mark(page, 40, 160, R.id.define_error);
		// (no settle here: Robolectric loops laying out this input popup; the typing closes it)
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		EditText typed = (EditText) popup().findViewById(R.id.error);
		typed.setText("指法");
		// DONE on the input closes it and sets the typed label, here as a type 3 mark.
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertEquals("[1:音符错误@40,60, 3:指法@40,160]", marks(page));
		int dip = DipUtil.getIntDip(1);
		touch(page, 40 + 5, 60 - 5, 40 + 5, 60 - 5); // a tap on the label shows its close button
		// The close button is 48 dp (12·4) right of the label's tap point, offset 5 px. With 1 dp
		// = 2 px, the taps land at x 45 and then 141.
		touch(page, 40 + 12 * dip * 4 + 5, 60 - 5, 40 + 12 * dip * 4 + 5, 60 - 5); // which removes it
		assertEquals("[3:指法@40,160]", marks(page));

		click(detail, R.id.layout_comment);
		// Item 1 is the voice comment; its ratingbar_radios rating is what is sent as star.
		sheetItem(1);
		((RatingBar) popup().findViewById(R.id.ratingbar_radios)).setRating(3);
		record();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_voiceComment).getVisibility());
		click(detail, R.id.btn_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		// The wait is on the server's status, not on the screen finishing.
		waitFor("the correction sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(work("3001"), "status").equals("1");
			}
		});
		JsonObject sent = work("3001");
		assertEquals("3", text(sent, "star"));
		assertEquals("[3:指法@40,160]", sentMarks("3001").toString());
		String vcomment = text(sent, "vcomment");
		// vcomment is a full URL that begins with WEB_VIDEO_PATH and a slash. The files list
		// stores the path without them, so prefix and slash are cut before the lookup.
		assertTrue(vcomment, vcomment.startsWith(TeacherConfig.WEB_VIDEO_PATH + "/task_teacher_comment_audio/1001/"));
		assertTrue(BackendServer.state("files").contains(vcomment.substring(TeacherConfig.WEB_VIDEO_PATH.length() + 1)));

		// seen from the checked list: the voice comment plays, and plays again from the kept copy
		settle();
		View checked = CheckedHomeworkFragment.checkedHomeworkFragment.getView();
		pull(checked, true);
		HomeworkCheckDetailsActivity seen = open(checked, 0);
		click(seen, R.id.layout_comment);
		assertEquals(View.VISIBLE, seen.findViewById(R.id.layout_voiceComment).getVisibility());
		final SeekBar progress = (SeekBar) seen.findViewById(R.id.voiceComment_sb);
		// Two rounds: the first plays a fetched copy, the second the copy kept from it. Only the
		// first also pauses and resumes.
		for (int time = 0; time < 2; time++) {
			click(seen, R.id.image_playing);
			if (time == 0) { // a tap while it plays pauses it, and the next goes on
				click(seen, R.id.image_playing);
				Thread.sleep(250);
				int at = progress.getProgress();
				Thread.sleep(400);
				// While paused, progress must not move over 400 ms of real time.
				assertEquals(at, progress.getProgress());
				click(seen, R.id.image_playing);
			}
			waitFor("the voice comment played", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return progress.getProgress() == 100;
				}
			});
			waitFor("the player done", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !(Boolean) field(seen, "commentIsPlay");
				}
			});
			// Resetting to 0 keeps the next round's wait for 100 from passing at once.
			progress.setProgress(0);
		}
	}

	@Test
	public void aCorrectionTheServerRefusesShowsItsFailureAndTheWorkStaysOpen() {
		checkTab();
		HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 1);
		click(detail, R.id.layout_modify);
		mark(page(detail, 0), 40, 60, R.id.rhythm_error);
		// Without the session cookies the server refuses the send, so work 3002, row 1, keeps
		// status "0".
		XutilsHttpClient.getCookieStore().clear(); // the session is gone
		click(detail, R.id.btn_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		waitForToast("批改提交失败");
		assertTrue(!detail.isFinishing());
		assertEquals("0", text(work("3002"), "status"));
	}

	@Test
	public void aCorrectionRefusedAfterItsVoiceMarkWentUpIsSentAgainWithThatUpload() throws Exception {
		checkTab();
		final HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 1);
		click(detail, R.id.layout_modify);
		mark(page(detail, 0), 40, 60, R.id.define_error);
		sheetItem(1);
		record();
		click(detail, R.id.btn_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		// the screen's messages one at a time, until the voice mark is on its way up (not yet marked as up)
		for (int step = 0; step < 1000 && !BackendServer.state("files").contains("task_correct_audio/")
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("qiniu-upload")); step++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		List<Cookie> session = new ArrayList<Cookie>(XutilsHttpClient.getCookieStore().getCookies());
		// Clearing the cookies now makes the correction POST fail after the voice upload has
		// begun.
		XutilsHttpClient.getCookieStore().clear(); // the session ends before the marking goes
		waitForToast("批改提交失败");
		assertEquals("0", text(work("3002"), "status"));

		for (Cookie c : session) {
			XutilsHttpClient.getCookieStore().addCookie(c);
		}
		// With the cookies back, btn_right alone starts the second send; no dialog button is
		// pressed.
		click(detail, R.id.btn_right);
		waitFor("the correction sent", () -> text(work("3002"), "status").equals("1"));
		String mark = sentMarks("3002").get(0);
		assertTrue(mark, mark.startsWith("4:语音@40,60 task_correct_audio/1001/"));
		// The resent mark carries an upload path that is listed exactly in the server's files.
		assertTrue(BackendServer.state("files").contains("\"" + mark.substring(mark.indexOf(' ') + 1) + "\""));
	}

	@Test
	public void aRecordingCancelledOrLeftWithBackLetsTheMicrophoneGo() throws Exception {
		checkTab();
		HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 2);
		click(detail, R.id.layout_modify);
		DrawView page = page(detail, 0);
		// Each round closes one voice-mark recording and one voice-comment recording, first with
		// cancel and then with back.
		for (boolean withBack : new boolean[] {false, true}) { // the cancel button, then the back key
			mark(page, 40, 60, R.id.define_error);
			sheetItem(1);
			recordThenClose(withBack);
			assertRecorderStopped(page);

			click(detail, R.id.layout_comment);
			sheetItem(1);
			recordThenClose(withBack);
			assertRecorderStopped(detail);
		}
		// No closed recording leaves a mark on the page or shows the voice comment bar.
		assertEquals("[]", marks(page));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_voiceComment).getVisibility());
	}

	@Test
	public void theWordWindowOpensAtTheMarkAndAVoiceMarkPlayedStopsTheOneBefore() throws Exception {
		checkTab();
		HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 2);
		click(detail, R.id.layout_modify);
		DrawView page = page(detail, 0);
		mark(page, 40, 60, R.id.define_error);
		int[] check = place();
		// (no settle here: Robolectric loops laying out this input popup; the typing closes it)
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		int[] word = place();
		// Same x, with y 30 dp lower than the mark's popup.
		assertEquals(check[0] + "," + (check[1] + DipUtil.getIntDip(30)), word[0] + "," + word[1]); // 30 dp below the mark's popup
		EditText typed = (EditText) popup().findViewById(R.id.error);
		typed.setText("指法");
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();

		mark(page, 40, 160, R.id.define_error);
		sheetItem(1);
		record();
		mark(page, 40, 260, R.id.define_error);
		sheetItem(1);
		record();
		List<DrawView.CheckElement> voices = new ArrayList<DrawView.CheckElement>(
				new TreeMap<Integer, DrawView.CheckElement>(page.getCheckDatas()).values()).subList(1, 3);
		int dip = DipUtil.getIntDip(1);
		// A voice mark's play button sits 12 dp left of and 6 dp above the ring's top-left corner.
		// The sublist(1,3) above skips the typed mark, which has the lowest key.
		touch(page, 40 - 12 * dip, 160 - 6 * dip, 40 - 12 * dip, 160 - 6 * dip); // the first's play button
		assertTrue(voices.get(0).isPlaying());
		touch(page, 40 - 12 * dip, 260 - 6 * dip, 40 - 12 * dip, 260 - 6 * dip); // the second's, while the first plays
		// Starting the second voice mark stops the first.
		assertEquals("[false, true]", "[" + voices.get(0).isPlaying() + ", " + voices.get(1).isPlaying() + "]");
	}

	@Test
	public void aSpeexRecordingPlaysOnFromWhereItsBarIsDragged() {
		checkTab();
		final HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 1);
		detail.findViewById(R.id.play_layout).performClick();
		// splayer is only set once playback has begun.
		waitFor("the recording playing", () -> field(detail, "splayer") != null);
		Object player = field(detail, "splayer");
		SeekBar bar = (SeekBar) detail.findViewById(R.id.play_sb);
		bar.setProgress(50);
		// setProgress does not call onStopTrackingTouch, so the listener is called directly as a
		// finished drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(field(detail, "splayer") != player); // a new player, started at the bar's place
	}

	@Test
	public void aWorkFromTheHistoryIgnoresAnEarlyPlayAndItsModifyButtonOpensTheComment() {
		logIn();
		// The extras are those the history list passes when it opens a work.
		Intent intent = new Intent(); // as the history list opens a work
		intent.putExtra("workId", "3001");
		intent.putExtra("status", "0");
		intent.putExtra("type", 0);
		final CheckHomeworkDetailsActivity work = start(CheckHomeworkDetailsActivity.class, intent);
		// This play comes before the details have loaded, and it must not stop them from showing.
		click(work, R.id.play_layout); // before the details come (they are asked for a second after the start)
		waitFor("the work's pages", () -> ((ViewPager) work.findViewById(R.id.guidePages)).getAdapter() != null);
		click(work, R.id.modify);
		click(work, R.id.comment);
		// After modify and then comment, the comment popup's text is editable.
		assertTrue(popup().findViewById(R.id.content).isEnabled());
	}

	@Test
	public void anMp3PlayedToItsEndStopsItsClockAndLeavingAfterTheSendStopsItsPlayer() throws Exception {
		// Every source reports a 2000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		checkTab();
		ActivityController<HomeworkCheckDetailsActivity> screen = opened(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 2);
		final HomeworkCheckDetailsActivity detail = screen.get();
		final TextView now = (TextView) detail.findViewById(R.id.now_time);
		click(detail, R.id.play_layout);
		waitFor("two seconds played", () -> "00:02".equals(now.getText().toString()));
		// Advancing the clock 2000 ms carries playback to the end. The clock text must then stay
		// put through 1.2 s of real time.
		advance(2000); // the recording's end
		String end = now.getText().toString();
		Thread.sleep(1200);
		settle();
		assertEquals(end, now.getText().toString());
		// Playing again counts from the start, so 00:01 appears.
		click(detail, R.id.play_layout); // again, counted from the start
		waitFor("one second played", () -> "00:01".equals(now.getText().toString()));

		click(detail, R.id.layout_modify);
		mark(page(detail, 0), 40, 60, R.id.note_error);
		click(detail, R.id.btn_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		waitFor("the work sent", detail::isFinishing);
		MediaPlayer player = (MediaPlayer) field(detail, "mediaPlayer");
		// After the send the screen is paused, stopped and destroyed. The clock must stop
		// changing, and the player must be in END, i.e. released.
		screen.pause().stop().destroy();
		String left = now.getText().toString();
		Thread.sleep(1200);
		settle();
		assertEquals(left, now.getText().toString());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	// ---------------------------------------------------------------- 3. seeing a corrected work

	@Test
	public void aCorrectedWorkShowsItsStoredMarksCommentAndPlaysItsVoices() throws Exception {
		checkTab();
		HomeworkCheckDetailsActivity seen = open(CheckedHomeworkFragment.checkedHomeworkFragment.getView(), 0);
		DrawView page = page(seen, 0);
		// Stored marks use a 480 by 640 base scaled to the page's width and its parent's height.
		// On a 720 px wide page, x 100 shows at 150.
		float w = page.getWidth() / 480f;
		float h = ((View) page.getParent()).getHeight() / 640f;
		assertEquals("[1:节奏不稳@" + Math.round(100 * w) + "," + Math.round(120 * h) + ", 4:3@" + Math.round(200 * w) + ","
				+ Math.round(300 * h) + "]", marks(page));
		click(seen, R.id.layout_comment);
		assertEquals("节奏很好，注意第二小节的指法。", ((EditText) popup().findViewById(R.id.content)).getText().toString());

		// Key 1 is the stored voice mark; its play button is placed as in the earlier test.
		final DrawView.CheckElement voice = new TreeMap<Integer, DrawView.CheckElement>(page.getCheckDatas()).get(1);
		int dip = DipUtil.getIntDip(1);
		touch(page, 200 * w - 12 * dip, 300 * h - 6 * dip, 200 * w - 12 * dip, 300 * h - 6 * dip); // its play button
		assertTrue(voice.isPlaying());
		waitFor("the voice mark played to its end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !voice.isPlaying();
			}
		});
		// Playback leaves a non-empty mark1.spx under downloadVoicePath.
		assertTrue(new File(FileHelper.downloadVoicePath, "mark1.spx").length() > 0);
	}

	// ---------------------------------------------------------------- 4. reminding a student

	@Test
	public void aStudentWhoHasNotFinishedIsRemindedButNotTwiceAMinute() {
		checkTab();
		final HomeworkCheckDetailsActivity detail = open(CheckingHomeworkFragment.checkingHomeworkFragment.getView(), 0);
		// For an unfinished work, the comment button becomes a reminder and the send button is
		// hidden.
		assertEquals("提醒", ((TextView) detail.findViewById(R.id.text_pingyu)).getText().toString());
		assertEquals("示范演奏", ((TextView) detail.findViewById(R.id.text_play)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_right).getVisibility());
		click(detail, R.id.layout_modify);
		assertEquals("作业尚未上传", toast());
		click(detail, R.id.layout_comment);
		waitForToast("已提醒学生提交作业");
		// A second reminder right after the first is refused with its own toast.
		click(detail, R.id.layout_comment);
		waitForToast("提醒太频繁，请稍后再试");
	}

	/**
	 * Polls the latest toast's text until it equals text.
	 */
	private static void waitForToast(final String text) {
		waitFor("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast().equals(text);
			}
		});
	}

	// ---------------------------------------------------------------- 5. browsing a work's pictures

	@Test
	public void aSquareWorksPicturesAreBrowsedFullScreen() {
		logIn();
		MainActivity main = start(MainActivity.class);
		ListView square = (ListView) main.findViewById(R.id.lv_square);
		square.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		square.layout(0, 0, 720, 40000);
		// Position and id are both 2, i.e. the newest work after two header rows.
		square.performItemClick(square.getChildAt(2), 2, 2); // the newest work, after two header rows
		Activity work = startNext(main);
		((ViewPager) work.findViewById(R.id.guidePages)).getChildAt(0).performClick();
		final ImageBrowsingActivity browser = (ImageBrowsingActivity) startNext(work);
		// The position and total are joined, so "1/2" means page 1 of 2.
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.curr_pos)).getText().toString()
				+ ((TextView) browser.findViewById(R.id.curr_total)).getText().toString());
		final ViewPager pager = (ViewPager) browser.findViewById(R.id.viewer);
		waitFor("the first picture", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first picture counts as loaded once its drawable is a BitmapDrawable.
				return ((UrlTouchImageView) pager.getChildAt(0)).getImageView().getDrawable() instanceof BitmapDrawable;
			}
		});
		pager.setCurrentItem(1);
		settle();
		assertEquals("2", ((TextView) browser.findViewById(R.id.curr_pos)).getText().toString());
		click(browser, R.id.public_title_back);
		assertTrue(browser.isFinishing());
	}

	// ---------------------------------------------------------------- 6. homework help

	@Test
	public void historyHomeworkFromTheProfileListsIgnoredAndCheckedWorks() {
		logIn();
		MainActivity.mainActivity.findViewById(R.id.user_center).performClick();
		Activity center = startNext(MainActivity.mainActivity);
		ListView menu = (ListView) center.findViewById(R.id.content_list);
		// Row 7 is built through the adapter because the menu has not been laid out, and it is
		// checked before being clicked.
		View row = menu.getAdapter().getView(7, null, menu);
		assertEquals("历史作业", ((TextView) row.findViewById(R.id.title)).getText().toString());
		menu.performItemClick(row, 7, 7);
		HomeworkHelpActivity help = (HomeworkHelpActivity) startNext(center);
		assertEquals("[已忽略作业, 已批改作业]", tabTitles(help.getWindow().getDecorView()).toString());
		View ignored = null;
		View checked = null;
		// The two lists are found by fragment type, not by position.
		for (Fragment f : help.getSupportFragmentManager().getFragments()) {
			if (f instanceof HelpIgnoreHomeworkFragment) {
				ignored = f.getView();
			} else if (f instanceof HelpCheckedHomeworkFragment) {
				checked = f.getView();
			}
		}
		assertEquals("[欢乐颂]", column(ignored, R.id.title).toString());
		assertEquals("[小步舞曲]", column(checked, R.id.title).toString());
		// Rows in the history's checked list hide their status.
		assertEquals(View.GONE, rows(checked).getChildAt(0).findViewById(R.id.status).getVisibility());

		// Work 3002 is corrected straight on the server, with no marks, and then shows first after
		// the pull down.
		post(TeacherConfig.TASK_SEND_TEACHER_TO_STUDENT_CORRECTING, "work_id", "3002", "error_num", "0",
				"correct_result", "", "comment", "很好", "star", "5", "vcomment_file_name", "", "is_to_square", "0");
		pull(checked, true);
		assertEquals("[空弦练习, 小步舞曲]", column(checked, R.id.title).toString());
		rows(checked).getChildAt(0).performClick();
		Intent see = shadowOf(help).getNextStartedActivity();
		// A checked work is opened with type_code "home_see" and its workId.
		assertEquals("home_see", see.getStringExtra("type_code"));
		assertEquals("3002", see.getStringExtra("workId"));
	}
}
