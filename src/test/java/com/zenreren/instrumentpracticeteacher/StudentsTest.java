/*
 * Drives the teacher's student screens through the app's activities and checks both what they show
 * and the JSON state that BackendServer keeps after each change. Most tests log in, open
 * StudentsListActivity and move on through startNext, then read that list again, so its assertions
 * show the list picking up changes made on later screens. Rows are reached in two ways. row() asks
 * the adapter for a new view, which is enough for reading text and clicking. shownRow() lays the
 * list out, because a long press needs a row that sits inside its list. The scan test builds a
 * camera frame that holds a QR code, and another test decodes the teacher's own code with ZXing.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenreren.instrumentpracticeteacher.Zxing.camera.CameraManager;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.ScannDialog;
import com.zenreren.instrumentpracticeteacher.widget.SendWorkDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * Students: my students and the search, adding a student by number and by a scanned code, my QR code,
 * binding requests, one student's page (remark name, notes, prices, history) and sending a course.
 */
public class StudentsTest extends AppTestCase {

	// ---------------------------------------------------------------- helpers

	private static ListView list(Activity a, int id) {
		// The cast throws ClassCastException if the id names a view that is not a ListView.
		return (ListView) a.findViewById(id);
	}

	/** The row at this position, made by the screen's own adapter. */
	private static View row(Activity a, int listId, int position) {
		ListView lv = list(a, listId);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The row as the list lays it out on screen (a long press needs a row inside its list). */
	private static View shownRow(Activity a, int listId, int position) {
		ListView lv = list(a, listId);
		// The list is measured and laid out at exactly 1080 by 4000 so rows exist as children.
		// Nothing has scrolled it, so child index and adapter position match.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		return lv.getChildAt(position);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// The search starts from the decor view, so it covers the whole window and not only the
		// content.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static String alertMessage() {
		// Reads the message of the latest AlertDialog, which is where the screens show input
		// checks.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		// The loop runs over the adapter's count rather than laid-out children, so every loaded
		// student is named and no layout is needed.
		for (int i = 0; i < list(a, R.id.list).getAdapter().getCount(); i++) {
			out.add(text(row(a, R.id.list, i), R.id.name));
		}
		return out;
	}

	private static void search(StudentsListActivity students, String word) {
		click(students, R.id.search);
		// The latest dialog is taken to be the one the search tap just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_et)).setText(word);
		dialog.findViewById(R.id.search).performClick();
		settle();
	}

	/** My students, then a tap on the student shown under this name. */
	private static StudentActivity openStudent(StudentsListActivity students, String name) {
		// A name that is not listed makes indexOf give -1, and getView(-1) fails. The click runs
		// the row's own listener.
		row(students, R.id.list, names(students).indexOf(name)).performClick();
		return (StudentActivity) startNext(students);
	}

	private static InvideListActivity requests(StudentsListActivity students) {
		// invite_notice opens the binding requests screen.
		click(students, R.id.invite_notice);
		return (InvideListActivity) startNext(students);
	}

	private static void clickDialog(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		settle();
	}

	// ---------------------------------------------------------------- 1. my students

	@Test
	public void myStudentsShowsNamesAndPricesSearchesAndOpensAStudent() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		assertEquals("我的学生", text(students, R.id.title));
		assertEquals(View.GONE, students.findViewById(R.id.not_login_page).getVisibility());
		// the remark name stands for the student's own name
		assertEquals(Arrays.asList("明明", "陈小红", "刚刚"), names(students));
		View first = row(students, R.id.list, 0);
		assertEquals("单次价格：30元", text(first, R.id.time_price));
		assertEquals("包月价格：300元", text(first, R.id.month_price));
		// A student without a monthly price gets this text instead of a number.
		assertEquals("未设置包月价格", text(row(students, R.id.list, 1), R.id.month_price));

		// all three fit on the first page: a pull from the end loads nothing more
		((PullToRefreshView) students.findViewById(R.id.pull_refresh_view)).footerRefreshing();
		advance(1000);
		assertEquals("没有更多数据了", toast());

		search(students, "小红");
		assertEquals(Arrays.asList("陈小红"), names(students));
		// An empty search word brings back all three students.
		search(students, "");
		assertEquals(3, names(students).size());

		StudentActivity student = openStudent(students, "陈小红");
		assertEquals("陈小红", text(student, R.id.title));
		assertEquals("13900000002", text(student, R.id.phone));
		assertEquals("单次价格：25元", text(student, R.id.time_price));
	}

