/*
 * Robolectric tests that drive the account screens as a user would: the main screen's start,
 * logging in from the check-work tab, registering with an SMS code, resetting the password and
 * logging out from settings. Each test works through the real activities, reads answers from the
 * latest toast, message box or confirm dialog, and checks the outcome in MainActivity's static
 * state, the "user" shared preferences and the records BackendServer keeps. The static helpers are
 * package-level so other test classes can call them, and the @After step tears down whichever
 * register screen a test opened.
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.ResourcePool;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import org.apache.http.NameValuePair;

import org.apache.http.cookie.Cookie;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.backend.BackendServer;

/** Issue 6: the start, log in, register, reset the password, log out. */
public class AccountTest extends AppTestCase {

	/** The register screen that a test opened last. */
	private ActivityController<RegisterActivity> register;

	/** The code button's countdown is static: a test leaves the register screen as a user does. */
	@After
	public void leaveRegister() {
		// Tests that never opened the register screen leave this null; otherwise the screen goes
		// through pause, stop and destroy in order, as leaving it would.
		if (register != null) {
			register.pause().stop().destroy();
		}
	}

	private RegisterActivity openRegister(Intent intent) {
		// The field is overwritten on each call, so only the last register screen opened is torn
		// down by leaveRegister.
		register = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
		settle();
		return register.get();
	}

	// ---- helpers (ProfileTest uses them too) ----

