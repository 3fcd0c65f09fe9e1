/*
 * Drives the app's question screens end to end under Robolectric: the question list on the main
 * screen's music-ring tab, a question's page with its replies, the reply and ask screens with
 * their picture slots, and the community screen. Each test logs in (or deliberately does not),
 * reaches a screen through real clicks, pull-to-refresh calls and faked activity results, then
 * checks adapter rows, toasts, dialogs, started intents and the backend's JSON state. Picture
 * flows must deliver the album or camera result before the crop result, because the crop request
 * only appears after the first result is handled. The fragment is read through its static field,
 * so checks always see the most recently created copy.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.fragment.community.HomeworkHelpFragment;
import com.zenreren.instrumentpracticeteacher.fragment.community.OtherQuestionsFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.ResourcePool;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.VerifyView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/** The music-ring tab: questions, a question's replies, replying, asking, and the community. */
public class QuestionsTest extends AppTestCase {
	/**
	 * The content of question 701 as the backend serves it; rows are found by exact text equality,
	 * so this must match character for character.
	 */
	private static final String Q701 = "弹琴时手腕总是很僵硬，怎么办？";

	// ---- helpers ----

	/** The main screen, logged in, switched to the music-ring tab by its tab button. */
	private static ActivityController<MainActivity> musicRing() {
		// setup() takes the activity through create, start and resume before the tab widget is
		// touched.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// Child 3 of the tab widget is the music-ring tab button; clicking it goes through the
		// same listener as a user's tap.
		MainActivity.tabHost.getTabWidget().getChildAt(3).performClick();
		settle();
		advance(1000); // the list's one-second refresh delay
		// Returned so callers can later pause, resume or destroy the main screen themselves.
		return main;
	}

	private static View fragmentView() {
		// The static instance is whichever fragment was created last; once the community screen
		// opens, this is its copy, not the main screen's.
		return OtherQuestionsFragment.otherQuestionsFragment.getView();
	}

	private static ListView list(View root) {
		return (ListView) root.findViewById(R.id.list);
	}

