/*
 * Lets the user set a per-time price and a monthly price for one student and posts them to the
 * server. onCreate prefills the two fields from the launching intent. The OK button runs
 * modifyAction to validate the input and build the request. A successful reply updates the student
 * screens and closes the activity. The definePriceActivity field is set in onCreate and cleared in
 * onDestroy, and the network callbacks act only while it is non-null.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.NumberUtil;
import com.zenreren.instrumentpracticeteacher.utils.ParseJson;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class DefinePriceActivity extends BaseBackActivity {
	private static final String TAG = DefinePriceActivity.class.getSimpleName();
	/**
	 * Student id from the "to_uid" extra, sent as "sid".
	 */
	private String toUid;
	private CheckBox checkMonth, checkTime;
	private EditText priceTimes, priceMonth;
	/**
	 * Non-null from onCreate until onDestroy. The request callbacks check it before touching the
	 * dialog or the screen.
	 */
	private DefinePriceActivity definePriceActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.define_price);
		definePriceActivity = this;
		((TextView) findViewById(R.id.title)).setText(R.string.setting_price);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			toUid = intent.getStringExtra("to_uid");

			checkMonth = ((CheckBox) findViewById(R.id.check_month));
			checkTime = ((CheckBox) findViewById(R.id.check_times));
			priceTimes = ((EditText) findViewById(R.id.price_times_et));
			priceMonth = ((EditText) findViewById(R.id.price_month_et));
			priceTimes.setText(intent.getStringExtra("price"));
			// The monthly field defaults to "0" and keeps it when "price_month" is missing or not
			// a number, because the parse then throws into the empty catch.
			priceMonth.setText("0");
			try {

				double d = Double.parseDouble(intent
						.getStringExtra("price_month"));
				// A fractional monthly price is truncated for display, so "150.5" shows as "150"
				// and "0.0" shows as "0".
				int month = (int) d;
				priceMonth.setText(d == 0 ? "0" : ("" + month));

			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		definePriceActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.ok:

			MobclickAgent.onEvent(context, "SettingPrice_case");
			modifyAction();
			break;
		}
		super.onClick(v);
	}

	private void modifyAction() {

		// Refuses to send anything unless at least one of the two price kinds is ticked.
		if (!checkTime.isChecked() && !checkMonth.isChecked()) {
			Const.showDialog(this, null, getString(R.string.must_check_one));
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", toUid);
		// A ticked price must be non-empty and not negative per NumberUtil.getIntValue. An
		// unticked price is sent as "0", so unticking clears that price on the server.
		if (checkTime.isChecked()) {
			if (TextUtils.isEmpty(priceTimes.getText().toString())) {

				Const.showDialog(this, null, getString(R.string.input_time_price));
				return;
			}
			if (NumberUtil.getIntValue(priceTimes.getText().toString()) < 0) {
				Const.showDialog(this, null, getString(R.string.time_price_wrong));
				return;
			}
			params.addBodyParameter("price", priceTimes.getText().toString());
		} else {
			params.addBodyParameter("price", "0");

		}
		if (checkMonth.isChecked()) {
			if (TextUtils.isEmpty(priceMonth.getText().toString())) {

				Const.showDialog(this, null, getString(R.string.input_month_price));
				return;
			}
			if (NumberUtil.getIntValue(priceMonth.getText().toString()) < 0) {
				Const.showDialog(this, null, getString(R.string.month_price_wrong));
				return;
			}
			params.addBodyParameter("price_month", priceMonth.getText()
					.toString());
		} else {
			params.addBodyParameter("price_month", "0");

		}

		// All validation runs before the network check, so input errors are reported even when
		// offline.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(this, R.drawable.toast_worning, getResources()
					.getString(R.string.please_check_network));
		} else {
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					TeacherConfig.USER_TEACHER_SET_PRICE_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							MyLog.v(TAG, responseInfo.result);
							if (definePriceActivity != null) {

								dialog.dismiss();
								// First result check: ParseJson decides success, shows a success
								// or failure toast and finishes on success. Malformed JSON lands
								// in the catch and shows the failure toast.
								try {
									ParseJson parseJson = new ParseJson(context);
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									boolean check = parseJson.isCommonJson(jsonObject);
									if (check) {
										CustomToast.show(context, "设置成功");
										finish();
									} else {
										CustomToast.show(context, "设置失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									CustomToast.show(context, "设置失败");
								}

								// Second result check, which runs regardless of the first. A
								// non-text "error" is turned into text and passed through
								// NumberUtil.getIntValue before being compared with "1".
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap.get("error");
									} else {
										error = NumberUtil.getIntValue(
												String.valueOf(resultMap
														.get("error"))).toString();
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										CustomToast.show(
												DefinePriceActivity.this,
												R.drawable.toast_right,
												getString(R.string.save_success));
										// Pushes the new prices to a live StudentActivity as the
										// raw field text and refreshes a live student list before
										// closing.
										if (StudentActivity.studentActivity != null) {

											StudentActivity.studentActivity
													.setPrice(priceTimes
															.getText()
															.toString(),
															priceMonth
																	.getText()
																	.toString());
										}
										if (StudentsListActivity.studentsActivity != null) {
											StudentsListActivity.studentsActivity
													.refreshData();
										}
										finish();
									} else if ("user_not_login"
											.equals(resultMap.get("errno"))) {
										MainActivity
												.reLoginAction(definePriceActivity);
									} else {
										return;
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (definePriceActivity != null) {
									dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (definePriceActivity != null) {

								dialog.dismiss();
							}
						}
					});
		}
	}
}
