/*
 * Drives the square tab and a square work's page through the app's own activities, then checks
 * both the screens and the JSON state that BackendServer holds. Each test starts from square(),
 * which logs in and opens MainActivity. Rows are reached through list() and row(), which lay the
 * list out so its rows exist as children; row indices skip the list's two header rows. After a
 * tap, a test calls settle() or advance() before it asserts. work() and teacher() cut one record
 * out of BackendServer's JSON text so a test can check what a tap changed there.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.wxapi.WXEntryActivity;
import com.zenreren.instrumentpracticeteacher.fragment.checkhomework.CheckingHomeworkFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * The square area: the square tab (list, banner, filters, paging, likes, sapling count, report),
 * a square work's page (pictures, audio, comments, like, claim), the user center, sharing and the
 * sapling rules.
 */
public class SquareTest extends AppTestCase {

	// ---------------------------------------------------------------- helpers

	/** Logs in and shows the main screen, whose first tab is the square. */
	private static MainActivity square() {
		// Logging in comes first so MainActivity starts with a session.
		// userCenterShowsTheTeacherAndNeedsALogin starts it without one, and there the user center
		// leads to LoginActivity instead.
		logIn();
		return start(MainActivity.class);
	}

	/** The square list, laid out as the screen draws it. */
	private static ListView list(Activity main) {
		// A ListView has children only after a layout pass, so the list is measured and laid out
		// at exactly 720 by 40000 pixels. The tall height leaves room for a page of works plus the
		// header and footer rows. Each call lays the list out again, so rows that a later page or
		// filter adds are picked up.
		ListView list = (ListView) main.findViewById(R.id.lv_square);
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 40000);
		return list;
	}

	/** The text of view id in each work row of the list (or of any list). */
	private static List<String> column(ListView list, int id) {
		// Only rows holding a TextView with this id add an entry. findViewById returns null on
		// header and footer rows, and null fails the instanceof check, so a first page of ten
		// works gives ten entries although the list holds more children.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View cell = list.getChildAt(i).findViewById(id);
			if (cell instanceof TextView) {
				out.add(((TextView) cell).getText().toString());
			}
		}
		return out;
	}

	/** The row of the index-th work (after the list's two header rows). */
	private static View row(Activity main, int index) {
		ListView list = list(main);
		// The adapter position is 2 + index because two header rows come first, and the child
		// index subtracts the first visible position. With the list laid out from its top that
		// position is 0, so index 4 reads child 6.
		return list.getChildAt(2 + index - list.getFirstVisiblePosition());
	}

	/** Taps the index-th work and opens its page. */
	private static SquareDetailsActivity openWork(MainActivity main, int index) {
		ListView list = list(main);
		// Position and id are both passed as 2 + index, the same adapter position that row() used.
		list.performItemClick(row(main, index), 2 + index, 2 + index);
		// The cast holds only when the tap started the work's page.
		return (SquareDetailsActivity) startNext(main);
	}

	/** Drags the list down from its top and lets go, as a pull to refresh does. */
	private static void pullDown(ListView list) {
		// All four events share one down time t, so they read as a single gesture.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 100, moves to 300 and then 500, and lifts at 500. That is a
		// 400-pixel downward drag at x 50, with events 50 ms apart.
		int[] ys = {100, 300, 500, 500};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			list.onTouchEvent(e);
			// obtain() takes events from a shared pool, so each one is returned after it is
			// dispatched.
			e.recycle();
		}
		settle();
	}

	private static String toast() {
		// Reads tv_toast from the toast's own view, so it works only for toasts laid out with that
		// id. For any other toast, findViewById gives null and getText throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private static String work(String id) {
		// The record is found by its quoted "id" pair, and the slice runs up to the first
		// "comments" key after it. Only fields written before comments can be checked this way. An
		// unknown id makes indexOf return -1, and substring then throws.
		String works = BackendServer.state("works");
		int at = works.indexOf("\"id\":\"" + id + "\"");
		return works.substring(at, works.indexOf("\"comments\"", at));
	}

	private static String teacher() {
		String users = BackendServer.state("users");
		// uid 1001 is the account the tests log in as; the report link and the like lists carry
		// the same uid.
		int at = users.indexOf("\"uid\":\"1001\"");
		// The search starts at at + 1, which skips this record's own uid key and stops at the next
		// user's, so the slice is one user. If 1001 were the last user, indexOf would give -1 and
		// substring would throw.
		return users.substring(at, users.indexOf("\"uid\"", at + 1));
	}

	// ---------------------------------------------------------------- the square tab

	@Test
	public void squareListsAPageLoadsMoreAndAPullStartsOver() {
		MainActivity main = square();
		// sharingAReportToWeChatEarnsASapling expects this count to rise by one, to 129, after a
		// share.
		assertEquals("128", ((TextView) main.findViewById(R.id.text_peipeiCount)).getText().toString());
		ListView list = list(main);
		// The first page holds ten works.
		assertEquals(10, column(list, R.id.tv_student_name).size());
		assertEquals("[未认领, 未认领, 已认领, 未认领, 已批改]", column(list, R.id.tv_state).subList(0, 5).toString());
		assertEquals("[童年, 欢乐颂, 练习曲 第1首]", column(list, R.id.tv_name).subList(0, 3).toString());
		// Earlier starts are cleared, so the assertNull below sees only what this tap starts.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(1), 1, 1); // the banner's header row opens nothing
		assertNull(shadowOf(main).getNextStartedActivity());
		// load more: the footer asks for the next page, the last work
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer).getChildAt(0).performClick();
		settle();
		// list(main) lays the list out again so the eleventh work becomes a child. The second page
		// holds that single work, and the control then hides because no page is left.
		assertEquals(11, column(list(main), R.id.tv_student_name).size());
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
		// a pull from the top loads the first page again, and paging is possible again
		pullDown(list(main));
		assertEquals(10, column(list(main), R.id.tv_student_name).size());
		assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	@Test
	public void filtersByInstrumentThenByStatus() {
		MainActivity main = square();
		// The pager's first child is the first page of the instrument grid: cell 0 clears the
		// instrument and cell 1 is the first instrument.
		GridView grid = (GridView) ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0);
		assertEquals("钢琴", ((TextView) grid.getChildAt(1).findViewById(R.id.name)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		settle();
		// Seven works match that instrument, and two of them share a title.
		assertEquals("[童年, 练习曲 第1首, 小幸运, C大调音阶, 小步舞曲, 练习曲 第2首, 童年]", column(list(main), R.id.tv_name).toString());
		click(main, R.id.square_screen);
		// The status filter opens as a PopupWindow, found through the application's shadow.
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_2).performClick();
		settle();
		assertFalse(popup.isShowing());
		// Both filters apply together, which leaves one work.
		assertEquals("[童年]", column(list(main), R.id.tv_name).toString());
		assertEquals("[未认领]", column(list(main), R.id.tv_state).toString());
		// all instruments again, keeping the status
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle();
		// Clearing the instrument keeps the status filter, so the list widens to three works that
		// all have that status.
		assertEquals("[未认领, 未认领, 未认领]", column(list(main), R.id.tv_state).toString());
	}

	@Test
	public void aWorkIsLikedFromTheListOnce() {
		MainActivity main = square();
		View second = row(main, 1);
		// Row 1 is work 3102, which starts with no likes.
		assertEquals("0", ((TextView) second.findViewById(R.id.tv_like)).getText().toString());
		second.findViewById(R.id.ll_like).performClick();
		settle();
		// The row is fetched again through row(), which lays the list out anew after the reply.
		assertEquals("1", ((TextView) row(main, 1).findViewById(R.id.tv_like)).getText().toString());
		// The like adds uid 1001 once, and the second tap below leaves the count at 1.
		assertTrue(work("3102").contains("\"zans\":[\"1001\"]"));
		row(main, 1).findViewById(R.id.ll_like).performClick();
		settle();
		assertEquals("1", ((TextView) row(main, 1).findViewById(R.id.tv_like)).getText().toString());
		// a work liked before shows as liked, and a tap sends nothing
		row(main, 4).findViewById(R.id.ll_like).performClick();
		settle();
		// Row 4 was liked before, so its count stays at 3.
		assertEquals("3", ((TextView) row(main, 4).findViewById(R.id.tv_like)).getText().toString());
	}

	@Test
	public void bannerAndReportOpenTheirPages() {
		MainActivity main = square();
		ViewPager banner = (ViewPager) main.findViewById(R.id.banner).findViewById(R.id.viewPager1);
		// The banner has two pages and a non-zero height, so its page children exist and can be
		// clicked.
		assertEquals(2, banner.getAdapter().getCount());
		assertTrue(banner.getHeight() > 0);
		banner.getChildAt(0).performClick();
		Intent ad = shadowOf(main).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://web.music-teacher.example/html_share/ad/1.html", ad.getStringExtra("url"));
		click(main, R.id.ll_report_static);
		Intent report = shadowOf(main).getNextStartedActivity();
		// The url is also passed as the assertion message, so a failure shows the link that was
		// opened.
		assertTrue(report.getStringExtra("url"), report.getStringExtra("url").startsWith(
				"http://web.music-teacher.example/html_share/reports/statistics_t_s.html?"));
		assertTrue(report.getStringExtra("url").contains("uid=1001"));
		assertEquals(1, report.getIntExtra("type", -1));
	}

	@Test
	public void userCenterShowsTheTeacherAndNeedsALogin() {
		// Without logIn, the user center goes to LoginActivity.
		MainActivity guest = start(MainActivity.class);
		click(guest, R.id.user_center);
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		MainActivity main = square();
		click(main, R.id.user_center);
		final Activity center = startNext(main);
		assertTrue(center instanceof UserCenterActivity);
		assertEquals("王老师", ((TextView) center.findViewById(R.id.name)).getText().toString());
		// The back view finishes the user center.
		click(center, R.id.back);
		assertTrue(center.isFinishing());
	}

	// ---------------------------------------------------------------- a square work's page

	@Test
	public void aWorkShowsItsPicturesCommentsAndPlaysItsAudio() {
		// Every data source reports a 65000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(65000, 0);
			}
		});
		SquareDetailsActivity page = openWork(square(), 0);
		assertEquals("孙小文", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
		// An unclaimed work shows its claim button in btn_right.
		assertEquals("待认领", ((TextView) page.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_right).getVisibility());
		assertEquals(2, ((ViewPager) page.findViewById(R.id.guidePages)).getAdapter().getCount());
		// tag_viewGroup has two children, as many as the picture pager has pages.
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.tag_viewGroup)).getChildCount());
		ListView comments = (ListView) page.findViewById(R.id.lv_work_detail_eva);
		assertEquals("[好听！, 弹得很流畅！]", column(comments, R.id.tv_eva_content).toString());
		// Names and texts line up by row, so each comment is read with its author.
		assertEquals("[马小雨, 李老师]", column(comments, R.id.tv_name).toString());
		click(page, R.id.play_layout);
		// 65000 ms is 1 minute 5 seconds, shown as 01:05 once playback starts.
		assertEquals("01:05", ((TextView) page.findViewById(R.id.len)).getText().toString());
		// at the end the labels go back to the start
		advance(66000);
		// Advancing 66000 ms passes the 65000 ms end, so the length label resets. The reset text
		// has no leading zero, unlike the text shown while playing.
		assertEquals("0:00", ((TextView) page.findViewById(R.id.len)).getText().toString());
	}

	@Test
	public void aCorrectedWorkShowsTheCorrectedPictureAndPinsAFiveStarComment() {
		SquareDetailsActivity page = openWork(square(), 4);
		// Work 4 on the first page is the corrected one, so the claim button is gone.
		assertEquals("李老师已批改作业", ((TextView) page.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_right).getVisibility());
		ListView comments = (ListView) page.findViewById(R.id.lv_work_detail_eva);
		assertEquals("[整体不错，副歌部分再放慢一些。, 学到了]", column(comments, R.id.tv_eva_content).toString());
		// The correcting teacher's comment is listed first, ahead of the student's.
		assertEquals("[李老师, 孙小文]", column(comments, R.id.tv_name).toString());
		((ViewPager) page.findViewById(R.id.guidePages)).getChildAt(0).performClick();
		Intent browse = shadowOf(page).getNextStartedActivity();
		// Tapping the first picture browses a single url, the corrected picture.
		assertEquals(ImageBrowsingActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals("[http://audio.music-teacher.example/seed/corrected1.png]",
				browse.getStringArrayListExtra("urlList").toString());
	}

	@Test
	public void aWorkIsLikedAndCommentedOnItsPage() {
		SquareDetailsActivity page = openWork(square(), 0);
		click(page, R.id.iv_zan_squaredetail);
		// Work 3101 had two likes; this tap makes three and appends uid 1001 after them in the
		// zans list.
		assertEquals("3", ((TextView) page.findViewById(R.id.tv_zan_time)).getText().toString());
		assertTrue(work("3101").contains("\"zans\":[\"1002\",\"2008\",\"1001\"]"));
		click(page, R.id.iv_show_eva);
		// iv_show_eva reveals the comment input.
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_input).getVisibility());
		EditText input = (EditText) page.findViewById(R.id.tv_eva);
		input.requestFocus();
		shadowOf(page).setCurrentFocus(input); // Robolectric's activity keeps its focus apart
		input.setText("节奏很稳");
		click(page, R.id.button_sendComment);
		// Sending hides the input, raises the comment count to 3 and lists the new comment first.
		assertEquals(View.GONE, page.findViewById(R.id.layout_input).getVisibility());
		assertEquals("3", ((TextView) page.findViewById(R.id.tv_feed_num)).getText().toString());
		ListView comments = (ListView) page.findViewById(R.id.lv_work_detail_eva);
		assertEquals("[节奏很稳, 好听！, 弹得很流畅！]", column(comments, R.id.tv_eva_content).toString());
	}

	@Test
	public void aClaimedWorkShowsInTheCheckWorkTab() {
		SquareDetailsActivity page = openWork(square(), 0);
		// btn_right claims the work, and the backend then records uid 1001 as its tid.
		click(page, R.id.btn_right);
		assertEquals("认领成功", toast());
		assertTrue(work("3101").contains("\"tid\":\"1001\""));
		start(MainActivity.class);
		// tabHost is static, so the switch acts on the MainActivity just started. Tag "1" is the
		// tab that holds CheckingHomeworkFragment.
		MainActivity.tabHost.setCurrentTabByTag("1");
		settle();
		// The fragment is reached through its static checkingHomeworkFragment field.
		ListView checking = (ListView) CheckingHomeworkFragment.checkingHomeworkFragment.getView().findViewById(R.id.list);
		// The checking list is laid out at 720 by 20000, like the square list, so its rows exist
		// as children.
		checking.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		checking.layout(0, 0, 720, 20000);
		assertTrue(column(checking, R.id.title).toString(), column(checking, R.id.title).contains("童年"));
	}

	@Test
	public void aWorkWhoseDetailsDidNotLoadNeitherPlaysNorIsClaimed() {
		final MainActivity main = square();
		// The tap happens online so the page can start; only the page's own loading runs offline.
		list(main).performItemClick(row(main, 0), 2, 2);
		// A one-slot array lets the lambda store the page, because a lambda cannot assign a local
		// variable.
		final SquareDetailsActivity[] page = new SquareDetailsActivity[1];
		offline(() -> page[0] = (SquareDetailsActivity) startNext(main));
		click(page[0], R.id.play_layout);
		click(page[0], R.id.btn_right);
		// With no details loaded, neither the play tap nor the claim tap changes the work's status
		// on the backend.
		assertTrue(work("3101").contains("\"work_status\":\"not_claim\""));
	}

	@Test
	public void aClaimNeedsAMatchingInstrumentAndAnUnclaimedWork() {
		MainActivity main = square();
		// Work 3 is on a different instrument, so the claim is refused and the work stays
		// unclaimed.
		SquareDetailsActivity accordion = openWork(main, 3);
		click(accordion, R.id.btn_right);
		assertEquals("乐器不匹配", toast());
		assertTrue(work("3105").contains("\"work_status\":\"not_claim\""));
		SquareDetailsActivity first = openWork(main, 0);
		// Two pages of the same work open before either claims, so the second claim reaches the
		// backend after the first has succeeded.
		SquareDetailsActivity second = openWork(main, 0);
		click(first, R.id.btn_right);
		click(second, R.id.btn_right);
		assertEquals("该作业已被认领", toast());
	}

	// ---------------------------------------------------------------- sharing and saplings

	@Test
	public void sharingAReportToWeChatEarnsASapling() {
		MainActivity main = square();
		click(main, R.id.ll_report_static);
		// The report opens in a web page whose btn_right opens the share screen.
		Activity web = startNext(main);
		click(web, R.id.btn_right);
		Activity share = startNext(web);
		click(share, R.id.share_wechat);
		// WeChat answers through the app's callback entry
		Activity entry = startNext(share);
		assertTrue(entry instanceof WXEntryActivity);
		settle();
		assertTrue(entry.isFinishing());
		assertEquals("分享成功", toast());
		assertTrue(share.isFinishing());
		// The share adds one sapling on the backend, and a new MainActivity shows 129 where the
		// square showed 128.
		assertTrue(teacher(), teacher().contains("\"sapling\":\"37\""));
		MainActivity again = start(MainActivity.class);
		assertEquals("129", ((TextView) again.findViewById(R.id.text_peipeiCount)).getText().toString());
	}

	@Test
	public void aHomeworkShareSendsTheTargetsCodeOnce() {
		logIn();
		// Type 4 with code SHARE_HOMEWORK and task 3004 is a homework share that earns a sapling.
		Intent intent = new Intent().putExtra("task_id", "3004").putExtra("type", 4).putExtra("type_code", "SHARE_HOMEWORK");
		Activity share = start(ShareActivity.class, intent);
		click(share, R.id.share_qq);
		assertTrue(share.isFinishing());
		// The share is recorded under a code ending in the task id and earns one sapling.
		assertTrue(teacher(), teacher().contains("\"sapling\":\"37\"") && teacher().contains("\"shared_codes\":[\"9/3004\"]"));
		Activity again = start(ShareActivity.class, intent);
		click(again, R.id.share_qq);
		// Sharing the same task again earns nothing, so the count stays at 37.
		assertTrue(teacher().contains("\"sapling\":\"37\""));
		// another homework to the same platform earns again
		Activity other = start(ShareActivity.class, new Intent(intent).putExtra("task_id", "3005"));
		click(other, R.id.share_qq);
		// Task 3005 has a new code, so it earns one more: 38.
		assertTrue(teacher(), teacher().contains("\"sapling\":\"38\""));
		// a page that earns nothing is shared without the callback; cancel shares nothing
		Activity ad = start(ShareActivity.class, new Intent().putExtra("type", 3));
		// Type 3 shares without the sapling callback and still reports success.
		click(ad, R.id.share_sina);
		assertEquals("分享成功", toast());
		assertTrue(ad.isFinishing());
		Activity cancelled = start(ShareActivity.class, intent);
		click(cancelled, R.id.cancel);
		assertTrue(cancelled.isFinishing());
		// Cancel closes the screen without sharing, so the count stays at 38.
		assertTrue(teacher().contains("\"sapling\":\"38\""));
	}

	@Test
	public void aShareWithoutASessionAsksForALogin() {
		// Type 2 with no logIn: a tap on a platform sends the user to LoginActivity.
		Activity share = start(ShareActivity.class, new Intent().putExtra("type", 2));
		click(share, R.id.share_qq);
		assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSaplingRulesOpenFromTheAccount() {
		MainActivity main = square();
		click(main, R.id.user_center);
		Activity center = startNext(main);
		ListView menu = (ListView) center.findViewById(R.id.content_list);
		// Menu position 3 opens the account screen; the tap passes a null view.
		menu.performItemClick(null, 3, 3);
		Activity account = startNext(center);
		click(account, R.id.peipei_get);
		Activity rules = startNext(account);
		assertEquals("如何获得树苗", ((TextView) rules.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) rules.findViewById(R.id.listview);
		// The rules list is laid out at 720 by 4000 so its rows become children.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		// Three rules are read row by row, each with its reward and daily limit.
		assertEquals("[批改作业, 分享作业, 每日登录]", column(list, R.id.behave).toString());
		assertEquals("[+2, +1, +1]", column(list, R.id.peipei).toString());
		assertEquals("[每天上限10次, 每天上限3次, 每天上限1次]", column(list, R.id.upper_limit).toString());
	}
}