	private static List<View> rows(ListView lv) {
		List<View> rows = new ArrayList<View>();
		// Counting starts after the headers because the header-wrapping adapter includes them in
		// getCount; with no headers this is simply positions 0 to count-1.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh view each time, so rows are
			// detached copies whose listeners work but which are not the list's on-screen
			// children.
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private static View rowWith(ListView lv, String content) {
		for (View row : rows(lv)) {
			// The first row whose content text matches exactly wins; a later duplicate is never
			// returned.
			if (text(row, R.id.content).equals(content)) {
				return row;
			}
		}
		// A missing row fails the test here instead of surfacing later as a null.
		throw new AssertionError("no row shows " + content);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String toast() {
		// Reads the custom text view inside the most recent toast, so an earlier toast with the
		// same text would also satisfy a check.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static OtherQuestionDetailsActivity openQuestion(String content) {
		rowWith(list(fragmentView()), content).performClick();
		// The cast holds only if the row click's next started screen is the question page.
		return (OtherQuestionDetailsActivity) startNext(OtherQuestionsFragment.otherQuestionsFragment.getActivity());
	}

	/** A picture in the app's cache, as the album or camera would hand one over. */
	private static File picture(File file, int color) throws Exception {
		// The parent folder is created first so the stream can open; the 60 by 60 bitmap is one
		// solid colour, and PNG ignores the quality value.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Closed before returning so the crop step reads the whole file.
		out.close();
		return file;
	}

	private static View popupButton(int id) {
		// The popup is the latest one the application opened, that is, the chooser shown by the
		// slot tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Taps a picture slot, chooses the album and picks the file; the crop step follows. */
	private static void pickFromAlbum(Activity screen, int slot, File file) throws Exception {
		click(screen, slot);
		popupButton(R.id.alumn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// The album request must be a get-content intent; any other action fails here before a
		// result is sent.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked file goes back as the result's data URI, under the request the screen itself
		// started.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedDocument(file)));
		crop(screen);
	}

	/**
	 * A photo from the camera, through the path the camera button sets up: the output file named by
	 * setOutFileUri, then the camera's result. (Starting the camera intent itself needs the
	 * device's MediaStore, which Robolectric lacks.)
	 */
	private static void takePhoto(QuestionSendActivity screen, int slot) throws Exception {
		// External storage is reported as mounted before the slot tap, so a storage check on the
		// camera path sees it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(screen, slot);
		// The file at this URI is written by the test itself, in place of the camera writing it.
		Uri output = QuestionSendActivity.setOutFileUri(1);
		picture(new File(output.getPath()), Color.BLUE);
		// Request code 2 with no data: the screen must locate the photo through its output file,
		// not through the result intent.
		screen.onActivityResult(2, Activity.RESULT_OK, null);
		crop(screen);
	}

	/** The crop screen hands back the picture it was given, as "data". */
	private static void crop(Activity screen) throws Exception {
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop intent's data URI must be a file path; its bytes are decoded back into a
		// bitmap.
		byte[] given = Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath());
		Bitmap cropped = BitmapFactory.decodeByteArray(given, 0, given.length);
		// Returning the decoded bitmap under "data" means the slot ends up showing exactly the
		// picture that entered the crop step.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		settle();
	}

	/** Posts with the logged-in session: questions, or replies to question qid. */
	private static void post(String url, String qid, int count) {
		for (int i = 0; i < count; i++) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("content", "内容" + i));
			// Type "0" is sent for both questions and replies; for questions qid is passed as an
			// empty string.
			form.add(new BasicNameValuePair("type", "0"));
			form.add(new BasicNameValuePair("qid", qid));
			// A post counts as successful only if the response text contains "\"error\":1".
			assertTrue(DataRetrieve.getSearchData(url, form).contains("\"error\":1"));
		}
	}

	// ---- jobs ----

	@Test
	public void musicRingListsQuestionsPagesAndReloads() {
		logIn();
		musicRing();
		List<View> rows = rows(list(fragmentView()));
		// The seeded data holds three questions, fewer than one page of ten.
		assertEquals(3, rows.size());
		assertEquals("古筝的义甲怎么戴才不疼？", text(rows.get(0), R.id.content)); // newest first
		assertEquals("马小雨", text(rows.get(0), R.id.student_name));
		View q701 = rowWith(list(fragmentView()), Q701);
		assertEquals("2", text(q701, R.id.num));
		assertTrue(shown(q701, R.id.img1));
		assertFalse(shown(q701, R.id.img2));

		// a short page was the last: pulling up only says so
		PullToRefreshView pull = (PullToRefreshView) fragmentView().findViewById(R.id.pull_refresh_view);
		pull.footerRefreshing();
		advance(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_data_nomore), toast());

		// with 13 questions: pull down loads the first 10, pull up the other 3
		post(TeacherConfig.QUESTION_TEACHER_PUBLICSH_URL, "", 10);
		pull.headerRefreshing();
		advance(1000);
		// Ten is one page: 3 seeded plus 10 posted make 13, and pull-down loads only the newest
		// 10.
		assertEquals(10, list(fragmentView()).getAdapter().getCount());
		offline(() -> { pull.footerRefreshing(); advance(1000); }); // a failed pull-up loses no page
		pull.footerRefreshing();
		advance(1000);
		assertEquals(13, list(fragmentView()).getAdapter().getCount());
		// Newest first, so the oldest of the 13, question 701, sits at index 12.
		assertEquals(Q701, text(rows(list(fragmentView())).get(12), R.id.content));
		// a reload of the 13 shown (as after a reply), then pull-up brings only the rest
		post(TeacherConfig.QUESTION_TEACHER_PUBLICSH_URL, "", 2);
		// Reloading with 15 on the server refetches the 13 already shown, leaving 2 for the
		// pull-up, giving 15 rows.
		OtherQuestionsFragment.otherQuestionsFragment.refreshData();
		settle();
		pull.footerRefreshing();
		advance(1000);
		assertEquals(15, list(fragmentView()).getAdapter().getCount());
		pull.headerRefreshing();
		advance(1000);
		// Pull-down resets to the first page of 10 whatever was shown before.
		assertEquals(10, list(fragmentView()).getAdapter().getCount());
	}

