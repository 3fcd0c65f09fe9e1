/*
 * Exercises the profile, head-icon changes, name and password edits, settings, feedback, help and
 * agreement web pages, and the update prompt with its download service. It shares text, toast and
 * dialog helpers with AccountTest and reads teacher 1001's fields from BackendServer's users JSON
 * by plain string search. The head-icon helpers answer the picker and crop intents the host starts
 * for a result, writing a real PNG so the app has a file to read. External storage is set to
 * mounted before each test, so code that checks the storage state finds it available.
 */
package com.zenreren.instrumentpracticeteacher;

import static com.zenreren.instrumentpracticeteacher.AccountTest.confirmDialog;
import static com.zenreren.instrumentpracticeteacher.AccountTest.dialogMessage;
import static com.zenreren.instrumentpracticeteacher.AccountTest.text;
import static com.zenreren.instrumentpracticeteacher.AccountTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.instrumentpracticeteacher.config.Constants;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

/** Issue 13: the profile, head icon, name and password, settings, help pages and the app update. */
public class ProfileTest extends AppTestCase {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in and opens the profile (MineFragment) from the square tab's user-center button. */
	private static UserCenterActivity openProfile() {
		logIn();
		// MainActivity.mainActivity is the main screen instance that logIn leaves behind; its
		// user-center button opens the profile.
		MainActivity.mainActivity.findViewById(R.id.user_center).performClick();
		return (UserCenterActivity) startNext(MainActivity.mainActivity);
	}

	/**
	 * Finds 1001's record, then the first "key":" after it. Adding the key length plus 4 skips the
	 * two quotes around the key, the colon and the opening quote: for "name" the pattern is 8
	 * characters. The value ends at the next quote, so this reads string values only.
	 */
	private static String teacher(String key) {
		String users = BackendServer.state("users");
		int at = users.indexOf("\"uid\":\"1001\"");
		int from = users.indexOf("\"" + key + "\":\"", at) + key.length() + 4;
		return users.substring(from, users.indexOf('"', from));
	}

	private static Bitmap photo() {
		// A 300x300 solid red bitmap, used both as the picked file and as the crop result.
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	/** Picks "camera" or "album" in the head popup, then answers the picker and the crop screen. */
	static void changeHead(Activity host, int source) throws Exception {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(source).performClick();
		ShadowActivity shadow = shadowOf(host);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		File picture = new File(TeacherConfig.DIR, "picked.png");
		Intent answer = null;
		// With the camera, the app chooses the output file through EXTRA_OUTPUT, so the test
		// writes there and returns no data. With the album, the test writes picked.png and answers
		// with a document URI that points to it.
		if (source == R.id.camero) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			picture = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			answer = new Intent().setData(pickedDocument(picture));
		}
		// The parent directory may not exist yet.
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		photo().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadow.receiveResult(pick, Activity.RESULT_OK, answer);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must be given the file just written, whichever source was used.
		assertEquals(picture.getPath(), crop.getData().getPath());
		// The crop screen returns the bitmap in the "data" extra, which is what gets uploaded.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
		settle();
	}

