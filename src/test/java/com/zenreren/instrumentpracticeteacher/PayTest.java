/*
 * Covers the account screen, the bill list, binding a payout account, withdrawal and pay-password
 * reset, checking both the screens and the users records BackendServer stores. Helpers read text
 * from activities, views, toasts and alert dialogs, find one user by uid in the parsed users
 * array, and fill in and confirm the app's CheckPasswordDialog. Most tests log in as teacher 1001,
 * who has a bound account and a 120.00 balance. The binding tests use mobile 13800000002 (uid
 * 1002), whose payout account starts empty.
 */
package com.zenreren.instrumentpracticeteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenreren.instrumentpracticeteacher.widget.CheckPasswordDialog;
import com.zenreren.instrumentpracticeteacher.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.backend.BackendServer;

/** Issue 14: my account, bills, binding a payout account, withdrawing and resetting the pay password. */
public class PayTest extends AppTestCase {

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String toastText() {
		// Asserting non-null makes a missing toast fail with a clear message instead of a
		// NullPointerException.
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		return text(toast.getView(), R.id.tv_toast);
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Same guard for alert dialogs; the message comes from the Robolectric shadow.
		assertNotNull("no message box", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/** The stand-in's record of one user. */
	static JsonObject user(String uid) {
		// Parses the whole users array on each call, so the result shows the server's state at
		// that moment.
		for (JsonElement e : JsonParser.parseString(BackendServer.state("users")).getAsJsonArray()) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + uid);
	}

	/** Types into the showing pay password dialog and presses OK. */
	static CheckPasswordDialog enterPayPassword(String password) {
		// The newest dialog must be the password dialog; any other dialog type fails the cast.
		CheckPasswordDialog dialog = (CheckPasswordDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((TextView) dialog.getView().findViewById(R.id.password)).setText(password);
		dialog.getView().findViewById(R.id.ok).performClick();
		// Settles so the password check's request has finished before callers look at the toast,
		// the dialog or started screens. The dialog is returned so callers can check whether it
		// stayed open.
		settle();
		return dialog;
	}

	static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convert view makes the adapter inflate a new row from its current data.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void myAccountShowsBalanceBindingAndPagedBills() {
		logIn();
		MyAccountActivity account = start(MyAccountActivity.class);
		assertEquals("120.00", text(account, R.id.balance));
		assertEquals("36", text(account, R.id.peipei_miao));
		assertEquals("wangfang@example.com", text(account, R.id.account_name));
		assertEquals(View.VISIBLE, account.findViewById(R.id.btn_right).getVisibility());
		click(account, R.id.translate_history);
		BillListActivity bills = (BillListActivity) startNext(account);
		assertEquals("120.00", text(bills, R.id.balance));
		// Five seeded bills, newest first: row 0 is an income and row 4 is a payout.
		assertEquals(5, rows(bills, R.id.listView));
		assertEquals("收入 50.00元", text(row(bills, R.id.listView, 0), R.id.bill_money));
		assertEquals("刘小明 包月收入", text(row(bills, R.id.listView, 0), R.id.content));
		assertEquals("提现 80.00元", text(row(bills, R.id.listView, 4), R.id.bill_money));
		// pulling past the end asks for the next page: none, and the list can be pulled again
		PullToRefreshView pull = (PullToRefreshView) bills.findViewById(R.id.pull_refresh_view);
		pull.footerRefreshing();
		settle();
		assertEquals("没有更多数据了", toastText());
		assertEquals(5, rows(bills, R.id.listView));
		// The footer shows its idle label again, so the list can be pulled again.
		assertEquals(bills.getString(R.string.pull_to_refresh_footer_pull_label), text(bills, R.id.pull_to_load_text));
		pull.headerRefreshing();
		settle();
		// A header refresh reloads the first page and replaces the rows: still 5, not 10.
		assertEquals(5, rows(bills, R.id.listView));
	}

	@Test
	public void newTeacherBindsPayoutAccountWithSmsCode() {
		logInAs("13800000002");
		MyAccountActivity account = start(MyAccountActivity.class);
		// btn_right is the withdraw action. With no bound account it only shows the bind prompt.
		click(account, R.id.btn_right);
		assertEquals("请绑定账户", toastText());
		click(account, R.id.bind_account);
		// peek leaves the intent queued for startNext and keeps it so a result can be delivered to
		// the account screen later.
		Intent bindIntent = shadowOf(account).peekNextStartedActivity();
		BindAccountActivity bind = (BindAccountActivity) startNext(account);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.modify_layout).getVisibility());
		assertEquals("13800000002", text(bind, R.id.phone));
		type(bind, R.id.pay_accout_name, "李红");
		type(bind, R.id.pay_account, "lihong@example.com");
		type(bind, R.id.password, "112233");
		click(bind, R.id.get_identifyin_code);
		// Requesting a code starts a 60-second countdown and disables the button until it ends.
		assertEquals("60s", text(bind, R.id.second));
		assertFalse(bind.findViewById(R.id.get_identifyin_code).isEnabled());
		// smsCode returns the code the server issued for that phone.
		type(bind, R.id.identifyin_code, BackendServer.smsCode("13800000002"));
		click(bind, R.id.isagree);
		click(bind, R.id.save);
		JsonObject pay = user("1002").getAsJsonObject("pay");
		assertEquals("李红", pay.get("name").getAsString());
		assertEquals("lihong@example.com", pay.get("alipay").getAsString());
		assertEquals("112233", pay.get("pay_password").getAsString());
		assertEquals("1", pay.get("agreed").getAsString());
		// the saved binding is shown locked, to be changed through "modify"
		assertEquals(View.GONE, bind.findViewById(R.id.modify_layout).getVisibility());
		assertFalse(bind.findViewById(R.id.pay_account).isEnabled());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_right).getVisibility());
		// back on the account screen the binding shows; a zero balance cannot be withdrawn
		shadowOf(account).receiveResult(bindIntent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("lihong@example.com", text(account, R.id.account_name));
		click(account, R.id.btn_right);
		// Uid 1002 has a zero balance, so withdrawal is refused on the client side.
		assertEquals("您的账余额为0", toastText());
	}

	@Test
	public void bindingIsRefusedWithoutFieldsAgreementOrRightCode() {
		logInAs("13800000002");
		BindAccountActivity bind = start(BindAccountActivity.class);
		// Checks run in order: empty fields first (account name), then the agreement box, then the
		// server's code check.
		click(bind, R.id.save);
		assertEquals(bind.getString(R.string.payAccountName_error), toastText());
		type(bind, R.id.pay_accout_name, "李红");
		type(bind, R.id.pay_account, "lihong@example.com");
		type(bind, R.id.password, "112233");
		type(bind, R.id.identifyin_code, "0000");
		click(bind, R.id.save);
		assertEquals(bind.getString(R.string.must_apply), toastText());
		click(bind, R.id.isagree);
		click(bind, R.id.save);
		assertEquals("验证码错误", toastText());
		// Every refusal leaves the stored payout account empty, and the form stays editable.
		assertEquals("", user("1002").getAsJsonObject("pay").get("alipay").getAsString());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.modify_layout).getVisibility());
	}

	@Test
	public void modifyingBoundAccountAsksForThePayPassword() {
		logIn();
		BindAccountActivity bind = start(BindAccountActivity.class);
		assertEquals("王芳", text(bind, R.id.pay_accout_name));
		assertFalse(bind.findViewById(R.id.pay_accout_name).isEnabled());
		assertEquals(View.GONE, bind.findViewById(R.id.modify_layout).getVisibility());
		click(bind, R.id.btn_right);
		// The right pay password closes the dialog and unlocks the fields.
		CheckPasswordDialog dialog = enterPayPassword("654321");
		assertFalse(dialog.isShowing());
		assertTrue(bind.findViewById(R.id.pay_accout_name).isEnabled());
		assertEquals(View.VISIBLE, bind.findViewById(R.id.modify_layout).getVisibility());
	}

	@Test
	public void withdrawTheBalanceWithPayPasswordThenBillListsThePayout() {
		logIn();
		// Kept as a controller so a new intent can be delivered to this same instance later.
		ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
		settle();
		MyAccountActivity account = controller.get();
		click(account, R.id.btn_right);
		ApplyAmountActivity apply = (ApplyAmountActivity) startNext(account);
		assertEquals("王芳", text(apply, R.id.account_name));
		assertEquals("wangfang@example.com", text(apply, R.id.alipay));
		assertEquals("120.00", text(apply, R.id.apply_money));
		// The two amounts 70.00 and 50.00 add up to the 120.00 balance, which is the amount the
		// payout at the end takes.
		assertEquals("可提现金额：70.00元", text(apply, R.id.money));
		assertEquals(2, rows(apply, R.id.apply_list));
		assertEquals("20.00", text(row(apply, R.id.apply_list, 0), R.id.money));
		assertEquals("2", text(row(apply, R.id.apply_list, 0), R.id.time));
		click(apply, R.id.month_btn);
		assertEquals("可提现金额：50.00元", text(apply, R.id.money));
		assertEquals("刘小明", text(row(apply, R.id.apply_list, 0), R.id.name));
		click(apply, R.id.apply_btn);
		// Without the agreement box ticked, the refusal comes as a message box, not a toast.
		assertEquals(apply.getString(R.string.must_apply), dialogMessage());
		click(apply, R.id.is_apply);
		click(apply, R.id.apply_btn);
		enterPayPassword("654321");
		WithDrawSuccessActivity done = (WithDrawSuccessActivity) startNext(apply);
		assertTrue(text(done, R.id.tv_main).startsWith("您已提现成功"));
		click(done, R.id.apply_btn);
		Intent back = shadowOf(done).getNextStartedActivity();
		assertEquals(MyAccountActivity.class.getName(), back.getComponent().getClassName());
		// The server's stored cash is zero after the payout.
		assertEquals("0.00", user("1001").get("cash").getAsString());
		// the account screen (single task) gets the intent and shows the reloaded balance
		controller.newIntent(back);
		settle();
		assertEquals("0.00", text(account, R.id.balance));
		BillListActivity bills = start(BillListActivity.class);
		// The payout adds a sixth bill at the top.
		assertEquals(6, rows(bills, R.id.listView));
		assertEquals("提现 120.00元", text(row(bills, R.id.listView, 0), R.id.bill_money));
		assertEquals("提现到支付宝 wangfang@example.com", text(row(bills, R.id.listView, 0), R.id.content));
	}

	@Test
	public void requestsThatFailOnTheNetworkCloseTheirLoadingDialog() {
		logIn();
		BillListActivity bills = start(BillListActivity.class);
		PullToRefreshView pull = (PullToRefreshView) bills.findViewById(R.id.pull_refresh_view);
		// All three requests fail while offline, and each must close its loading dialog.
		offline(() -> {
			pull.footerRefreshing();
			settle();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(bills.getString(R.string.pull_to_refresh_footer_pull_label), text(bills, R.id.pull_to_load_text));
		offline(() -> start(BindAccountActivity.class));
		assertFalse("the pay setting's load", ShadowDialog.getLatestDialog().isShowing());
		BindAccountActivity bind = start(BindAccountActivity.class);
		offline(() -> click(bind, R.id.get_identifyin_code));
		assertFalse("the code's request", ShadowDialog.getLatestDialog().isShowing());
		// A failed code request leaves the button enabled so the user can ask again.
		assertTrue(bind.findViewById(R.id.get_identifyin_code).isEnabled());
	}

	@Test
	public void withdrawIsRefusedWithWrongPayPasswordOrSpentBalance() {
		logIn();
		ApplyAmountActivity apply = start(ApplyAmountActivity.class);
		// Both screens load the 120.00 balance before any payout.
		ApplyAmountActivity stale = start(ApplyAmountActivity.class);
		// Each call in the condition removes one queued intent; the loop ends when the queue is
		// empty.
		while (shadowOf(apply).getNextStartedActivity() != null) {
			// forget the screens started before (login)
		}
		click(apply, R.id.is_apply);
		click(apply, R.id.apply_btn);
		// The wrong password shows a toast, keeps the dialog open, starts nothing and leaves the
		// cash unchanged.
		CheckPasswordDialog dialog = enterPayPassword("123456");
		assertEquals("密码错误", toastText());
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(apply).getNextStartedActivity());
		assertEquals("120.00", user("1001").get("cash").getAsString());
		enterPayPassword("654321");
		assertEquals(WithDrawSuccessActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
		// a second screen loaded before the payout asks for the old amount: the server refuses
		click(stale, R.id.is_apply);
		click(stale, R.id.apply_btn);
		enterPayPassword("654321");
		// The second screen still asks for the old 120.00 after the balance is spent, and the
		// server's refusal shows as a message box.
		assertEquals("余额不足", dialogMessage());
		assertEquals(null, shadowOf(stale).getNextStartedActivity());
	}

	@Test
	public void forgottenPayPasswordIsResetBySmsCode() {
		logIn();
		ApplyAmountActivity apply = start(ApplyAmountActivity.class);
		click(apply, R.id.is_apply);
		click(apply, R.id.apply_btn);
		CheckPasswordDialog dialog = (CheckPasswordDialog) ShadowDialog.getLatestDialog();
		// Forgetting the password closes the dialog and opens the reset screen with the flag extra
		// set to true.
		dialog.getView().findViewById(R.id.forget_pass).performClick();
		assertFalse(dialog.isShowing());
		Intent open = shadowOf(apply).peekNextStartedActivity();
		assertTrue(open.getBooleanExtra("flag", false));
		ForgetPsdActivity forget = (ForgetPsdActivity) startNext(apply);
		// The reset screen fills in the logged-in teacher's phone.
		assertEquals("13800000001", text(forget, R.id.phone));
		click(forget, R.id.verify);
		type(forget, R.id.verify_code, BackendServer.smsCode("13800000001"));
		type(forget, R.id.set_new_psd, "112233");
		click(forget, R.id.ok);
		assertEquals("修改成功", toastText());
		assertTrue(forget.isFinishing());
		// The new pay password is stored as entered.
		assertEquals("112233", user("1001").getAsJsonObject("pay").get("pay_password").getAsString());
	}
}
