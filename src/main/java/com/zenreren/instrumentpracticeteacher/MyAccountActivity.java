/*
 * Shows the teacher's account screen and guards the withdrawal flow. refreshmData fills the cash
 * and sapling fields from MainActivity.userMap, wires the buttons and calls getPaySetting.
 * getPaySetting fetches the pay settings and, from the "agreed" flag, decides isBinded and stores
 * the bound name and alipay account in statics. It also puts the alipay account on screen.
 * doWithDraw opens ApplyAmountActivity only when an account is bound and the cached cash is
 * non-zero. Returning from the bind screen, or receiving a new intent, runs refreshmData again.
 * The new-intent path first reloads the profile through MainActivity.getUserProfile.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.AccoutInfo;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends BaseBackActivity {

	private static final String TAG = MyAccountActivity.class.getSimpleName();

	/**
	 * False until the pay settings report agreed 1. Only agreed 0 or 1 changes it, so a missing
	 * flag keeps the previous value across refreshes.
	 */
	private boolean isBinded = false;
	private TextView btnRight;
	private TextView balance;
	private TextView peipeiMiao;
	private TextView title;
	/**
	 * Static so the instance and the bound name and account can be reached without a reference;
	 * all three are cleared in onDestroy.
	 */
	public static MyAccountActivity myAccountActivity = null;
	public static String name;
	public static String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.my_account);
		// refreshmData is also the refresh path, so each call looks up the views again, refills
		// them and sends a new pay-setting request.
		refreshmData();
		
		MobclickAgent.onEvent(context, "MyAccount_case");
	}

	private void refreshmData() {

		myAccountActivity = this;
		title = findViewById(R.id.title);
		peipeiMiao = findViewById(R.id.peipei_miao);
		balance = findViewById(R.id.balance);
		
		// The same profile map that reFreshData reloads and doWithDraw checks the balance in.
		balance.setText((String) MainActivity.userMap.get("cash"));
		peipeiMiao.setText((String) MainActivity.userMap.get("sapling"));
		
		title.setText(R.string.my_account);
		btnRight = findViewById(R.id.btn_right);
		btnRight.setText(R.string.submit_withdraw);
		// Hidden until a pay-setting response arrives, so withdrawal cannot be tapped before
		// isBinded has been decided.
		btnRight.setVisibility(View.GONE);
		btnRight.setClickable(true);
		btnRight.setOnClickListener(this);

		findViewById(R.id.peipei_get).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bind_account).setOnClickListener(this);
		findViewById(R.id.translate_history).setOnClickListener(this);

		getPaySetting();
	}
	@Override
	protected void onDestroy() {

		MyLog.v(TAG, "onDestroy()");
		myAccountActivity = null;
		name = null;
		account = null;
		super.onDestroy();
	}

	private void getPaySetting() {

		MyLog.v(TAG, "getPaySetting()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(
					this,
					R.drawable.toast_worning,
					getResources().getString(
							R.string.please_check_network));
		} else {

			DataRetrieve.get(this, TeacherConfig.USER_GET_PAY_SETTING,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							Log.e(TAG, "" + msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// The button is shown for any successful HTTP response, even an empty
							// body or an error code.
							btnRight.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(responseInfo.result)) {
								try {
									JSONObject json = new JSONObject(
											responseInfo.result);
									if (json.getInt("error") == 1) {

										JSONObject data = json
												.optJSONObject("data");
										if (data != null) {

											// Defaults to -1 when "agreed" is absent. For example,
											// 0 sets isBinded false, 1 sets it true and stores
											// name and alipay, and any other value changes
											// nothing.
											int agree = data.optInt("agreed",
													-1);
											if (agree == 0) {

												isBinded = false;
											}
											if (1 == agree) {

												isBinded = true;
												name = data.optString("name");
												account = data.optString("alipay");
											}
										}

										// The same "data" object is parsed again into AccoutInfo
										// only for the label. getString throws a JSONException
										// when "data" is missing, which the outer catch absorbs.
										// The label changes only when alipay is non-empty.
										AccoutInfo accountInfo = JSON
												.parseObject(json
														.getString("data"),
														AccoutInfo.class);
										if (accountInfo != null
												&& !TextUtils
														.isEmpty(accountInfo.alipay)) {

											btnRight.setVisibility(View.VISIBLE);
											((TextView) findViewById(R.id.account_name))
													.setText(accountInfo.alipay);
										}
									} else {

										// Starts as "" so a response without errno skips the
										// re-login check instead of failing on equals.
										String errno = "";
										try {
											errno = json.getString("errno");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										if (errno.equals("user_not_login")) {

											MainActivity
													.reLoginAction(MyAccountActivity.this);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_right:

			doWithDraw();
			break;
		case R.id.back:

			finish();
			break;
		case R.id.peipei_get:

			Intent peipeiGet = new Intent(this, PeiPeiGetActivity.class);
			startActivity(peipeiGet);
			break;
		case R.id.bind_account:

			Intent bindAccount = new Intent(this, BindAccountActivity.class);
			// The result comes back in onActivityResult, which ignores this code and refreshes for
			// every return.
			startActivityForResult(bindAccount, 0xca);
			break;
		case R.id.translate_history:

			Intent translateHistory = new Intent(this, BillListActivity.class);
			startActivity(translateHistory);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void doWithDraw() {

		if (!isBinded) {

			CustomToast
					.show(this, R.drawable.toast_worning,
							"请绑定账户");
		} else {

			String cash = (String) MainActivity.userMap
							.get("cash");
			// cash must be numeric text. For example, "0.00" parses to 0.0 and shows the
			// zero-balance toast, while "12.5" opens ApplyAmountActivity.
			Double d_cash = Double.valueOf(cash);
			if ((d_cash.doubleValue() == 0.0D)) {

				CustomToast.show(this,
								R.drawable.toast_worning,
								"您的账余额为0");
			} else {

				Intent intent = new Intent(this,
						ApplyAmountActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this activity reloads the profile from the server before the
		// views are refilled, unlike onActivityResult, which refills from the cached map.
		reFreshData();
	}
	
	private void reFreshData() {
		
		// Stays visible until ReFreshEnd fires, so the screen is blocked while the profile reloads
		// through MainActivity.mainActivity.
		final Dialog dialog = Const.createAnimationDailog(this);
		dialog.show();
		MainActivity.getUserProfile(MainActivity.mainActivity, new MainActiviyRefreshCallBack() {
			
			@Override
			public void ReFreshEnd() {
				
				dialog.dismiss();
				refreshmData();
			}
		});
	}
	
	/**
	 * Passed to MainActivity.getUserProfile; ReFreshEnd is where this class closes its dialog and
	 * calls refreshmData.
	 */
	public interface MainActiviyRefreshCallBack {
		
		public void ReFreshEnd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so returning from any started activity
		// refills the views and requests the pay settings again.
		super.onActivityResult(requestCode, resultCode, data);
		refreshmData();
	}
}