	@Test
	public void myStudentsAsksToLogInWithoutALiveSession() {
		StudentsListActivity loggedOut = start(StudentsListActivity.class);
		assertTrue(loggedOut.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// Clearing the client's cookie store drops the session, so the server rejects the list
		// request. The screen then finishes, opens LoginActivity and clears MainActivity.isLogin.
		XutilsHttpClient.getCookieStore().clear();
		StudentsListActivity expired = start(StudentsListActivity.class);
		assertTrue(expired.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MainActivity.isLogin);
	}

	// ---------------------------------------------------------------- 2. adding a student

	@Test
	public void addingAStudentByNumberBindsThemAndListsThem() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		click(students, R.id.add_student);
		Activity add = startNext(students);
		assertEquals("添加学生", text(add, R.id.title));

		type(add, R.id.phone, "13900000009");
		click(add, R.id.add);
		// A found number opens a ScannDialog whose notice joins the name and the number with a
		// colon.
		Dialog found = ShadowDialog.getLatestDialog();
		assertTrue(found instanceof ScannDialog);
		assertEquals("陈晨:13900000009", dialogText(found, R.id.notice_content));
		clickDialog(found, R.id.ok);

		assertEquals("添加成功", toast());
		assertTrue(add.isFinishing());
		// The binding links teacher 1001 to student 2009, and the student appears last in the
		// list.
		assertTrue(BackendServer.state("bindings").contains("\"tid\":\"1001\",\"sid\":\"2009\""));
		assertEquals(Arrays.asList("明明", "陈小红", "刚刚", "陈晨"), names(students));
	}

	@Test
	public void addingByNumberChecksTheNumberAndTellsWhyAStudentIsNotAdded() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		click(students, R.id.add_student);
		Activity add = startNext(students);
		click(add, R.id.add);
		// An empty number and a seven-digit number are both stopped in the app, each with its own
		// alert.
		assertEquals("手机号不能为空", alertMessage());
		type(add, R.id.phone, "1390000");
		click(add, R.id.add);
		assertEquals("手机号格式不正确", alertMessage());

		type(add, R.id.phone, "13900000099");
		click(add, R.id.add);
		// A number with no account gives a toast and no ScannDialog.
		assertEquals("该学生尚未注册", toast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ScannDialog);

