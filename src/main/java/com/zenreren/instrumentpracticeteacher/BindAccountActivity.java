/*
 * Lets the teacher view and bind a withdrawal account (holder name and alipay account) using a pay
 * password and an SMS verification code. On create, getPaySetting loads the stored setting: with
 * no stored name it opens the edit area and enables the fields, otherwise it fills them read-only
 * and shows a modify button whose password check (onCheckOk) unlocks them. The code button asks
 * the server to text a code to the stored mobile and starts a 60-second countdown on a Handler,
 * which re-enables the button at zero. Save checks the four inputs and the agreement box, posts
 * them, and reloads the setting on success; one progress dialog is shared by all requests.
 */
package com.zenreren.instrumentpracticeteacher;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.AccoutInfo;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CheckPasswordDialog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.SendEmailDialog_modify;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseBackActivity implements
		CheckPasswordDialog.CheckResult {
	private final static String TAG = BindAccountActivity.class
			.getSimpleName();
	/**
	 * Public static handle to the live instance, set in onCreate and nulled in onDestroy, so it is
	 * null whenever no screen is open.
	 */
	public static BindAccountActivity bindAccountActivity;
	/**
	 * When true, Back (button or key) clears it and reloads the pay setting instead of closing the
	 * screen.
	 */
	private boolean flag = false;
	private CheckBox isApply = null;
	private EditText payAccountName = null;
	private EditText payAccount = null;
	private EditText password = null;
	private LinearLayout mGetIdentifyinCode = null;
	private EditText verify_code = null;
	private Dialog dialog = null;
	/**
	 * Seconds left in the code countdown; set to 60 on each successful code request and
	 * decremented once per second by runnable.
	 */
	private int time = 60;
	private TextView second = null;
	private TextView modifyText = null;
	private LinearLayout modifyLayout = null;

	/**
	 * Written by setPayAccount and cleared in onDestroy together with the static instance.
	 */
	public static String name, account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.bind_account);
		bindAccountActivity = this;
		isApply = findViewById(R.id.isagree);
		// Each callback shows this dialog only if it is hidden and cancels it only if it is
		// showing, so overlapping requests never stack a second copy.
		dialog = Const.createAnimationDailog(this);
		mGetIdentifyinCode = findViewById(R.id.get_identifyin_code);
		mGetIdentifyinCode.setOnClickListener(this);
		payAccountName = findViewById(R.id.pay_accout_name);
		payAccount = findViewById(R.id.pay_account);
		password = findViewById(R.id.password);
		verify_code = findViewById(R.id.identifyin_code);
		modifyText = findViewById(R.id.btn_right);
		modifyText.setText(R.string.modify_account);
		modifyLayout = findViewById(R.id.modify_layout);
		modifyText.setOnClickListener(this);
		second = findViewById(R.id.second);
		second.setVisibility(View.GONE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.user_agreement).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		((TextView) findViewById(R.id.phone)).setText((String) MainActivity.userMap.get("mobile"));
		((TextView) findViewById(R.id.title)).setText(R.string.account_bind);
		// The reply decides whether the screen opens in edit mode or read-only mode.
		getPaySetting();
	}

	@Override
	protected void onDestroy() {
		bindAccountActivity = null;
		name = null;
		account = null;
		super.onDestroy();
	}

	private void showToast(int id) {
		CustomToast.show(this, R.drawable.toast_worning, getString(id));
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			if (flag == true) {
				flag = false;
				getPaySetting();
			} else {
				finish();
			}
			break;
		case R.id.btn_right:// 修改
			CheckPasswordDialog checkPasswordDialog = new CheckPasswordDialog(
					this, this);
			checkPasswordDialog.show();
			break;
		case R.id.get_identifyin_code:
			// Disabled at once so the code can't be requested twice while a request is in flight;
			// every failure branch below enables it again, and on success only the countdown does.
			mGetIdentifyinCode.setEnabled(false);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile",
					(String) MainActivity.userMap.get("mobile"));
			params.addBodyParameter("role", "t");
			params.addBodyParameter("usage", "bind_alipay");
			DataRetrieve.post(this, TeacherConfig.USER_SEND_CODE, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							if (!dialog.isShowing()) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							mGetIdentifyinCode.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							boolean isEmpty = TextUtils.isEmpty(responseInfo.result);
							if (!isEmpty) {
								try {
									JSONObject jsonObj = new JSONObject(
											responseInfo.result);
									if (jsonObj.getInt("error") == 1) {
										// Restarts the countdown from "60s"; runnable then ticks
										// every second.
										time = 60;
										second.setText(time + "s");
										second.setVisibility(View.VISIBLE);
										mHandler.postDelayed(runnable, 1000);
									} else {
										String errNo = "";
										try {
											errNo = jsonObj.getString("errno");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (errNo.equals("user_not_login")) {
											MainActivity
													.reLoginAction(BindAccountActivity.this);
										}
										mGetIdentifyinCode.setEnabled(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									mGetIdentifyinCode.setEnabled(true);
								}
							} else {
								mGetIdentifyinCode.setEnabled(true);
							}
						}
					});
			break;
		case R.id.user_agreement:
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra("url", "http://203.0.113.10:8080/help/agreement.html");
			intent.putExtra("title", getString(R.string.withdraw_protocol));
			startActivity(intent);
			break;
		case R.id.save:
			if (TextUtils.isEmpty(payAccountName.getText().toString())) {
				showToast(R.string.payAccountName_error);
				return;
			}

			if (TextUtils.isEmpty(payAccount.getText().toString())) {
				showToast(R.string.payAccountName_error);
				return;
			}

			if (TextUtils.isEmpty(password.getText().toString())) {
				showToast(R.string.password_error);
				return;
			}

			if (TextUtils.isEmpty(verify_code.getText().toString())) {
				showToast(R.string.verify_code_error);
				return;
			}

			if (!isApply.isChecked()) {// 必须勾选同意协议
				showToast(R.string.must_apply);
				return;
			}

			RequestParams saveParams = new RequestParams();
			// Unchecked boxes return above, so this always sends 1.
			saveParams.addBodyParameter("agreed", (!isApply.isChecked() ? 0 : 1)
					+ "");
			saveParams.addBodyParameter("name", payAccountName.getText()
					.toString());
			saveParams.addBodyParameter("mobile",
					(String) MainActivity.userMap.get("mobile"));
			saveParams.addBodyParameter("alipay", payAccount.getText()
					.toString());
			saveParams.addBodyParameter("pay_password", password.getText()
					.toString());
			saveParams.addBodyParameter("verify_code", verify_code.getText()
					.toString());
			DataRetrieve.post(this, TeacherConfig.USER_PAY_SETTING, saveParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							showToast(R.string.save_error_hint);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
							boolean isEmpty = TextUtils.isEmpty(responseInfo.result);

							try {
								if (!isEmpty) {
									JSONObject jsonObj = new JSONObject(
											responseInfo.result);
									if (jsonObj.getInt("error") == 1) {
										// Reloading the setting after a save shows the stored
										// account: with a name present the fields are locked and
										// the edit area is hidden.
										getPaySetting();
									} else {

										String errNo = "";
										try {
											errNo = jsonObj.getString("errno");
											// Only this errno gets its own toast; apart from
											// user_not_login, other error codes give no message.
											if ("code_error".equals(errNo)) {
												CustomToast
														.show(BindAccountActivity.this,
																R.drawable.toast_worning,
																"验证码错误");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (errNo.equals("user_not_login")) {
											MainActivity
													.reLoginAction(BindAccountActivity.this);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		}
		// Runs after every case except a save that fails validation, because those branches return
		// before reaching it.
		super.onClick(v);
	}

	public void gotoPaySetting(String text) {
		startActivity(new Intent(this, PaySettingActivity.class));
	}

	private void getPaySetting() {

		// Without a network the request is never sent, so the dialog is not shown and the screen
		// stays in its current mode.
		if (!XutilsHttpClient.isNetWorkAvaiable(BindAccountActivity.this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
			return;
		}

		DataRetrieve.get(this, TeacherConfig.USER_GET_PAY_SETTING,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						boolean isEmpty = TextUtils.isEmpty(responseInfo.result);
						try {
							if (!isEmpty) {
								JSONObject jsonObj = new JSONObject(responseInfo.result);
								if (jsonObj.getInt("error") == 1) {
									AccoutInfo accoutInfo = JSON.parseObject(
											jsonObj.getString("data"),
											AccoutInfo.class);
									// A missing data object or a missing name both count as not
									// bound; the alipay value is not checked.
									if (null == accoutInfo
											|| (null != accoutInfo && null == accoutInfo.name)) {
										modifyLayout.setVisibility(View.VISIBLE);
										payAccountName.setEnabled(true);
										payAccount.setEnabled(true);

									} else {
										payAccountName.setText(accoutInfo.name);
										payAccount.setText(accoutInfo.alipay);
										modifyText.setVisibility(View.VISIBLE);
										payAccountName.setEnabled(false);
										payAccount.setEnabled(false);
										modifyLayout.setVisibility(View.GONE);
									}

								} else {
									String errNo = "";
									try {
										errNo = jsonObj.getString("errno");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (errNo.equals("user_not_login")) {
										MainActivity
												.reLoginAction(BindAccountActivity.this);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Created during construction on the main thread, so runnable runs there and can update the
	 * views.
	 */
	private Handler mHandler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Counts down one second per run: after 60 runs time is 0 and "0s" shows, and the next
			// run re-enables the button, about 61 seconds after the reply.
			if (time > 0) {
				time--;
				second.setText(time + "s");
				mHandler.postDelayed(runnable, 1000);
			} else {
				mGetIdentifyinCode.setEnabled(true);
				second.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Stores the values in the static fields and looks the two inputs up again by id to fill them;
	 * these are the same views as payAccountName and payAccount.
	 */
	public void setPayAccount(String name, String payAccount) {
		BindAccountActivity.name = name;
		BindAccountActivity.account = payAccount;
		((EditText) findViewById(R.id.pay_accout_name)).setText(name);
		((EditText) findViewById(R.id.pay_account)).setText(payAccount);
	}

	@Override
	public void onCheckOk(String pwd) {
		// A passed password check opens editing the same way getPaySetting does for an unbound
		// account.
		modifyLayout.setVisibility(View.VISIBLE);
		payAccountName.setEnabled(true);
		payAccount.setEnabled(true);

	}

	@Override
	public void onCheckOkM(SendEmailDialog_modify alertDialog) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat check handles a held Back key only once; returning true consumes the event so
		// the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (flag == true) {
				flag = false;
				getPaySetting();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