	/** Picks an album picture that has no file path of its own and cancels its crop. */
	static void cancelHeadCrop(Activity host) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.alumn).performClick();
		ShadowActivity shadow = shadowOf(host);
		// A media document URI with no file behind it, so the crop is handed the URI itself.
		Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:99");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// A cancelled crop must upload nothing; the tests then change the head icon again through
		// the same popup.
		shadow.receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
	}

	/** A failed load: WebView calls onReceivedError, then onPageFinished. */
	static void failLoad(Activity page) {
		WebView web = (WebView) page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onReceivedError comes first, then onPageFinished, and the error view has to stay visible
		// after both.
		client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.webView_error).getVisibility());
	}

	@Test
	public void profileShowsTeacherAndRowsOpenTheirScreens() {
		UserCenterActivity center = openProfile();
		assertEquals("王老师", text(center, R.id.name));
		assertEquals("陪陪号：880001", text(center, R.id.peipei_miao));
		assertEquals("钢琴", text(center, R.id.tv_item_01));
		assertEquals("小提琴", text(center, R.id.tv_item_02));
		// Only two instruments are set, so the third item is hidden.
		assertEquals(View.GONE, center.findViewById(R.id.ll_item_03).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.not_login_page).getVisibility());
		ListView list = (ListView) center.findViewById(R.id.content_list);
		View verifyRow = list.getAdapter().getView(0, null, list);
		assertEquals("已认证", ((TextView) verifyRow.findViewById(R.id.right_text)).getText().toString());
		View accountRow = list.getAdapter().getView(3, null, list);
		assertEquals("余额：120.00元", ((TextView) accountRow.findViewById(R.id.balance)).getText().toString());
		Class<?>[] screens = {ApplyVerifyActivity.class, TwoCodeActivity.class, StudentsListActivity.class,
				MyAccountActivity.class, MyMessagesActivity.class, QuestionResponseActivity.class, AboutUsActivity.class,
				HomeworkHelpActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Rows are tapped in order, and each must open the screen at the same index.
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		// Clears the queue so the check below sees only what the last row starts.
		shadowOf(center).clearNextStartedActivities();
		list.performItemClick(null, screens.length, screens.length);
		assertNull("the last row opens nothing", shadowOf(center).getNextStartedActivity());
		assertEquals("the last row clears the cache", "缓存已清除", toastText());
		center.findViewById(R.id.btn_right).performClick();
		WebPageActivity report = (WebPageActivity) startNext(center);
		WebView web = (WebView) report.findViewById(R.id.webview);
		// The growth report page takes uid and name as query parameters.
		assertEquals(TeacherConfig.MY_GROW + "?uid=1001&name=王老师", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void headIconFromProfileAlbumIsUploadedAndShown() throws Exception {
		UserCenterActivity center = openProfile();
		String before = teacher("head_icon");
		click(center, R.id.head);
		// A cancelled attempt first, to show a later attempt still works.
		cancelHeadCrop(center);
		click(center, R.id.head);
		changeHead(center, R.id.alumn);
		assertEquals("头像上传成功", toastText());
		assertNotEquals(before, teacher("head_icon"));
		// The uploaded file is recorded under an upload/ path.
		assertTrue(BackendServer.state("files").contains("upload/"));
	}

	@Test
	public void headIconFromSettingsCameraIsUploadedAndProfileReloaded() throws Exception {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.modify_head);
		cancelHeadCrop(settings);
		click(settings, R.id.modify_head);
		changeHead(settings, R.id.camero);
		// The settings screen uses its own success text, which differs from the profile's.
		assertEquals("上传头像成功", toastText());
		// Polls until the app's cached user map has reloaded the new head icon from the server.
		waitFor("the new head in the profile", () -> teacher("head_icon").equals(MainActivity.userMap.get("head_icon")));
		assertTrue(teacher("head_icon").contains("/upload/"));
	}

	@Test
	public void changeNameShowsInSettingsAndProfile() {
		UserCenterActivity center = openProfile();
		click(center, R.id.top_layout);
		// The same intent is used to build the settings screen, so the later result can be matched
		// to it.
		Intent open = shadowOf(center).getNextStartedActivityForResult().intent;
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, open).setup();
		SettingsActivity settings = controller.get();
		assertEquals("王老师", text(settings, R.id.name));
		click(settings, R.id.modify_name);
		ModifyNameActivity modify = (ModifyNameActivity) startNext(settings);
		click(modify, R.id.ok);
		assertEquals("内容不能为空", dialogMessage());
		type(modify, R.id.modify_et, "王老师二");
		click(modify, R.id.ok);
		assertEquals("修改成功", toastText());
		assertTrue(modify.isFinishing());
		assertEquals("王老师二", teacher("name"));
		// Pausing and resuming makes settings reload the name from the server.
		controller.pause().resume();
		settle();
		assertEquals("王老师二", text(settings, R.id.name));
		settings.finish();
		// The profile refreshes the name when the settings result arrives.
		shadowOf(center).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals("王老师二", text(center, R.id.name));
	}

	@Test
	public void changePasswordChecksFieldsAndOldPasswordThenNewOneLogsIn() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.modify_psd);
		ModifyPsdActivity modify = (ModifyPsdActivity) startNext(settings);
		// Checks run in order: old password empty, new password empty, then old password wrong on
		// the server.
		click(modify, R.id.ok);
		assertEquals("原密码不能为空", dialogMessage());
		type(modify, R.id.old_et, "000000");
		click(modify, R.id.ok);
		assertEquals("新密码不能为空", dialogMessage());
		type(modify, R.id.new_et, "pass2");
		click(modify, R.id.ok);
		assertEquals("旧密码不正确", dialogMessage());
		type(modify, R.id.old_et, TEACHER_PASSWORD);
		click(modify, R.id.ok);
		assertEquals("密码修改成功", toastText());
		assertTrue(modify.isFinishing());
		// Clears the static login flag so the wait below passes only when the new login sets it
		// again.
		MainActivity.isLogin = false;
		LoginActivity login = start(LoginActivity.class);
		AccountTest.logInWith(login, TEACHER_MOBILE, "pass2");
		waitFor("login with the changed password", () -> MainActivity.isLogin);
	}

	@Test
	public void settingsShowsProfileAndChecksVersion() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals("王老师", text(settings, R.id.title));
		assertEquals("", text(settings, R.id.email));
		// The version check shows whatever version the server reports.
		BackendServer.setAppVersion("1.4");
		click(settings, R.id.check_version);
		assertTrue("the server's newest version is shown", toastText().endsWith("1.4"));
	}

	@Test
	public void feedbackAndAboutAndHelpPage() {
		logIn();
		QuestionResponseActivity feedback = start(QuestionResponseActivity.class);
		click(feedback, R.id.ok);
		assertEquals("内容不能为空", dialogMessage());
		click(feedback, R.id.common_problems);
		WebPageActivity help = (WebPageActivity) startNext(feedback);
		assertEquals("常见问题", text(help, R.id.title));
		assertEquals(TeacherConfig.COMMON_PROBLEM_URL, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		// A failed help page load shows the error view and does not affect the feedback screen
		// behind it.
		failLoad(help);
		type(feedback, R.id.content, "希望增加批量批改");
		click(feedback, R.id.ok);
		assertEquals("发送成功", toastText());
		assertTrue(feedback.isFinishing());
		String sent = BackendServer.state("feedback");
		// Substring match on the stored JSON: uid and then content, in that order.
		assertTrue(sent, sent.contains("\"uid\":\"1001\",\"content\":\"希望增加批量批改\""));
		AboutUsActivity about = start(AboutUsActivity.class);
		assertEquals("陪你练老师 V1.0", text(about, R.id.version));
	}

	@Test
	public void agreementPageFromWithdrawAccountLoadsAndAgreeCloses() {
		logIn();
		BindAccountActivity bind = start(BindAccountActivity.class);
		click(bind, R.id.user_agreement);
		AgreementActivity agreement = (AgreementActivity) startNext(bind);
		assertEquals("提现协议", text(agreement, R.id.title));
		assertEquals(TeacherConfig.PEIPEI_TEACHER_AGREEMENT_URL,
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		failLoad(agreement);
		click(agreement, R.id.agree);
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void newerVersionPromptDownloadsPackageWithProgressNotification() {
		// A server version above the app's makes the main screen show the update prompt on start.
		BackendServer.setAppVersion("9.9");
		MainActivity main = start(MainActivity.class);
		Dialog prompt = confirmDialog();
		assertEquals("检测到新版本，是否更新?", ((TextView) prompt.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((TextView) prompt.findViewById(R.id.txt_msg)).getText().toString().contains("9.9"));
		prompt.findViewById(R.id.btn_pos).performClick();
		Intent download = shadowOf(main).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(Constants.downLoad_url, download.getStringExtra("url"));
		// The started-service intent is only recorded, so the service is built and its command run
		// here.
		DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
		service.onStartCommand(download, 0, 1);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it found.
		waitFor("the installer", () -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		File apk = new File(TeacherConfig.DIR, "pnl_t.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The downloaded package must be 4096 bytes on disk.
		assertEquals(4096, apk.length());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(DownloadService.NOTIFICATION_ID);
		// Inflates the notification's RemoteViews so the percentage text can be read.
		View progress = done.contentView.apply(main, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.notificationPercent)).getText().toString());
		// The finished notification is auto-cancelled when tapped.
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}

	@Test
	public void updatePromptCancelClosesTheApp() {
		BackendServer.setAppVersion("9.9");
		MainActivity main = start(MainActivity.class);
		confirmDialog().findViewById(R.id.btn_neg).performClick();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedService());
		// No dialog with a positive button is left showing, so the prompt has not come back.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing() && d.findViewById(R.id.btn_pos) != null);
		}
	}
}
