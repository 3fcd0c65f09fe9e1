/*
 * Drives the app's courses screens in Robolectric against the backend that AppTestCase runs in
 * this JVM and reseeds before each test. Most tests log the seed teacher in through the login
 * screen, open screens with start or startNext so their start-up requests finish, act on views,
 * then check what the views show (list titles, toasts, dialog fields) and what the backend
 * recorded. Lists are measured and laid out before their rows are read, because a ListView or
 * GridView has child views only for rows it has laid out. Waits go through settle, advance and
 * waitFor, since the app's requests run on worker threads and post back to the main looper.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.fragment.CoursesFragment;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;
import com.zenreren.instrumentpracticeteacher.widget.SendEmailDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The courses area: the collected books of the courses tab, the library, the search, a book's page,
 * a course's page and sending its score by email, and binding an email.
 */
public class CoursesTest extends AppTestCase {

	// ---------------------------------------------------------------- helpers

	/** The main screen on the courses tab, as a tap on its tab shows it. */
	private static CoursesFragment coursesTab() {
		// MainActivity has to be started first: the tab switch goes through its static tabHost,
		// and CoursesFragment.coursesFragment is read only after the courses tab has been shown.
		// settle then lets the tab's list request come back before the caller reads the list.
		start(MainActivity.class);
		MainActivity.tabHost.setCurrentTabByTag("2");
		settle();
		assertNotNull(CoursesFragment.coursesFragment);
		return CoursesFragment.coursesFragment;
	}

	/** Lays the view out tall enough for all its rows, as a screen that shows them all. */
	private static void layOut(View v) {
		// Exact specs of 1080 by 20000 px: every row that fits in 20000 px gets a child view, so
		// the child count matches the adapter's rows and child i is item i for the lists used
		// here.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 20000);
	}

