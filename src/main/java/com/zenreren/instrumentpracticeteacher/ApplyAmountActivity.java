/*
 * Runs a teacher's withdrawal screen: it fetches the withdrawal record from the server, fills in
 * the account name, account and total amount, and shows one of two list fragments chosen by a pair
 * of radio tabs. Submitting requires the agreement box to be ticked and a password dialog, then
 * posts the withdrawal and opens a success screen. The fetched record stays null until the first
 * request succeeds, and the tab loaders and the submit path check it first. The tab index and
 * underline offset are shared between the tab handler and the loaders, which read the tab index
 * before it is updated.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.WithDrawInfo;
import com.zenreren.instrumentpracticeteacher.fragment.apply.ApplyMonthFragment;
import com.zenreren.instrumentpracticeteacher.fragment.apply.ApplyTimeFragment;
import com.zenreren.instrumentpracticeteacher.utils.ActivityUtils;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CheckPasswordDialog;
import com.zenreren.instrumentpracticeteacher.widget.SendEmailDialog_modify;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAmountActivity extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Assigned at the end of onCreate and only read by the analytics call inside the password
	 * callback.
	 */
	private Context context;

	private TextView name = null;
	private TextView account = null;
	private TextView apply_money = null;
	private CheckBox isApply = null;

	private RadioGroup radios = null;
	private View line = null;
	/**
	 * Null until the fetch in loadWithDraw succeeds; every later step reads its fields.
	 */
	private WithDrawInfo mWithDrawInfo = null;

	/**
	 * Pixel distance the underline slides between the two tabs, set by initLine before any
	 * animation runs.
	 */
	private int move = 0;
	/**
	 * 0 for the time tab, 1 for the month tab; it still holds the previous tab while a loader
	 * runs.
	 */
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw);
		name = findViewById(R.id.account_name);
		account = findViewById(R.id.alipay);
		isApply = findViewById(R.id.is_apply);
		radios = findViewById(R.id.radios);
		apply_money = findViewById(R.id.apply_money);
		line = findViewById(R.id.move_line);
		((TextView) findViewById(R.id.title)).setText(R.string.submit_withdraw);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.apply_btn).setOnClickListener(this);
		findViewById(R.id.withdraw_file).setOnClickListener(this);
		radios.setOnCheckedChangeListener(this);
		// The request is asynchronous, so the views are filled only later, from the success
		// callback.
		loadWithDraw();
		context = this;
	}

	private void initLine() {
		// 获取屏幕
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// For example, a 1080px-wide screen where 51dp converts to 153px gives (1080 - 153) / 2 =
		// 463, using integer division.
		move = (screenWidth - ActivityUtils.dip2px(this, 51)) / 2;
	}

	private void initData() {
		// Must run before loadTimeList, because the tab animations start from move.
		initLine();
		name.setText(mWithDrawInfo.name);
		account.setText(mWithDrawInfo.alipay);
		apply_money.setText(mWithDrawInfo.amount_total);
		// Shows the time tab first; current is still 0, so no slide is played.
		loadTimeList();
	}

	private void loadTimeList() {
		if (mWithDrawInfo != null) {
			// Slides the underline back from move to 0 only when leaving the month tab; fill-after
			// keeps it at its end position.
			if (current == 1) {
				Animation translateAnimation = new TranslateAnimation(move, 0, 0,
						0);
				translateAnimation.setDuration(800);
				translateAnimation.setFillEnabled(true);
				translateAnimation.setFillAfter(true);
				line.startAnimation(translateAnimation);
			}
			ApplyTimeFragment fragment = new ApplyTimeFragment();
			fragment.setData(mWithDrawInfo.list, mWithDrawInfo.amount_once);
			// Replace swaps out whichever list fragment currently sits in the container.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.list_layout, fragment).commit();
		}
	}

	private void loadMonthList() {
		if (mWithDrawInfo != null) {
			// Mirror of loadTimeList: slides the underline from 0 to move only when leaving the
			// time tab.
			if (current == 0) {
				Animation translateAnimation = new TranslateAnimation(0, move,
						0, 0);
				translateAnimation.setDuration(500);
				translateAnimation.setFillEnabled(true);
				translateAnimation.setFillAfter(true);
				line.startAnimation(translateAnimation);
			}
			ApplyMonthFragment fragment = new ApplyMonthFragment();
			fragment.setData(mWithDrawInfo.list_monthly,
					mWithDrawInfo.amount_monthly);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.list_layout, fragment).commit();
		}
	}

	private void loadWithDraw() {
		// The loading dialog opens in onStart and is cancelled on both failure and success.
		final Dialog dialog = Const.createAnimationDailog(this);
		DataRetrieve.get(this, TeacherConfig.USER_GET_TEACHER_PAY_RESULT,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.cancel();
						System.out.println(responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								// Only when the error field is the string "1" is the data field
								// mapped onto WithDrawInfo with fastjson. A missing key throws
								// JSONException, which is caught below and leaves the record null.
								if (obj.getString("error").equals("1")) {
									mWithDrawInfo = JSON
											.parseObject(
													obj.getString("data"),
													WithDrawInfo.class);
									initData();
								} else if (obj
										.getString(obj.getString("errno"))
										.equals("user_not_login")) {
									MainActivity.reLoginAction(ApplyAmountActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_btn:
			// The agreement checkbox must be ticked before anything else is checked.
			if (!isApply.isChecked()) {
				Const.showDialog(this, null, getString(R.string.must_apply));
			} else {
				// withdrawal info has not been loaded
				if (mWithDrawInfo == null) {
					return;
				}
				// A total such as "0.00" parses to 0 and is rejected with a message, so no
				// password is asked for.
				double amount = Double.parseDouble(mWithDrawInfo.amount_total);
				if (amount == 0) {
					Const.showDialog(this, null,
							getString(R.string.amount_is_empty));
					return;
				}
				// On a confirmed password, logs an analytics event and then submits. The second
				// callback is left empty.
				CheckPasswordDialog dialog = new CheckPasswordDialog(this,
						new CheckPasswordDialog.CheckResult() {

							@Override
							public void onCheckOk(String password) {
								MobclickAgent.onEvent(context, "ApplyCash_case");
								withdraw(password);
							}

							@Override
							public void onCheckOkM(
									SendEmailDialog_modify alertDialog) {
							}
						});
				dialog.show();
			}
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.withdraw_file:
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra("url",
					"http://203.0.113.10:8080/help/agreement.html");
			intent.putExtra("title", getString(R.string.withdraw_protocol));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the password together with the name, account and total from the loaded record. It is
	 * reached only after onClick has checked that the record is non-null.
	 */
	private void withdraw(final String pwd) {
		final Dialog dialog = Const.createAnimationDailog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("name", mWithDrawInfo.name);
		params.addBodyParameter("alipay", mWithDrawInfo.alipay);
		params.addBodyParameter("amount", mWithDrawInfo.amount_total);
		DataRetrieve.post(this, TeacherConfig.USER_CASHOUT, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.cancel();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								// On success, opens the success screen on top of this activity
								// without finishing it.
								if (obj.getString("error").equals("1")) {
									Intent intent = new Intent(
											ApplyAmountActivity.this,
											WithDrawSuccessActivity.class);
									startActivity(intent);
								} else {
									// Known codes map to a re-login or a message dialog; any other
									// code shows nothing.
									String errorNo = obj.getString(obj.getString("errno"));
									if (errorNo.equals("user_not_login")) {
										MainActivity.reLoginAction(ApplyAmountActivity.this);
									}else if(errorNo.equals("no_enough")){
										Const.showDialog(ApplyAmountActivity.this, null, getString(R.string.amount_not_enough));
									}else if(errorNo.equals("bill_error")){
										Const.showDialog(ApplyAmountActivity.this, null, getString(R.string.bill_wrong));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Fires when the checked radio changes, so each tab's list is rebuilt on every switch.
		switch (id) {
		case R.id.time_btn:
			loadTimeList();
			// Updated after loading so that the loader compares against the tab being left.
			current = 0;
			break;
		case R.id.month_btn:
			loadMonthList();
			current = 1;
			break;
		default:
			break;
		}
	}
}
