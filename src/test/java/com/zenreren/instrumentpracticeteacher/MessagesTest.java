/*
 * Checks the teacher app's messaging screens under Robolectric against BackendServer, whose stored
 * state the tests read back as JSON text. Each test logs in, starts the conversation list, a chat,
 * the system message list or the message settings, and reads rows by asking each screen's own
 * adapter for fresh views. Toasts are read from the app's custom toast layout. Some tests act as a
 * second device: they log in over raw HTTP, post messages as another teacher, then send the push
 * broadcast the app listens for so that an open chat refreshes.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.backend.BackendServer;

/** Messages: my conversations, a chat, the system messages, message settings and push. */
public class MessagesTest extends AppTestCase {

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The row the list shows at this position, made by the screen's own adapter. */
	private static View row(Activity activity, int listId, int position) {
		ListView lv = list(activity, listId);
		// Passing null as the convert view makes the adapter inflate a new row from its current
		// data, so a row is never a recycled view left over from an earlier position.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Works only for toasts built with the app's layout that holds R.id.tv_toast; with no
		// toast shown, getLatestToast returns null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/**
	 * Uses the same "to_uid" and "name" extras that the conversation list puts on its chat intent,
	 * as the first test checks, so the chat opens as it does from that list.
	 */
	private static MessageDetailsActivity openChat(String toUid, String name) {
		Intent intent = new Intent();
		intent.putExtra("to_uid", toUid);
		intent.putExtra("name", name);
		return start(MessageDetailsActivity.class, intent);
	}

	@Test
	public void myMessagesListsConversationsAndOpensThem() {
		logIn();
		// the profile's menu (MineFragment, here in the user center): "my messages" is its fifth row
		Activity center = start(UserCenterActivity.class);
		ListView menu = list(center, R.id.content_list);
		// Position and id are both 4, the zero-based index of the fifth menu row.
		menu.performItemClick(null, 4, 4);
		Activity screen = startNext(center);
		assertTrue(screen instanceof MyMessagesActivity);
		// Teacher 1001 starts with two seeded conversations.
		assertEquals(2, list(screen, R.id.list).getAdapter().getCount());
		// newest conversation first; a student's note name is shown instead of the name
		assertEquals("陈小红", text(row(screen, R.id.list, 0), R.id.name));
		View second = row(screen, R.id.list, 1);
		assertEquals("明明", text(second, R.id.name));
		assertEquals("好的，我晚上批改。", text(second, R.id.content));

		second.performClick();
		// getNextStartedActivity removes the intent it returns, so the secretary click below is
		// checked against the next intent in the queue.
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2001", chat.getStringExtra("to_uid"));
		assertEquals("明明", chat.getStringExtra("name"));

		click(screen, R.id.secretary);
		assertEquals(MessageListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatShowsOwnMessagesOnTheRightAndSendingAddsTheMessage() {
		logIn();
		MessageDetailsActivity chat = openChat("2001", "明明");
		assertEquals("明明", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// Two seeded messages between 1001 and 2001: one from the student, one answer from the
		// teacher.
		assertEquals(2, list(chat, R.id.detailmessage).getAdapter().getCount());
		// oldest at the top: the student's message on the left, the teacher's answer on the right
		View first = row(chat, R.id.detailmessage, 0);
		// rll is the left-hand bubble, used for messages from the other side; rlr is the
		// right-hand one, used for the teacher's own messages.
		assertEquals(View.VISIBLE, first.findViewById(R.id.rll).getVisibility());
		assertEquals("老师，今天的作业已经提交了。", text(first, R.id.content_l));
		View second = row(chat, R.id.detailmessage, 1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.rlr).getVisibility());
		assertEquals("好的，我晚上批改。", text(second, R.id.content_r));

		type(chat, R.id.InputText, "明天下午四点上课");
		click(chat, R.id.send);
		assertEquals("发送成功！", toast());
		// The decor view searches the whole window, which lets the View-based text helper read the
		// input box.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.InputText));
		assertEquals(3, list(chat, R.id.detailmessage).getAdapter().getCount());
		assertEquals("明天下午四点上课", text(row(chat, R.id.detailmessage, 2), R.id.content_r));
		// This is a raw substring check, so it depends on the server writing from_uid, to_uid and
		// content in this order.
		assertTrue(BackendServer.state("messages").contains(
				"\"from_uid\":\"1001\",\"to_uid\":\"2001\",\"content\":\"明天下午四点上课\""));

		// reopened, the sent message is still the newest, at the bottom on the right
		MessageDetailsActivity again = openChat("2001", "明明");
		View last = row(again, R.id.detailmessage, 2);
		assertEquals(View.VISIBLE, last.findViewById(R.id.rlr).getVisibility());
		assertEquals("明天下午四点上课", text(last, R.id.content_r));
	}

	@Test
	public void chatSendsNoBlankMessageAndTellsWhenNoOlderPageIsLeft() {
		logIn();
		MessageDetailsActivity chat = openChat("2001", "明明");
		String before = BackendServer.state("messages");
		// Whitespace only, which counts as blank.
		type(chat, R.id.InputText, "   ");
		click(chat, R.id.send);
		// The stored messages text is unchanged, so no message was saved.
		assertEquals(before, BackendServer.state("messages"));
		assertEquals(2, list(chat, R.id.detailmessage).getAdapter().getCount());

		// the first page held fewer than ten messages, so pulling up asks for nothing more
		((PullToRefreshView) chat.findViewById(R.id.pull_refresh_view)).footerRefreshing();
		// Moves the clock one second so any delayed load and toast can run.
		advance(1000);
		assertEquals("没有更多数据了", toast());
		assertEquals(2, list(chat, R.id.detailmessage).getAdapter().getCount());
	}

	@Test
	public void systemMessagesShowOldestFirstAndAReplyIsAdded() {
		logIn();
		MessageListActivity screen = start(MessageListActivity.class);
		// Two seeded system messages, shown oldest first.
		assertEquals(2, list(screen, R.id.listView).getAdapter().getCount());
		assertEquals("欢迎使用陪你练教师端！", text(row(screen, R.id.listView, 0), R.id.message));
		assertEquals("您的教师认证已通过。", text(row(screen, R.id.listView, 1), R.id.message));

		type(screen, R.id.send_text, "请问提现多久到账？");
		click(screen, R.id.send);
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.send_text));
		assertEquals(3, list(screen, R.id.listView).getAdapter().getCount());
		// the teacher's own message is a right-hand row, at the bottom
		assertEquals("请问提现多久到账？", text(row(screen, R.id.listView, 2), R.id.message_right));
		// Substring match on the stored JSON: from_uid and then content, in that order.
		assertTrue(BackendServer.state("system_messages").contains(
				"\"from_uid\":\"1001\",\"content\":\"请问提现多久到账？\""));
	}

	@Test
	public void systemMessagesPullUpWithNoOlderPageSaysSoAndLetsGoOfTheList() {
		logIn();
		MessageListActivity screen = start(MessageListActivity.class);
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.pull_refresh_view);
		pull.footerRefreshing();
		// After the footer resets, a second pull-up can be started.
		settle();
		assertEquals("没有更多数据了", toast());
		assertEquals(2, list(screen, R.id.listView).getAdapter().getCount());
		// the footer is back to its idle label, so the list can be pulled again
		assertEquals("上拉加载更多", text(pull, R.id.pull_to_load_text));
	}