	/** The titles the list shows, in order. */
	private static List<String> titles(View root) {
		ListView list = (ListView) root.findViewById(R.id.list);
		// The list is laid out again on every call, so rows added since the last call are counted
		// too.
		layOut(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	private static View row(View root, String title) {
		ListView list = (ListView) root.findViewById(R.id.list);
		// The position from titles is used directly as a child index, which holds because titles
		// has just laid the list out from its first row.
		int i = titles(root).indexOf(title);
		assertTrue(title + " is listed", i >= 0);
		return list.getChildAt(i);
	}

	private static String toast() {
		// Reads the text from the toast's own view with id tv_toast. It throws if no toast has
		// been shown yet or the latest toast has no such view; plain toasts are read with
		// getTextOfLatestToast instead.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A pull from the list's end, and the one second the screen waits before loading. */
	private static void pullUp(View root) {
		((PullToRefreshView) root.findViewById(R.id.pull_refresh_view)).footerRefreshing();
		// footerRefreshing only starts the pull. The screen posts its load one second later, so
		// advance runs that delayed work, and its settle waits for the request to come back.
		advance(1000);
	}

	private static void search(Activity search, String word) {
		type(search, R.id.search_et, word);
		((EditText) search.findViewById(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	// ---------------------------------------------------------------- 1. courses tab

	@Test
	public void coursesTabListsCollectedBooksAndRemovesOne() {
		logIn();
		CoursesFragment tab = coursesTab();
		// The seed teacher has two collected books.
		assertEquals(2, titles(tab.getView()).size());
		assertTrue(titles(tab.getView()).contains("钢琴考级教程 第一级"));

		// Drops the activities started before this point, so the null check below sees only what
		// the long press starts.
		shadowOf(tab.getActivity()).clearNextStartedActivities();
		longPress(row(tab.getView(), "流行钢琴曲集"));
		assertNull("a long press opens no book page", shadowOf(tab.getActivity()).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(1, titles(tab.getView()).size());
		// Book id 505 must be gone from the backend's collects, not only from the list.
		assertFalse(BackendServer.state("collects").contains("\"505\""));

		// the list is one short page: a pull from its end asks for no more
		pullUp(tab.getView());
		// With one book left the list ends on its first page, so the pull only brings the no-more
		// toast.
		assertEquals(string(R.string.request_data_nomore), toast());
	}

	@Test
	public void courseScreenShowsTheCollectedBooksAfreshOnAPullDown() {
		logIn();
		CoursesFragment tab = coursesTab();
		CourseActivity course = start(CourseActivity.class);
		View root = course.getWindow().getDecorView();
		// The course screen lists the same two collected books as the tab.
		assertEquals(2, titles(root).size());

		// The book is removed through the tab, so the course screen still holds its old list until
		// its own pull-down.
		row(tab.getView(), "流行钢琴曲集").performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		((PullToRefreshView) course.findViewById(R.id.pull_refresh_view)).headerRefreshing();
		advance(1000);
		assertEquals(Arrays.asList("钢琴考级教程 第一级"), titles(root));
	}

	@Test
	public void coursesTabPagesOnAfterOneMoreBookIsCollected() {
		logIn();
		CoursesFragment tab = coursesTab();
		// Nine collected here plus the two seeded make 11, one more than the first page of 10 seen
		// in the library test below.
		for (String id : new String[] {"502", "503", "504", "506", "507", "508", "509", "510", "511"}) {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			click(start(BookDetailsActivity.class, intent), R.id.favorite);
		}
		// The tab already shows all 11 books without a pull, since collecting a book refreshes the
		// tab's list.
		assertEquals(11, titles(tab.getView()).size());
		pullUp(tab.getView());
		// The pull from the end must still leave 11 titles, with no book listed twice.
		assertEquals(11, titles(tab.getView()).size());
	}

	@Test
	public void libraryTabFirstLoadedByAPullUpAfterItFailed() {
		logIn();
		CoursesFragment tab = coursesTab();
		CoursesLibraryActivity[] lib = new CoursesLibraryActivity[1];
		// A one-slot array lets the lambda hand the activity out. The library opens while the
		// backend is stopped, so its first load fails.
		offline(() -> lib[0] = library(tab));
		View grading = lib[0].tabs.get(0).getFragment().getView();
		// With the backend back, a pull from the end must load the first page that failed, not a
		// later one.
		pullUp(grading);
		assertEquals(Arrays.asList("钢琴考级教程 第一级", "小提琴考级曲集 第一级"), titles(grading));
	}

	@Test
	public void coursesTabWithoutLoginAsksToLogIn() {
		// No login here: the reset in AppTestCase leaves isLogin false, so the tab shows its
		// not-logged-in page.
		CoursesFragment tab = coursesTab();
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.not_login_page).getVisibility());
		tab.getView().findViewById(R.id.search).performClick();
		assertEquals("请登录后再操作", toast());
		tab.getView().findViewById(R.id.goto_login).performClick();
		Intent next = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	// ---------------------------------------------------------------- 2. library

	private static CoursesLibraryActivity library(CoursesFragment tab) {
		// The tap only asks for the library; startNext then starts it and lets its requests
		// finish.
		tab.getView().findViewById(R.id.courses_library).performClick();
		return (CoursesLibraryActivity) startNext(tab.getActivity());
	}

	/** Taps the instrument of that name in the library's picker. */
	private static void chooseInstrument(final CoursesLibraryActivity lib, String name) {
		// The instrument picker fills after its own request, so this waits until the pager has a
		// page, and the first child is taken as the picker's first page of instruments.
		waitFor("the instrument picker", () -> ((ViewGroup) lib.findViewById(R.id.pager)).getChildCount() > 0);
		GridView grid = (GridView) ((ViewGroup) lib.findViewById(R.id.pager)).getChildAt(0);
		layOut(grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
				// performItemClick passes the row's position as both position and id, as a tap on
				// that row would.
				grid.performItemClick(grid.getChildAt(i), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no instrument " + name);
	}

	@Test
	public void libraryListsBooksBySeriesAndInstrumentPaged() {
		logIn();
		CoursesLibraryActivity lib = library(coursesTab());
		assertEquals(Arrays.asList("钢琴考级教程 第一级", "小提琴考级曲集 第一级"), titles(lib.tabs.get(0).getFragment().getView()));

		((ViewGroup) lib.findViewById(R.id.vp_title)).getChildAt(1).performClick();
		settle();
		View practise = lib.tabs.get(1).getFragment().getView();
		// The practise tab's first page holds 10 books.
		assertEquals(10, titles(practise).size());
		// The offline pull fails. The online pull after it must still add the 11th book, so the
		// failed pull must not have moved the page on.
		offline(() -> pullUp(practise));
		pullUp(practise);
		assertEquals(11, titles(practise).size());

		// choosing an instrument reloads the shown tab from its first page
		chooseInstrument(lib, "手风琴");
		// Only one book is left for the chosen instrument.
		assertEquals(Arrays.asList("手风琴练习曲集"), titles(practise));

		((ViewGroup) lib.findViewById(R.id.vp_title)).getChildAt(2).performClick();
		settle();
		// The third tab has no books for the chosen instrument; the next choice widens it to two.
		assertEquals(Arrays.asList(), titles(lib.tabs.get(2).getFragment().getView()));
		chooseInstrument(lib, "全部");
		assertEquals(Arrays.asList("流行钢琴曲集", "古筝流行曲"), titles(lib.tabs.get(2).getFragment().getView()));
	}

	// ---------------------------------------------------------------- 3. search

	@Test
	public void searchFindsBooksPagedAndHotWordsRunTheirSearch() {
		logIn();
		CoursesLibraryActivity lib = library(coursesTab());
		click(lib, R.id.search);
		Activity search = startNext(lib);
		View root = search.getWindow().getDecorView();
		// Before anything is typed, the screen shows its hot words.
		assertEquals(View.VISIBLE, search.findViewById(R.id.hot_list).getVisibility());

		search(search, "钢琴");
		assertEquals(View.GONE, search.findViewById(R.id.hot_list).getVisibility());
		assertEquals(10, titles(root).size());
		offline(() -> pullUp(root));
		pullUp(root);
		// 10 on the first page, nothing from the offline pull, then 2 more from the next online
		// pull make 12.
		assertEquals(12, titles(root).size());

		// emptying the box brings the hot words back; a tap on one searches for it
		type(search, R.id.search_et, "");
		assertEquals(View.VISIBLE, search.findViewById(R.id.hot_list).getVisibility());
		ListView hot = (ListView) search.findViewById(R.id.hot_list);
		layOut(hot);
		// Tapping the first hot word fills the box with it and runs that search, which finds 4
		// books.
		hot.getChildAt(0).performClick();
		settle();
		assertEquals("车尔尼", text(search, R.id.search_et));
		assertEquals(4, titles(root).size());
	}

	@Test
	public void searchFromTheLibraryKeepsToTheChosenInstrument() {
		logIn();
		CoursesLibraryActivity lib = library(coursesTab());
		chooseInstrument(lib, "手风琴");
		click(lib, R.id.search);
		Activity search = startNext(lib);
		search(search, "练习曲");
		// The search opened from the library after an instrument was chosen gets only that
		// instrument's book.
		assertEquals(Arrays.asList("手风琴练习曲集"), titles(search.getWindow().getDecorView()));
	}

	@Test
	public void searchFromTheCoursesTabLooksInTheCollectedBooks() {
		logIn();
		CoursesFragment tab = coursesTab();
		tab.getView().findViewById(R.id.search).performClick();
		Activity search = startNext(tab.getActivity());
		search(search, "钢琴");
		// Opened from the courses tab, the search looks only in the collected books, so 2 of them
		// match.
		assertEquals(Arrays.asList("钢琴考级教程 第一级", "流行钢琴曲集"), titles(search.getWindow().getDecorView()));
		// the whole text is searched for, "&" and all
		search(search, "钢琴 & 流行");
		// No match for the whole text, whereas a search on its first word alone would have listed
		// the two books above.
		assertEquals(Arrays.asList(), titles(search.getWindow().getDecorView()));
	}

	// ---------------------------------------------------------------- 4. a book's page

	@Test
	public void bookPageCollectsAndLikesAndOpensACourse() {
		logIn();
		CoursesFragment tab = coursesTab();
		CoursesLibraryActivity lib = library(tab);
		click(lib, R.id.search);
		Activity search = startNext(lib);
		search(search, "拜厄");
		row(search.getWindow().getDecorView(), "拜厄钢琴基本教程").performClick();
		Activity book = startNext(search);

		assertEquals("拜厄钢琴基本教程", text(book, R.id.book_title));
		assertEquals("作者：拜厄", text(book, R.id.author));
		// The book's like count comes from the backend as 20.
		assertEquals("20", text(book, R.id.good_num));
		assertEquals(Arrays.asList("练习曲 第1首", "练习曲 第2首"), titles(book.getWindow().getDecorView()));

		click(book, R.id.favorite);
		// Collecting updates the count on the button and disables it, so the book cannot be
		// collected twice.
		assertEquals("收藏 10", text(book, R.id.favorite));
		assertFalse(book.findViewById(R.id.favorite).isEnabled());
		// The tab's list already includes the newly collected book.
		assertTrue(titles(tab.getView()).contains("拜厄钢琴基本教程"));

		click(book, R.id.good_num);
		// A like raises the count by one, from 20 to 21, and the button is then disabled.
		assertEquals("21", text(book, R.id.good_num));
		assertFalse(book.findViewById(R.id.good_num).isEnabled());

		row(book.getWindow().getDecorView(), "练习曲 第2首").performClick();
		Intent course = shadowOf(book).getNextStartedActivity();
		assertEquals(CheckHomeworkDetailsActivity.class.getName(), course.getComponent().getClassName());
		// The second course of this book opens as workId 5032 with type 1, and collected is true
		// because the book was just collected.
		assertEquals("5032", course.getStringExtra("workId"));
		assertEquals(1, course.getIntExtra("type", 0));
		assertTrue(course.getBooleanExtra("collected", false));
	}

	@Test
	public void bookPageSendsToLoginWhenTheSessionHasEnded() {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("id", "503");
		Activity book = start(BookDetailsActivity.class, intent);
		// Clearing the cookie jar ends the session as the backend sees it, while the app still
		// believes it is logged in.
		XutilsHttpClient.getCookieStore().clear();
		click(book, R.id.favorite);
		assertFalse(MainActivity.isLogin);
		assertEquals(LoginActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		// The failed collect leaves no record for book 503.
		assertFalse(BackendServer.state("collects").contains("\"503\""));
	}

	// ---------------------------------------------------------------- 4b. a course's page

	/** A course's page, opened from its book's page as a tap on the course does. */
	private static CheckHomeworkDetailsActivity coursePage(String bookId, String course) {
		Intent intent = new Intent();
		intent.putExtra("id", bookId);
		Activity book = start(BookDetailsActivity.class, intent);
		row(book.getWindow().getDecorView(), course).performClick();
		final CheckHomeworkDetailsActivity page = (CheckHomeworkDetailsActivity) startNext(book);
		// The score pages come from a request, so this waits until the pager has an adapter.
		waitFor("the course's score pages", () -> ((ViewPager) page.findViewById(R.id.guidePages)).getAdapter() != null);
		return page;
	}

	@Test
	public void coursePageShowsTheScorePagesAndPlaysTheAudio() {
		logIn();
		// Every media source is reported as 2000 ms long, so playback can prepare and the total
		// time reads 00:02.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		final CheckHomeworkDetailsActivity page = coursePage("501", "C大调音阶");
		assertEquals("C大调音阶", text(page, R.id.title));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.guidePages)).getAdapter().getCount());
		// The view group tag_viewGroup also has two children, the same as the number of score
		// pages.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.tag_viewGroup)).getChildCount());

		click(page, R.id.play_layout);
		waitFor("the course's audio playing", () -> "00:02".equals(text(page, R.id.total_time)));
	}

	@Test
	public void courseOfAnUncollectedBookAsksToCollectItFirst() {
		logIn();
		Intent intent = new Intent();
		intent.putExtra("id", "502");
		Activity book = start(BookDetailsActivity.class, intent);
		row(book.getWindow().getDecorView(), "空弦练习").performClick();
		final Activity page = startNext(book);
		waitFor("the course's score pages", () -> ((ViewPager) page.findViewById(R.id.guidePages)).getAdapter() != null);
		// Book 502 has not been collected in this test, so the course page hides its send button
		// and starts the collect notice.
		assertEquals("no 发送 before the book is collected", View.GONE, page.findViewById(R.id.btn_right).getVisibility());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(CollectedNoticeActivity.class.getName(), next.getComponent().getClassName());

		// The notice is built by hand to keep its controller, so its lifecycle can be driven to
		// destroy below.
		ActivityController<CollectedNoticeActivity> notice = Robolectric.buildActivity(CollectedNoticeActivity.class, next).setup();
		notice.get().onBackPressed();
		// Back does not close the notice; only its own back button does.
		assertFalse(notice.get().isFinishing());
		notice.get().findViewById(R.id.back).performClick();
		notice.pause().stop().destroy();
		// Once the notice has been closed through its back button and torn down, the course page
		// is finishing as well.
		assertTrue(page.isFinishing());
	}

	// ---------------------------------------------------------------- 5. sending the score by email

	private static Dialog dialogShown(final Class<? extends Dialog> type) {
		// Dialog.class matches any dialog, so the caller's type picks which dialog it waits for;
		// the dialog must also be showing.
		waitFor("a dialog", () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sendsTheScoreToATypedEmailWhenNoneIsBound() {
		logIn();
		CheckHomeworkDetailsActivity page = coursePage("501", "C大调音阶");
		click(page, R.id.send_email);
		Dialog ask = dialogShown(Dialog.class);
		((EditText) ask.findViewById(R.id.et_email)).setText("not-an-email");
		ask.findViewById(R.id.btn_pos).performClick();
		settle();
		// An address that fails the check gives a toast, and nothing reaches the backend's mail
		// log.
		assertEquals("请输入正确的邮箱", toast());
		assertEquals("[]", BackendServer.state("mails"));

		// Clears the dialog record so the next wait cannot return the dialog already handled.
		ShadowDialog.reset();
		click(page, R.id.send_email);
		ask = dialogShown(Dialog.class);
		((EditText) ask.findViewById(R.id.et_email)).setText("wang@example.com");
		ask.findViewById(R.id.btn_pos).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The mail record carries cid 5011, the course opened on book 501.
		assertTrue(BackendServer.state("mails").contains("\"cid\":\"5011\",\"email\":\"wang@example.com\""));
	}

	@Test
	public void sendsTheScoreToTheBoundEmailOrAChangedOne() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.bind_email);
		Activity bind = startNext(settings);
		// An email is bound first, so the send button shows SendEmailDialog with that address
		// instead of asking for one.
		type(bind, R.id.modify_et, "wang@example.com");
		click(bind, R.id.ok);
		start(SettingsActivity.class);

		CheckHomeworkDetailsActivity page = coursePage("505", "童年");
		click(page, R.id.send_email);
		Dialog send = dialogShown(SendEmailDialog.class);
		assertEquals("wang@example.com", ((TextView) send.findViewById(R.id.tv_email)).getText().toString());
		send.findViewById(R.id.tv_send).performClick();
		settle();
		assertTrue(BackendServer.state("mails").contains("\"cid\":\"5051\",\"email\":\"wang@example.com\""));

		ShadowDialog.reset();
		click(page, R.id.send_email);
		// tv_modify leaves the bound address and opens the dialog that asks for another one.
		dialogShown(SendEmailDialog.class).findViewById(R.id.tv_modify).performClick();
		Dialog ask = dialogShown(Dialog.class);
		((EditText) ask.findViewById(R.id.et_email)).setText("school@example.com");
		ask.findViewById(R.id.btn_pos).performClick();
		settle();
		assertTrue(BackendServer.state("mails").contains("school@example.com"));
	}

	// ---------------------------------------------------------------- 6. binding an email

	@Test
	public void bindEmailSavesItOrTellsWhyNot() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.bind_email);
		Activity bind = startNext(settings);

		type(bind, R.id.modify_et, "li@example.com");
		click(bind, R.id.ok);
		// An address the backend rejects gives the bind_email_exist message, and the screen stays
		// open.
		assertEquals(string(R.string.bind_email_exist), toast());

		type(bind, R.id.modify_et, "wang@example.com");
		click(bind, R.id.ok);
		// A successful bind closes the screen and stores the address on the user in the backend.
		assertTrue(bind.isFinishing());
		assertTrue(BackendServer.state("users").contains("wang@example.com"));

		bind = start(BindEmailActivity.class);
		type(bind, R.id.modify_et, "wang@example.com");
		click(bind, R.id.ok);
		// Binding the address already bound gives the bind_email_equals message.
		assertEquals(string(R.string.bind_email_equals), toast());
	}
}