		// a student already bound is found, but not bound twice
		type(add, R.id.phone, "13900000001");
		click(add, R.id.add);
		// A student who is already bound is still found and confirmed; the backend then refuses,
		// so the add screen stays open.
		clickDialog(ShadowDialog.getLatestDialog(), R.id.ok);
		assertEquals("该学生已经是您的学生", toast());
		assertFalse(add.isFinishing());
	}

	/** A 640x480 NV21 camera frame (the camera's preview size) showing a QR code of the text. */
	private static byte[] frameWithCode(String text) throws Exception {
		int w = 640, h = 480;
		// An NV21 frame is a full-size luminance plane of w * h bytes followed by interleaved
		// chroma at half that size: 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// Filling every byte with 255 makes the luminance plane white.
		Arrays.fill(frame, (byte) 255);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// The 300 by 300 code is centred: x offset (640 - 300) / 2 = 170, y offset
					// (480 - 300) / 2 = 90. The largest write is at row 389 and column 469, so
					// dark modules land only in the luminance plane.
					frame[(y + 90) * w + x + 170] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void addingAStudentByScanningTheirCode() throws Exception {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		click(students, R.id.add_student);
		Activity add = startNext(students);
		click(add, R.id.btn_right);
		Activity scan = startNext(add);
		assertEquals("扫一扫", text(scan, R.id.title));
		assertEquals(View.GONE, ((View) scan.findViewById(R.id.btn_right).getParent()).getVisibility());

		// the preview surface comes up, and the camera opens on it
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// The test fires surfaceCreated on each callback registered with the preview's surface
		// holder, which is what opens the camera in this test.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The camera is read from CameraManager's private "camera" field through reflection.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertTrue(shadowOf(camera).isPreviewing());

		// An all-zero frame carries no code, so no ScannDialog opens.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		settle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ScannDialog);

		// A frame holding the student's number leads to the same confirmation that adding by
		// number gives.
		shadowOf(camera).invokePreviewCallback(frameWithCode("13900000009"));
		settle();
		Dialog found = ShadowDialog.getLatestDialog();
		assertEquals("陈晨:13900000009", dialogText(found, R.id.notice_content));
		clickDialog(found, R.id.ok);
		assertEquals("添加成功", toast());
		assertTrue(BackendServer.state("bindings").contains("\"tid\":\"1001\",\"sid\":\"2009\""));
		// back to my students, which lists the new student
		assertTrue(scan.isFinishing());
		assertTrue(add.isFinishing());
		assertTrue(names(students).contains("陈晨"));
	}

	@Test
	public void myQrCodeHoldsMyUid() throws Exception {
		logIn();
		TwoCodeActivity mine = start(TwoCodeActivity.class);
		assertEquals("我的二维码", text(mine, R.id.title));
		assertEquals("王老师", text(mine, R.id.name));
		// The code image is a BitmapDrawable. Its ARGB pixels go into an RGBLuminanceSource, which
		// HybridBinarizer turns into the bits QRCodeReader decodes.
		Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.my_two_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		assertEquals("1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	// ---------------------------------------------------------------- 3. binding requests

	@Test
	public void acceptingARequestListsTheStudentInMyStudents() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		InvideListActivity requests = requests(students);
		// Four requests are listed: row 1 still waits for an answer, and row 2 is already
		// answered, so its agree button is hidden.
		assertEquals(4, list(requests, R.id.listView).getAdapter().getCount());
		View pending = row(requests, R.id.listView, 1);
		assertEquals("周小丽申请绑定您为老师", text(pending, R.id.content));
		assertEquals(View.GONE, row(requests, R.id.listView, 2).findViewById(R.id.agree).getVisibility());

		pending.findViewById(R.id.agree).performClick();
		settle();
		// After the agree tap, the answered request is row 0, and the count stays at 4.
		View answered = row(requests, R.id.listView, 0);
		assertEquals("已同意周小丽的绑定申请", text(answered, R.id.content));
		assertEquals(View.GONE, answered.findViewById(R.id.agree).getVisibility());
		assertEquals(4, list(requests, R.id.listView).getAdapter().getCount());

		// Accepting sets RESULT_OK. receiveResult hands that result to the students list as though
		// the requests screen had returned, and the list reloads with the new student.
		assertEquals(Activity.RESULT_OK, shadowOf(requests).getResultCode());
		shadowOf(students).receiveResult(new Intent(students, InvideListActivity.class), Activity.RESULT_OK, null);
		settle();
		assertTrue(names(students).contains("周小丽"));
		search(students, "周");
		assertEquals(Arrays.asList("周小丽"), names(students));
	}

	@Test
	public void rejectingARequestAndClearingTheHistory() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		InvideListActivity requests = requests(students);
		row(requests, R.id.listView, 0).findViewById(R.id.reject).performClick();
		settle();
		assertEquals("已拒绝吴小强的绑定申请", text(row(requests, R.id.listView, 0), R.id.content));
		// The rejected request keeps its record, with its status changed.
		assertTrue(BackendServer.state("binding_requests").contains("\"id\":\"402\",\"tid\":\"1001\",\"sid\":\"2005\",\"status\":\"2\""));
		// No request was accepted, so the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(requests).getResultCode());

		click(requests, R.id.btn_right);
		// This toast is plain text, so it is read with getTextOfLatestToast rather than toast().
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(requests, R.id.listView).getAdapter().getCount());
		// the request still waiting for an answer is kept
		InvideListActivity again = requests(students);
		// Clearing removes answered requests only; on reopening, the one still waiting is listed
		// alone.
		assertEquals(1, list(again, R.id.listView).getAdapter().getCount());
		assertEquals("周小丽申请绑定您为老师", text(row(again, R.id.listView, 0), R.id.content));
	}

	@Test
	public void clearingTheHistoryAfterTheSessionEndedSaysItFailed() {
		logIn();
		InvideListActivity requests = requests(start(StudentsListActivity.class));
		// Resetting the backend ends the session, so the clear request fails and the list keeps
		// all four rows.
		BackendServer.reset();
		click(requests, R.id.btn_right);
		assertEquals("清空失败", ShadowToast.getTextOfLatestToast());
		assertEquals(4, list(requests, R.id.listView).getAdapter().getCount());
	}

	// ---------------------------------------------------------------- 4. one student's page

	@Test
	public void renamingAStudentShowsTheNewNameEverywhere() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		StudentActivity student = openStudent(students, "明明");
		assertEquals("刘小明", text(student, R.id.name));
		assertEquals("明明", text(student, R.id.text_modify));
		click(student, R.id.beizhu);
		Activity rename = startNext(student);
		// The rename field's hint is the current remark name, and an empty entry is refused with
		// an alert.
		assertEquals("明明", ((EditText) rename.findViewById(R.id.modify_et)).getHint().toString());
		click(rename, R.id.ok);
		assertEquals("内容不能为空", alertMessage());

		type(rename, R.id.modify_et, "小明同学");
		click(rename, R.id.ok);
		assertEquals("修改备注名成功", toast());
		assertTrue(rename.isFinishing());
		assertEquals("小明同学", text(student, R.id.text_modify));
		assertEquals("小明同学", names(students).get(0));
		// The new remark shows on the student page, in row 0 of the list and in the binding's
		// note_name.
		assertTrue(BackendServer.state("bindings").contains("\"sid\":\"2001\",\"note_name\":\"小明同学\""));
	}

	@Test
	public void notesAreListedAddedAndDeleted() {
		logIn();
		StudentActivity student = openStudent(start(StudentsListActivity.class), "明明");
		click(student, R.id.student_remark);
		Activity notes = startNext(student);
		assertEquals(2, list(notes, R.id.list).getAdapter().getCount());
		assertEquals("下周开始学小步舞曲。", text(row(notes, R.id.list, 0), R.id.remark));

		EditText content = (EditText) notes.findViewById(R.id.content);
		content.setText("下节课复习C大调音阶");
		// IME_ACTION_SEND sends the note from the keyboard. The field then empties, and the new
		// note is listed first.
		content.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
		assertEquals("", content.getText().toString());
		assertEquals(3, list(notes, R.id.list).getAdapter().getCount());
		assertEquals("下节课复习C大调音阶", text(row(notes, R.id.list, 0), R.id.remark));
		assertTrue(BackendServer.state("notes").contains("下节课复习C大调音阶"));

		// performLongClick reaches the list's item long-click handling only from a row laid out
		// inside the list, hence shownRow. The positive button of the alert that follows deletes
		// the note.
		shownRow(notes, R.id.list, 0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, list(notes, R.id.list).getAdapter().getCount());
		assertEquals("下周开始学小步舞曲。", text(row(notes, R.id.list, 0), R.id.remark));
		assertFalse(BackendServer.state("notes").contains("下节课复习C大调音阶"));
	}

	@Test
	public void morePagesOfNotesComeWithoutRepeatsOrGaps() {
		logIn();
		StudentActivity student = openStudent(start(StudentsListActivity.class), "明明");
		click(student, R.id.student_remark);
		Activity notes = startNext(student);
		EditText content = (EditText) notes.findViewById(R.id.content);
		for (int i = 1; i <= 10; i++) {
			content.setText("练习" + i);
			content.onEditorAction(EditorInfo.IME_ACTION_SEND);
			settle();
		}
		// Ten added notes plus the two earlier ones make 12.
		assertEquals(12, list(notes, R.id.list).getAdapter().getCount());
		// a pull from the end after the reload that each add makes repeats no note
		((PullToRefreshView) notes.findViewById(R.id.pull_refresh_view)).footerRefreshing();
		advance(1000);
		// The reload after each add leaves the next pull with nothing new, so the count stays at
		// 12 with no repeats.
		assertEquals(12, list(notes, R.id.list).getAdapter().getCount());

		// a pull that fails for want of the network loses no page for the next pull
		click(student, R.id.student_remark);
		Activity again = startNext(student);
		// A fresh notes screen shows 10 of the 12 notes.
		assertEquals(10, list(again, R.id.list).getAdapter().getCount());
		PullToRefreshView pull = (PullToRefreshView) again.findViewById(R.id.pull_refresh_view);
		// The pull made offline fails. The online pull that follows still fetches the remaining 2,
		// for 12, so the failed pull did not move past that page.
		offline(() -> {
			pull.footerRefreshing();
			advance(1000);
		});
		pull.footerRefreshing();
		advance(1000);
		assertEquals(12, list(again, R.id.list).getAdapter().getCount());
	}

	@Test
	public void pricesAreCheckedThenSavedAndShown() {
		logIn();
		StudentsListActivity students = start(StudentsListActivity.class);
		StudentActivity student = openStudent(students, "明明");
		click(student, R.id.defined_price);
		Activity prices = startNext(student);
		// The current prices fill the fields, yet neither option is checked, so the first ok asks
		// for at least one.
		assertEquals("30", text(prices, R.id.price_times_et));
		assertEquals("300", text(prices, R.id.price_month_et));

		click(prices, R.id.ok);
		assertEquals("请至少选择一项", alertMessage());
		click(prices, R.id.check_times);
		type(prices, R.id.price_times_et, "-5");
		click(prices, R.id.ok);
		// A negative price is refused as badly formed, and an empty one asks for a price, each
		// with its own alert.
		assertEquals("单次价格格式不正确", alertMessage());
		type(prices, R.id.price_times_et, "");
		click(prices, R.id.ok);
		assertEquals("请输入单次价格", alertMessage());

		type(prices, R.id.price_times_et, "45");
		click(prices, R.id.check_month);
		type(prices, R.id.price_month_et, "400");
		click(prices, R.id.ok);
		assertEquals("保存成功", toast());
		assertTrue(prices.isFinishing());
		assertEquals("单次价格：45元", text(student, R.id.time_price));
		assertEquals("包月价格：400元", text(student, R.id.month_price));
		assertEquals("包月价格：400元", text(row(students, R.id.list, 0), R.id.month_price));
		// Both prices are saved on the binding and shown on the student page and in the list's
		// first row.
		assertTrue(BackendServer.state("bindings").contains("\"sid\":\"2001\",\"note_name\":\"明明\",\"price\":\"45\",\"price_month\":\"400\""));
	}

	@Test
	public void historyListsTheStudentsWorksAndOpensOne() {
		logIn();
		StudentActivity student = openStudent(start(StudentsListActivity.class), "明明");
		click(student, R.id.history_record);
		Activity history = startNext(student);
		assertEquals("历史作业", text(history, R.id.title));
		assertEquals(2, list(history, R.id.list).getAdapter().getCount());
		View newest = row(history, R.id.list, 0);
		assertEquals("钢琴考级教程 第一级", text(newest, R.id.name));
		assertEquals("C大调音阶", text(newest, R.id.content));
		// The expected time is produced by Const.convert itself, so it follows that method's
		// format.
		assertEquals(Const.convert(1718300000L), text(newest, R.id.time));

		newest.performClick();
		Intent work = shadowOf(history).getNextStartedActivity();
		assertEquals(CheckHomeworkDetailsActivity.class.getName(), work.getComponent().getClassName());
		assertEquals("3001", work.getStringExtra("workId"));
		// The history row opens the work by its workId, with type 0.
		assertEquals(0, work.getIntExtra("type", -1));
	}

	// ---------------------------------------------------------------- 5. sending a course

	@Test
	public void sendingACourseToAStudentPutsItInTheirHistory() {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("id", "501");
		BookDetailsActivity book = start(BookDetailsActivity.class, intent);
		row(book, R.id.list, 0).performClick();
		Activity course = startNext(book);
		// a course of a collected book shows 发送 once it has loaded
		waitFor("the send button", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return course.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE;
			}
		});
		click(course, R.id.btn_right);
		Activity send = startNext(course);
		assertTrue(send instanceof SendWorkActivity);

		// Row 0 of SendWorkActivity is the student; the tap opens a SendWorkDialog, whose ok sends
		// the course.
		row(send, R.id.list, 0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SendWorkDialog);
		clickDialog(dialog, R.id.ok);
		assertEquals("发送作业成功", toast());
		assertTrue(send.isFinishing());
		// The sent course becomes a work for student 2001 from teacher 1001.
		assertTrue(BackendServer.state("works").contains("\"sid\":\"2001\",\"tid\":\"1001\",\"course_id\":\"5011\""));

		StudentActivity student = openStudent(start(StudentsListActivity.class), "明明");
		click(student, R.id.history_record);
		Activity history = startNext(student);
		// The student's history grows from 2 works to 3, with the new course listed first.
		assertEquals(3, list(history, R.id.list).getAdapter().getCount());
		assertEquals("C大调音阶", text(row(history, R.id.list, 0), R.id.content));
	}
}