	@Test
	public void systemMessagesPutAnOlderPageAboveTheShownOnes() throws Exception {
		logIn();
		// A session of the same teacher, so these posts count as the teacher's own messages and
		// show as right-hand rows.
		String cookie = session(TEACHER_MOBILE);
		// With the two seeded messages, 99 posts make 101 in total. The first page holds the
		// newest 100, from the second seeded message up to m98, and only the welcome message is
		// left for the next page.
		for (int i = 0; i < 99; i++) {
			post("/message/send-to-system", "content=m" + i, cookie);
		}
		MessageListActivity screen = start(MessageListActivity.class);
		assertEquals(100, list(screen, R.id.listView).getAdapter().getCount());
		assertEquals("您的教师认证已通过。", text(row(screen, R.id.listView, 0), R.id.message));

		// a pull-up that fails on the network loads the same older page when pulled again
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.pull_refresh_view);
		// A pull-up that fails must not move the page cursor. Otherwise the next pull would skip
		// the page that still holds the welcome message.
		offline(() -> {
			pull.footerRefreshing();
			settle();
		});
		assertEquals(100, list(screen, R.id.listView).getAdapter().getCount());
		pull.footerRefreshing();
		settle();
		// 100 + 1 = 101: the welcome message goes to row 0, and m98 moves from row 99 to row 100.
		assertEquals(101, list(screen, R.id.listView).getAdapter().getCount());
		assertEquals("欢迎使用陪你练教师端！", text(row(screen, R.id.listView, 0), R.id.message));
		assertEquals("您的教师认证已通过。", text(row(screen, R.id.listView, 1), R.id.message));
		assertEquals("m98", text(row(screen, R.id.listView, 100), R.id.message_right));
	}

	@Test
	public void aChatRefreshedByPushPagesOnWithoutRepeatingMessages() throws Exception {
		logIn();
		// The API login for this mobile belongs to uid 1002, which matches the from_uid in the
		// posts below.
		String cookie = session("13800000002");
		// Eleven messages from 1002: the first page shows ten, and the pull-up below loads the
		// last one, giving 11 rows.
		for (int i = 0; i < 11; i++) {
			post("/user/send-msg", "from_uid=1002&to_uid=1001&role=t&content=m" + i, cookie);
		}
		MessageDetailsActivity chat = openChat("1002", "李老师");
		PullToRefreshView pull = (PullToRefreshView) chat.findViewById(R.id.pull_refresh_view);
		pull.footerRefreshing();
		advance(1000);
		assertEquals(11, list(chat, R.id.detailmessage).getAdapter().getCount());
		post("/user/send-msg", "from_uid=1002&to_uid=1001&role=t&content=m11", cookie);
		Intent push = new Intent("com.miaoke.helpteacher");
		// other_id names the sender. It matches the open chat's partner, so this push should
		// refresh that chat.
		push.putExtra("com.avos.avoscloud.Data", "{\"type\":\"new_msg\",\"alert\":\"m11\",\"data\":{\"other_id\":\"1002\"}}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		settle();
		// The refresh reloads the newest page and still shows 11 rows (m1 to m11).
		assertEquals(11, list(chat, R.id.detailmessage).getAdapter().getCount());
		// the next page starts after the eleven shown: only the oldest message is left
		pull.footerRefreshing();
		advance(1000);
		// Twelve messages and page size ten. If the next page were counted by page number, page
		// two would hold m0 and m1 and repeat m1, giving 13 rows. Counting from the eleven already
		// shown leaves only m0, so there are 12.
		assertEquals(12, list(chat, R.id.detailmessage).getAdapter().getCount());
		assertEquals("m0", text(row(chat, R.id.detailmessage, 0), R.id.content_l));
	}

	@Test
	public void messageSettingsSaveEachSwitchAndShowItOnReopening() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.msg_setting);
		Activity screen = startNext(settings);
		assertTrue(screen instanceof MessageSettingActivity);
		// a tap sends the opposite of what the switch shows
		screen.findViewById(R.id.shake_control).performClick();
		settle();
		assertEquals("设置成功", toast());
		// Both switches start on, so one tap on the vibration switch stores vibration 0 and leaves
		// sound at 1.
		assertTrue(BackendServer.state("users").contains("\"config\":{\"vibration\":\"0\",\"sound\":\"1\"}"));

		// A new screen loads the saved config, so the vibration switch now shows off and a tap
		// sends 1, while the sound switch sends 0.
		Activity again = start(MessageSettingActivity.class);
		again.findViewById(R.id.shake_control).performClick();
		again.findViewById(R.id.ring_control).performClick();
		settle();
		assertTrue(BackendServer.state("users").contains("\"config\":{\"vibration\":\"1\",\"sound\":\"0\"}"));
	}

	@Test
	public void messageScreensSendAnExpiredSessionBackToLogin() {
		// These screens are started without logging in first, so each one's request finds no
		// session.
		Class<?>[] screens = {MyMessagesActivity.class, MessageListActivity.class, MessageSettingActivity.class};
		for (Class<?> type : screens) {
			Activity screen = start(type.asSubclass(Activity.class));
			// The class's simple name is the assertion message, so a failure names the screen that
			// did not go to login.
			assertEquals(type.getSimpleName(), LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(type.getSimpleName(), screen.isFinishing());
		}
	}

	/** A session of the given teacher through the API, as that teacher's own app (another device) has. */
	private static String session(String mobile) throws Exception {
		// Logs in through the API as the given teacher with a fixed test password.
		HttpURLConnection login = post("/user/login", "mobile=" + mobile + "&pwd=123456&role=t&device=android&token=x", null);
		// Keeps only the name=value part before the first ';' of Set-Cookie. If the response sets
		// no cookie, this throws a NullPointerException.
		return login.getHeaderField("Set-Cookie").split(";")[0];
	}

	private static HttpURLConnection post(String path, String body, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.music-teacher.example" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The body is a form-encoded string sent as UTF-8 bytes, so Chinese content reaches the
		// server unchanged.
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Reading the response code makes the request complete before returning, so callers can
		// read headers at once. The status itself is not checked.
		c.getResponseCode();
		return c;
	}

	@Test
	public void pushPostsANotificationOpeningMainAndRefreshesTheOpenChat() throws Exception {
		logIn();
		MessageDetailsActivity chat = openChat("1002", "李老师");
		// Before any message loads, the list may have no adapter at all; that case counts as zero
		// rows.
		assertEquals(0, list(chat, R.id.detailmessage).getAdapter() == null ? 0
				: list(chat, R.id.detailmessage).getAdapter().getCount());
		// another teacher (1002) writes to 1001 from that teacher's own app
		post("/user/send-msg", "from_uid=1002&to_uid=1001&role=t&content=hello", session("13800000002"));

		Intent push = new Intent("com.miaoke.helpteacher");
		push.putExtra("com.avos.avoscloud.Data",
				"{\"type\":\"new_msg\",\"alert\":\"李老师给您发来一条消息\",\"data\":{\"other_id\":\"1002\"}}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		settle();

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app posts message notifications under the fixed id 10086, and the test looks it up
		// by that id.
		Notification notification = shadowOf(manager).getNotification(10086);
		assertNotNull(notification);
		assertEquals("李老师给您发来一条消息", shadowOf(notification).getContentText().toString());
		// Tapping the notification opens the main screen, not the chat.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// The push refreshed the already open chat: its one row is 1002's message, shown on the
		// left.
		assertEquals(1, list(chat, R.id.detailmessage).getAdapter().getCount());
		View row = row(chat, R.id.detailmessage, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rll).getVisibility());
		assertEquals("hello", text(row, R.id.content_l));
	}
}