	@Test
	public void questionPageShowsRepliesBadgesLikesOnceAndOpensPictures() {
		logIn();
		// The instrument map must be loaded before the question page opens, because reply badges
		// show instrument names from it.
		waitFor("the instrument list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ResourcePool.getInstance().getiMap() != null;
			}
		});
		musicRing();
		OtherQuestionDetailsActivity page = openQuestion(Q701);
		assertEquals(Q701, ((TextView) page.findViewById(R.id.content)).getText().toString());
		assertEquals("明明", ((TextView) page.findViewById(R.id.name)).getText().toString()); // my note name for 刘小明

		List<View> replies = rows(list(page.getWindow().getDecorView()));
		assertEquals(2, replies.size());
		View zhao = replies.get(0); // newest first: 赵老师, awaiting verification, one picture
		assertEquals("赵老师", text(zhao, R.id.name));
		assertEquals(page.getString(R.string.waiting_verify), text(zhao, R.id.verify));
		assertTrue(shown(zhao, R.id.img1));
		assertFalse(shown(zhao, R.id.verify1)); // its violin is not accepted
		View li = replies.get(1);
		assertEquals(page.getString(R.string.verify_teacher_yes), text(li, R.id.verify));
		assertEquals("钢琴", text(li.findViewById(R.id.verify1), R.id.instrument));
		assertEquals("手风琴", text(li.findViewById(R.id.verify2), R.id.instrument));
		assertFalse(shown(li, R.id.verify3));
		// The seeded like count for the older reply.
		assertEquals("1", text(li, R.id.good_num));

		// like 赵老师's reply: counted once, the button then does nothing
		assertEquals("0", text(zhao, R.id.good_num));
		// The first click sends the like and raises the count from 0 to 1.
		zhao.findViewById(R.id.good).performClick();
		settle();
		assertEquals("1", text(zhao, R.id.good_num));
		assertFalse(zhao.findViewById(R.id.good).isEnabled());
		// The second click still reaches the listener, since performClick ignores the disabled
		// state, so the listener must not count again.
		zhao.findViewById(R.id.good).performClick();
		settle();
		// The server's goods list for reply 7012 must hold user 1001 exactly once.
		assertEquals("[\"1001\"]", find(find("questions", "id", "701").getAsJsonArray("replies"), "reply_id", "7012")
				.get("goods").toString());

		// the reply's picture opens the gallery on it
		zhao.findViewById(R.id.img1).performClick();
		Activity gallery = startNext(page);
		assertTrue(gallery instanceof GalleryUrlActivity);
		// The gallery pager holds one page, matching the reply's single picture.
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewer)).getAdapter().getCount());
	}

	@Test
	public void questionPagePagesRepliesByTen() {
		logIn();
		// Nine more replies on top of the two seeded make 11, one more than a page.
		post(TeacherConfig.QUESTION_OTHER_PUBLICSH_REPLY_URL, "701", 9);
		musicRing();
		OtherQuestionDetailsActivity page = openQuestion(Q701);
		View root = page.getWindow().getDecorView();
		// The first page holds 10 of the 11 replies.
		assertEquals(10, rows(list(root)).size());
		PullToRefreshView pull = (PullToRefreshView) page.findViewById(R.id.pull_refresh_view);
		pull.footerRefreshing();
		advance(1000);
		// Pull-up adds the eleventh.
		assertEquals(11, rows(list(root)).size());
		assertEquals("先做手腕放松练习，再慢练音阶。", text(rows(list(root)).get(10), R.id.content)); // the oldest
		pull.footerRefreshing();
		advance(1000);
		assertEquals(page.getString(R.string.request_data_nomore), toast());
		// after a reply the page reloads the 11 shown and one more; pull-up brings only the rest
		post(TeacherConfig.QUESTION_OTHER_PUBLICSH_REPLY_URL, "701", 2);
		page.refreshData();
		settle();
		pull.footerRefreshing();
		advance(1000);
		// Two more replies make 13; the reload fetched 12, so this pull-up adds only the last one.
		assertEquals(13, rows(list(root)).size());
		pull.headerRefreshing();
		advance(1000);
		assertEquals(10, rows(list(root)).size());
	}

	/** The stand-in's record whose key has this value. */
	private static JsonObject find(String state, String key, String value) {
		// The named backend state is parsed as a JSON array of records before searching it.
		return find(JsonParser.parseString(BackendServer.state(state)).getAsJsonArray(), key, value);
	}

	private static JsonObject find(JsonArray records, String key, String value) {
		for (JsonElement e : records) {
			// Values are compared as strings, so ids must be given as text, such as "701".
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		// A missing record fails the test instead of returning null.
		throw new AssertionError("no record with " + key + " " + value);
	}

	@Test
	public void replyWithAPictureShowsOnTheQuestionPage() throws Exception {
		logIn();
		musicRing();
		OtherQuestionDetailsActivity page = openQuestion(Q701);
		click(page, R.id.btn_right);
		QuestionReplyActivity reply = (QuestionReplyActivity) startNext(page);

		// an empty reply is refused with the code's message
		click(reply, R.id.sure_reply);
		// The refusal comes as an alert dialog whose message is checked, not as a toast.
		assertEquals(reply.getString(R.string.content_cannot_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		reply.onActivityResult(3, Activity.RESULT_CANCELED, new Intent()); // the crop screen cancelled
		File file = picture(new File(reply.getCacheDir(), "album.png"), Color.RED);
		pickFromAlbum(reply, R.id.add1, file);
		// A non-null drawable shows the cropped picture reached the first slot.
		assertTrue(((ImageView) reply.findViewById(R.id.add1)).getDrawable() != null);
		type(reply, R.id.content, "多做手指独立练习。");
		click(reply, R.id.sure_reply);
		assertEquals(reply.getString(R.string.reply_success), toast());
		// After a successful reply the reply screen closes itself.
		assertTrue(reply.isFinishing());

		// The question page shows the new reply first, without a manual reload.
		View newest = rows(list(page.getWindow().getDecorView())).get(0);
		assertEquals("多做手指独立练习。", text(newest, R.id.content));
		assertEquals("王老师", text(newest, R.id.name));
		assertTrue(shown(newest, R.id.img1));
		// Two seeded replies plus the new one.
		assertEquals(3, rows(list(page.getWindow().getDecorView())).size());
	}

	@Test
	public void askAQuestionWithTwoPicturesShowsItInTheList() throws Exception {
		logIn();
		ActivityController<MainActivity> main = musicRing();
		fragmentView().findViewById(R.id.send).performClick();
		// The ask screen is started from the main activity hosting the fragment.
		QuestionSendActivity send = (QuestionSendActivity) startNext(main.get());
		pickFromAlbum(send, R.id.add1, picture(new File(send.getCacheDir(), "album.png"), Color.GREEN));
		// The second slot is filled through the camera path, so both paths land in one question.
		takePhoto(send, R.id.add2);
		type(send, R.id.content, "双手配合总是不齐怎么办？");
		click(send, R.id.sure_reply);
		assertEquals(send.getString(R.string.upload_success), toast());
		assertTrue(send.isFinishing());

		main.pause().resume(); // back on the tab
		advance(1000);
		View top = rows(list(fragmentView())).get(0);
		assertEquals("双手配合总是不齐怎么办？", text(top, R.id.content));
		assertTrue(shown(top, R.id.img1));
		assertTrue(shown(top, R.id.img2));
		// Two pictures were added, so the third picture view stays hidden.
		assertFalse(shown(top, R.id.img3));
	}

	@Test
	public void aPhotoFillsItsSlotWhenTheAppWasStoppedDuringTheCamera() throws Exception {
		logIn();
		ActivityController<QuestionSendActivity> first = Robolectric.buildActivity(QuestionSendActivity.class).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(first.get(), R.id.add2);
		// The output file for slot 1 is written before state is saved, as a camera would do while
		// the app is stopped.
		picture(new File(QuestionSendActivity.setOutFileUri(1).getPath()), Color.BLUE);
		Bundle saved = new Bundle();
		// The saved bundle must carry enough to rebuild the output file name in the new screen.
		first.saveInstanceState(saved);
		QuestionSendActivity.FILE_NAME_PREFIX = "temp"; // a new process starts with the default
		// The restored screen receives the camera result, not the one that started the camera.
		QuestionSendActivity again = Robolectric.buildActivity(QuestionSendActivity.class).setup(saved).get();
		again.onActivityResult(2, Activity.RESULT_OK, null);
		crop(again);
		// The drawable no longer comes from the add_photo placeholder, so the restored screen put
		// the photo in the right slot.
		assertTrue(shadowOf(((ImageView) again.findViewById(R.id.add2)).getDrawable()).getCreatedFromResId() != R.drawable.add_photo);
	}

	@Test
	public void communityListsHelpRequestsClaimsOneAndShowsOtherQuestions() {
		logIn();
		musicRing();
		fragmentView().findViewById(R.id.community).performClick();
		QuestionCommunityActivity community = (QuestionCommunityActivity) startNext(
				OtherQuestionsFragment.otherQuestionsFragment.getActivity());
		advance(1000);
		ListView help = list(HomeworkHelpFragment.homeworkHelpFragment.getView());
		List<View> rows = rows(help);
		// Three seeded help requests, newest first.
		assertEquals(3, rows.size());
		assertEquals("孙小文", text(rows.get(0), R.id.name));

		// a press held on a row offers the claim and opens nothing
		help.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		help.layout(0, 0, 720, 4000);
		View held = help.getChildAt(0).findViewById(R.id.name);
		// Earlier starts are cleared so the null check below sees only what the long press
		// started.
		shadowOf(community).clearNextStartedActivities();
		longPress(held);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(community).getNextStartedActivity());

		// a long press offers to claim the work; claiming removes it from the list
		rows.get(0).findViewById(R.id.name).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog claims the work for the logged-in teacher.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(2, help.getAdapter().getCount());
		// The claim is recorded on the server: record 3101 now carries teacher id 1001 and status
		// claimed.
		assertEquals("1001", find("works", "id", "3101").get("tid").getAsString());
		assertEquals("claimed", find("works", "id", "3101").get("work_status").getAsString());

		// a tap opens the work
		rows(help).get(0).performClick();
		Intent work = shadowOf(community).getNextStartedActivity();
		assertEquals(CheckHomeworkDetailsActivity.class.getName(), work.getComponent().getClassName());
		// With 3101 gone, the first row is 3102, and its id travels as the workId extra.
		assertEquals("3102", work.getStringExtra("workId"));

		// once the last one is claimed the list says there is none
		while (help.getAdapter().getCount() > 0) {
			rows(help).get(0).findViewById(R.id.name).performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
		}
		// With no rows left, the no_courses view is shown instead.
		assertTrue(shown(HomeworkHelpFragment.homeworkHelpFragment.getView(), R.id.no_courses));

		// the second tab: other teachers' questions, without another community button
		((android.view.ViewGroup) community.findViewById(R.id.vp_title)).getChildAt(1).performClick();
		advance(1000);
		// Clicking the second title switches the pager to page index 1.
		assertEquals(1, ((ViewPager) community.findViewById(R.id.vp_content)).getCurrentItem());
		// The other-questions fragment now lives inside the community screen.
		assertTrue(OtherQuestionsFragment.otherQuestionsFragment.getActivity() == community);
		assertEquals(3, list(fragmentView()).getAdapter().getCount());
		// Inside the community screen the fragment hides its own community button.
		assertFalse(shown(fragmentView(), R.id.community));
	}

	// ---- rules and error paths ----

	@Test
	public void leavingTheMusicRingDuringItsRefreshDelayIsQuiet() {
		// No login here; the list loads while logged out.
		ActivityController<MainActivity> main = musicRing();
		main.pause().resume(); // a resume reloads the list a second later
		// The screen is destroyed before its one-second reload fires.
		main.pause().stop().destroy();
		// The delayed reload then runs against a destroyed screen; the test passes only if nothing
		// throws.
		advance(1000);
	}

	@Test
	public void loggedOutLikeAndReplySendToLogin() {
		musicRing();
		OtherQuestionDetailsActivity page = openQuestion(Q701);
		// A like without a session opens the login screen instead of sending the like.
		rows(list(page.getWindow().getDecorView())).get(0).findViewById(R.id.good).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Replying without a session also opens the login screen.
		click(page, R.id.btn_right);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyAfterTheSessionEndedAsksToLogInAgain() {
		logIn();
		musicRing();
		OtherQuestionDetailsActivity page = openQuestion(Q701);
		click(page, R.id.btn_right);
		QuestionReplyActivity reply = (QuestionReplyActivity) startNext(page);
		// Clearing the cookie store ends the session on the client side only.
		XutilsHttpClient.getCookieStore().clear();
		type(reply, R.id.content, "回复");
		click(reply, R.id.sure_reply);
		assertEquals(LoginActivity.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reply.isFinishing());
		// The reply screen closes and the app's logged-in flag is cleared, as well as opening
		// login.
		assertFalse(MainActivity.isLogin);
	}
}