	/** The text of the last CustomToast. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		// CustomToast puts its text into R.id.tv_toast of its own layout, so the text is read from
		// that view rather than from the toast itself.
		return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** The message of the last Const.showDialog box. */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no message box", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** The showing dialog of the app's own AlertDialog/ConfirmDialog (ids txt_title, btn_pos...). */
	static Dialog confirmDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog counts only if it is showing and holds a btn_pos view; the first such
			// dialog in shown order is returned.
			if (dialog.isShowing() && dialog.findViewById(R.id.btn_pos) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no confirm dialog");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static SharedPreferences userPrefs() {
		return MainActivity.mainActivity.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** The login prompt on the check-work tab (the tab's fragment is attached only while shown). */
	static View checkWorkLoginPrompt(MainActivity main) {
		MainActivity.selectTab(1);
		settle();
		return main.findViewById(R.id.not_login_page);
	}

	static LoginActivity openLogin(MainActivity main) {
		// Logging in starts from the prompt's goto_login button, the path a logged-out user takes,
		// and the next started activity is taken as the login screen.
		checkWorkLoginPrompt(main).findViewById(R.id.goto_login).performClick();
		return (LoginActivity) startNext(main);
	}

	static void logInWith(LoginActivity login, String mobile, String password) {
		type(login, R.id.login_name, mobile);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
	}

	// ---- jobs ----

	@Test
	public void startShowsFourTabsWithoutUpdatePromptAndLoadsInstruments() {
		MainActivity main = start(MainActivity.class);
		// Four tabs, with tab tag "0" current on start.
		assertEquals(4, MainActivity.tabHost.getTabWidget().getChildCount());
		assertEquals("0", MainActivity.tabHost.getCurrentTabTag());
		Dialog last = ShadowDialog.getLatestDialog();
		assertTrue("no update prompt at the same version", last == null || !last.isShowing());
		// The instrument list loads in the background, so the test waits for the map before
		// reading instrument id "1".
		waitFor("the instrument list", () -> ResourcePool.getInstance().getiMap() != null);
		assertEquals("钢琴", ResourcePool.getInstance().getiMap().get("1").getName());
		assertEquals(View.VISIBLE, checkWorkLoginPrompt(main).getVisibility());
	}

	@Test
	public void logInFromCheckWorkTabKeepsSessionAndShowsLoggedIn() {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = openLogin(main);
		logInWith(login, TEACHER_MOBILE, TEACHER_PASSWORD);
		// The profile arrives after the login answer, so the test waits for both the login flag
		// and the profile's name before checking the toast.
		waitFor("the profile", () -> MainActivity.isLogin() && MainActivity.userMap.get("name") != null);
		assertEquals("登录成功", toastText());
		assertTrue(login.isFinishing());
		assertEquals(1001, MainActivity.uid);
		assertEquals(1001, userPrefs().getInt("uid", -1));
		assertTrue(userPrefs().getString("user_JSON", "").contains("王老师"));
		boolean session = false;
		// Looks through every cookie the HTTP client keeps for one named PHPSESSID; the |= keeps
		// the flag true once found.
		for (Cookie c : XutilsHttpClient.getCookieStore().getCookies()) {
			session |= c.getName().equals("PHPSESSID");
		}
		assertTrue("session cookie kept", session);
		MainActivity again = (MainActivity) startNext(login);
		// A MainActivity started after login hides the check-work login prompt.
		assertEquals(View.GONE, checkWorkLoginPrompt(again).getVisibility());
	}

	@Test
	public void logInAnswersEmptyFieldsWrongPasswordAndWrongRole() {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = openLogin(main);
		// Three failures in turn on the same screen, each answered by a message box: an empty
		// password, a wrong password, then an account that is not a teacher's.
		logInWith(login, TEACHER_MOBILE, "");
		assertEquals("手机号或密码不能为空", dialogMessage());
		logInWith(login, TEACHER_MOBILE, "999999");
		assertEquals("手机号或密码错误", dialogMessage());
		logInWith(login, "13900000001", "123456");
		assertEquals("该账号不是教师账号", dialogMessage());
		// After all three nothing is stored: the login flag stays false and uid stays at the -1
		// default.
		assertFalse(MainActivity.isLogin);
		assertEquals(-1, userPrefs().getInt("uid", -1));
	}

	@Test
	public void registerWithSmsCodePhotoAndInstrumentsLogsIn() throws Exception {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = openLogin(main);
		click(login, R.id.register);
		// The register intent is kept so the same one can open the screen a second time.
		Intent open = shadowOf(login).getNextStartedActivity();
		RegisterActivity left = openRegister(open);
		type(left, R.id.phone, "13700000076");
		click(left, R.id.verify);
		// The first request, for another number, proves a code was sent before the user leaves
		// during the countdown.
		assertNotNull(BackendServer.smsCode("13700000076"));
		// the user goes back during the countdown and opens the screen again
		click(left, R.id.back);
		register.pause().stop().destroy();
		RegisterActivity reg = openRegister(open);
		type(reg, R.id.phone, "13700000077");
		click(reg, R.id.verify);
		// After reopening, a request for a new number must still produce a code.
		String code = BackendServer.smsCode("13700000077");
		assertNotNull("the stand-in made a code", code);
		type(reg, R.id.verify_code, code);
		type(reg, R.id.set_psd, "abc123");
		click(reg, R.id.ok);
		// Child 1 of the ViewFlipper is the profile step, reached only once the code and password
		// are accepted.
		assertEquals(1, ((ViewFlipper) reg.findViewById(R.id.vf)).getDisplayedChild());
		type(reg, R.id.name, "钱老师");
		click(reg, R.id.head_image);
		// Cancelling the crop first and then picking from the album runs both paths of the head
		// picker.
		ProfileTest.cancelHeadCrop(reg);
		click(reg, R.id.head_image);
		ProfileTest.changeHead(reg, R.id.alumn);
		click(reg, R.id.piano);
		click(reg, R.id.zheng);
		click(reg, R.id.ok_next);
		waitFor("the new profile", () -> MainActivity.userMap != null && "钱老师".equals(MainActivity.userMap.get("name")));
		assertEquals("注册成功", toastText());
		assertTrue(MainActivity.isLogin());
		assertTrue(reg.isFinishing());
		assertTrue("the photo became the head icon", ((String) MainActivity.userMap.get("head_icon")).contains("/upload/"));
		assertEquals(MainActivity.uid, userPrefs().getInt("uid", -1));
		String users = BackendServer.state("users");
		assertTrue(users.contains("\"mobile\":\"13700000077\""));
		// Piano and zheng are stored as instrument ids 1 and 4, each with is_accept 0.
		assertTrue(users.contains("{\"instrument_id\":\"1\",\"is_accept\":\"0\"},{\"instrument_id\":\"4\",\"is_accept\":\"0\"}"));
	}

	@Test
	public void registerAnswersRegisteredMobileWrongCodeAndMobileExist() {
		RegisterActivity reg = openRegister(new Intent());
		type(reg, R.id.phone, TEACHER_MOBILE);
		click(reg, R.id.verify);
		// A registered mobile is refused before any code is sent.
		assertEquals("已注册", dialogMessage());
		type(reg, R.id.phone, "13700000078");
		click(reg, R.id.verify);
		type(reg, R.id.verify_code, "00000"); // the stand-in's codes have four digits
		type(reg, R.id.set_psd, "abc123");
		click(reg, R.id.ok);
		assertEquals("验证码校验失败", dialogMessage());
		// The flipper stays on child 0, so a wrong code keeps the user on the first step.
		assertEquals(0, ((ViewFlipper) reg.findViewById(R.id.vf)).getDisplayedChild());
		// the step tab skips the local check; the server then refuses the taken mobile
		type(reg, R.id.phone, TEACHER_MOBILE);
		click(reg, R.id.write_info);
		type(reg, R.id.name, "重名");
		click(reg, R.id.ok_next);
		// With no instrument chosen, ok_next first asks for one; only once violin is picked does
		// the server get the request and refuse the taken mobile.
		assertEquals("选择乐器", dialogMessage());
		click(reg, R.id.violin);
		click(reg, R.id.ok_next);
		assertEquals("注册失败", dialogMessage());
		assertFalse(MainActivity.isLogin);
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		MainActivity main = start(MainActivity.class);
		LoginActivity login = openLogin(main);
		click(login, R.id.forget_psd);
		ForgetPsdActivity forget = (ForgetPsdActivity) startNext(login);
		assertEquals("找回密码", text(forget, R.id.title));
		type(forget, R.id.phone, TEACHER_MOBILE);
		click(forget, R.id.verify);
		// The countdown label starts at 60s and the verify button stays disabled while it runs.
		assertEquals("60s", text(forget, R.id.second));
		assertFalse(forget.findViewById(R.id.verify).isEnabled());
		type(forget, R.id.verify_code, BackendServer.smsCode(TEACHER_MOBILE));
		type(forget, R.id.set_new_psd, "newpass");
		click(forget, R.id.ok);
		assertEquals("修改成功", toastText());
		assertTrue(forget.isFinishing());
		// The login screen is the same one opened before the reset; the old password must now fail
		// and the new one succeed.
		logInWith(login, TEACHER_MOBILE, TEACHER_PASSWORD);
		assertEquals("手机号或密码错误", dialogMessage());
		logInWith(login, TEACHER_MOBILE, "newpass");
		waitFor("login with the new password", () -> MainActivity.isLogin() && MainActivity.uid == 1001);
	}

	@Test
	public void resetPasswordAnswersBadNumberUnknownNumberAndSamePassword() {
		ForgetPsdActivity forget = start(ForgetPsdActivity.class);
		type(forget, R.id.phone, "12345");
		click(forget, R.id.verify);
		// A bad number is read through ShadowToast's text rather than toastText(), which needs the
		// CustomToast layout.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.phone, "13711112222");
		click(forget, R.id.verify);
		assertEquals("该账号尚未注册", toastText());
		// The verify button stays enabled after an unknown number, so no countdown started.
		assertTrue(forget.findViewById(R.id.verify).isEnabled());
		type(forget, R.id.phone, TEACHER_MOBILE);
		click(forget, R.id.verify);
		click(forget, R.id.ok);
		// Submitting without a code is answered before any password check.
		assertEquals("验证码不能为空", dialogMessage());
		type(forget, R.id.verify_code, BackendServer.smsCode(TEACHER_MOBILE));
		type(forget, R.id.set_new_psd, TEACHER_PASSWORD);
		click(forget, R.id.ok);
		// Reusing the current password is refused and the screen stays open.
		assertEquals("新密码不能与原密码相同", toastText());
		assertFalse(forget.isFinishing());
	}

	@Test
	public void logOutFromSettingsClearsUserAndShowsLoggedOut() {
		logIn();
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.exit);
		Dialog confirm = confirmDialog();
		// Confirming through btn_pos runs the logout, and settle() follows before the results are
		// read.
		confirm.findViewById(R.id.btn_pos).performClick();
		settle();
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MainActivity.isLogin());
		assertNull(userPrefs().getString("user_JSON", null));
		assertEquals(-1, userPrefs().getInt("uid", -1));
		// A profile request for uid 1001 sent straight to the server must answer user_not_login,
		// so logging out ended the session there as well as locally.
		String profile = DataRetrieve.getSearchData(TeacherConfig.USER_PROFILE_URL + "?uid=1001", new ArrayList<NameValuePair>());
		assertTrue("the session ended on the server: " + profile, profile.contains("user_not_login"));
		MainActivity main = start(MainActivity.class);
		// A MainActivity started after logout shows the login prompt again.
		assertEquals(View.VISIBLE, checkWorkLoginPrompt(main).getVisibility());
	}
}
