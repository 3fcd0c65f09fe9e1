/*
 * Lets the teacher turn message vibration and sound on or off, and keeps two slip switches in step
 * with the settings stored on the server. onCreate wires each switch so that a change posts the
 * new value (1 for on, 0 for off) for the current MainActivity.uid, then fetches the stored
 * settings to set the switches' starting states. Each request shows a loading dialog from onStart
 * until success or failure. The callbacks do UI work only while messageSettingActivity is
 * non-null, which onCreate sets and onDestroy clears. A reply whose error is "1" counts as
 * success; otherwise an errno of "user_not_login" sends the user to log in again.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.OnChangedListener;
import com.zenreren.instrumentpracticeteacher.widget.SlipButton;

import java.util.List;
import java.util.Map;

public class MessageSettingActivity extends BaseBackActivity {

	private static final String TAG = MessageSettingActivity.class
			.getSimpleName();

	/**
	 * Non-null only between onCreate and onDestroy; the network callbacks test it so that a reply
	 * arriving after the screen is destroyed touches no dialog or view.
	 */
	private MessageSettingActivity messageSettingActivity;

	/**
	 * Type names sent to the server, and also matched against the name field of the fetched
	 * settings.
	 */
	private static final String VIBRATION = "vibration";
	private static final String SOUND = "sound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.message_setting);
		// Must be set before getSystemConfig below starts a request whose callbacks check it.
		messageSettingActivity = this;

		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText(R.string.msg_setting);

		((SlipButton) findViewById(R.id.shake_control))
				.SetOnChangedListener(new OnChangedListener() {

					// Each switch change sends its own request, mapping on to 1 and off to 0.
					@Override
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							systemConfigAction(VIBRATION, 1);
						} else {
							systemConfigAction(VIBRATION, 0);
						}
					}
				});

		((SlipButton) findViewById(R.id.ring_control))
				.SetOnChangedListener(new OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							systemConfigAction(SOUND, 1);
						} else {
							systemConfigAction(SOUND, 0);
						}
					}
				});
		// Loads the saved values so the switches start in the server's state.
		getSystemConfig();
	}

	@Override
	protected void onDestroy() {
		// Cleared before the superclass teardown so that late callbacks see null and skip their
		// work.
		this.messageSettingActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MessageSettingActivity.this.finish();
			break;
		default:
			break;
		}
		// Runs after the local handling for every click, including back.
		super.onClick(v);
	}

	/**
	 * Posts uid, type and value as form fields to the user system-config endpoint; with no network
	 * it only shows a warning toast and sends nothing. On a reply with error "1" it shows a
	 * success toast and sets SettingsActivity.isRefresh to true.
	 */
	private void systemConfigAction(String type, int value) {
		MyLog.v(TAG, "systemConfigAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(
					this,
					R.drawable.toast_worning,
					this.getResources().getString(
							R.string.please_check_network));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
			params.addBodyParameter("type", type);
			params.addBodyParameter("value", String.valueOf(value));

			// One dialog per request: it is shown in onStart and dismissed on success or on
			// failure.
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
					TeacherConfig.USER_SYSTEM_CONFIG_URL, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							if (messageSettingActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									// The error field may arrive as a string or as a number; a
									// number such as 1.0 is cast to int and becomes "1", so both
									// forms compare the same way.
									String error;
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap
												.get("error");
									} else {
										error = String
												.valueOf(((int) ((Double) resultMap
														.get("error"))
														.doubleValue()));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										CustomToast
												.show(messageSettingActivity,
														R.drawable.toast_right,
														getString(R.string.setting_success));
										SettingsActivity.isRefresh = true;
									} else {
										// Any other failure reply is only logged; the user sees no
										// message.
										if (((String) resultMap
												.get("errno"))
												.equals("user_not_login")) {
											MainActivity
													.reLoginAction(messageSettingActivity);
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (messageSettingActivity != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (messageSettingActivity != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Sends a GET with uid appended as a query parameter, for example ?uid=42, and on success
	 * walks the returned data list to set both switches.
	 */
	private void getSystemConfig() {
		MyLog.v(TAG, "getSystemConfig()");
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(
					this,
					R.drawable.toast_worning,
					this.getResources().getString(
							R.string.please_check_network));
		} else {
			String urlString = TeacherConfig.USER_SHOW_SYSTEM_CONFIG_URL;
			urlString += "?";
			urlString += "uid=" + String.valueOf(MainActivity.uid);
			MyLog.v(TAG, "url = " + urlString);
			final Dialog dialog = Const.createAnimationDailog(this);
			XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.GET, urlString,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							MyLog.v(TAG, responseInfo.result);

							if (messageSettingActivity != null) {
								dialog.dismiss();
								Map<String, Object> resultMap = JsonUtil
										.jsonToMap(responseInfo.result);
								if (resultMap != null) {
									String error;
									if (resultMap.get("error") instanceof String) {
										error = (String) resultMap
												.get("error");
									} else {
										error = String
												.valueOf(((int) ((Double) resultMap
														.get("error"))
														.doubleValue()));
									}
									MyLog.v(TAG, "error = " + error);
									if (error.equals("1")) {
										@SuppressWarnings("unchecked")
										List<Map<String, Object>> data = (List<Map<String, Object>>) resultMap
												.get("data");
										// Each entry holds name and value strings; a value of "0"
										// turns its switch off and any other value turns it on. An
										// entry named vibration drives shake_control and every
										// other name drives ring_control, so later entries
										// override earlier ones for the same switch.
										if (data != null && !data.isEmpty()) {
											int length = data.size();
											for (int i = 0; i < length; i++) {
												if (((String) data.get(i).get(
														"name"))
														.equals(VIBRATION)) {
													if (((String) data
															.get(i).get("value"))
															.equals("0")) {
														((SlipButton) findViewById(R.id.shake_control))
																.setChoose(false);
													} else {
														((SlipButton) findViewById(R.id.shake_control))
																.setChoose(true);
													}
												} else {
													if (((String) data
															.get(i).get("value"))
															.equals("0")) {
														((SlipButton) findViewById(R.id.ring_control))
																.setChoose(false);
													} else {
														((SlipButton) findViewById(R.id.ring_control))
																.setChoose(true);
													}
												}
											}
										}
									} else {
										if (((String) resultMap
												.get("errno"))
												.equals("user_not_login")) {
											MainActivity
													.reLoginAction(messageSettingActivity);
										}
									}
								}
							}
						}

						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							if (messageSettingActivity != null) {
								dialog.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = " + msg);
							if (messageSettingActivity != null) {
								dialog.dismiss();
							}
						}
					});
		}
	}
}
