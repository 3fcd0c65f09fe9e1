/*
 * Lets the teacher change their password. Tapping ok runs modifyAction, which checks connectivity,
 * then requires a non-empty trimmed old password and then a non-empty new one. Only then does it
 * POST tid, pwd_old and pwd to the edit-password URL. A loading dialog is shown from the request's
 * onStart until success or failure. On success an "error" of "1" shows a toast, sets
 * SettingsActivity.isRefresh and closes the screen. Otherwise errno picks the reaction:
 * "pwd_old_error" shows a wrong-old-password dialog and "user_not_login" starts a re-login. The
 * modifyPsdActivity field, cleared in onDestroy, keeps the callbacks from touching a destroyed
 * screen.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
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
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.Map;

public class ModifyPsdActivity extends BaseBackActivity {

	private static final String TAG = ModifyPsdActivity.class.getSimpleName();
	/**
	 * Set in onCreate and nulled in onDestroy; each callback checks it before using the dialog or
	 * finishing.
	 */
	private ModifyPsdActivity modifyPsdActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.modify_password);
		((TextView) findViewById(R.id.title)).setText(R.string.modify_psd);
		modifyPsdActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		modifyPsdActivity = null;
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			modifyAction();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	private void modifyAction() {

		MyLog.v(TAG, "modifyAction()");
		
		// Without a connection the request is never built, and neither password field is read.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(
					this,
					R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {

			// Only a fixed marker is logged, never the entered value. The same holds for the new
			// password below.
			String oldPsd = ((EditText) findViewById(R.id.old_et)).getText().toString().trim();
			MyLog.v(TAG, "oldPsd read");
			// The old password is checked first, so when both fields are empty the user sees only
			// the old-password message.
			if (oldPsd != null && !"".equals(oldPsd)) {

				String newPsd = ((EditText) findViewById(R.id.new_et)).getText().toString().trim();
				MyLog.v(TAG, "newPsd read");
				if (newPsd != null && !"".equals(newPsd)) {
				
					RequestParams params = new RequestParams();
					params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
					params.addBodyParameter("pwd_old", oldPsd);
					params.addBodyParameter("pwd", newPsd);
					// Shown by onStart and dismissed in onSuccess or onFailure, all through this
					// one final reference.
					final Dialog dialog = Const.createAnimationDailog(this);
					XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
							TeacherConfig.USER_TEACHER_EDIT_PSD_URL, params,
							new RequestCallBack<String>() {
	
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
	
									MyLog.v(TAG, responseInfo.result);
									if (modifyPsdActivity != null) {
	
										dialog.dismiss();
										Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
										if (resultMap != null) {
	
											String error = null;
											// The "error" value may be parsed as a string or as a
											// Double. A number such as 1.0 is cut to 1 and turned
											// into "1", so both forms reach the same comparison.
											if (resultMap.get("error") instanceof String) {
	
												error = (String) resultMap.get("error");
											} else {
	
												error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
											}
											MyLog.v(TAG, "error = " + error);
	
											if (error.equals("1")) {
	
												CustomToast.show(ModifyPsdActivity.this, R.drawable.toast_right, "密码修改成功");
												SettingsActivity.isRefresh = true;
												finish();
	
											} else {
	
												// Any errno other than the two handled below leaves
												// the screen open with no message; the dialog has
												// already been dismissed.
												String errorInfo = (String) resultMap.get("errno");
												if (errorInfo.equals("pwd_old_error")) {
	
													/* 密码错误 */
													Const.showDialog(ModifyPsdActivity.this, null, "旧密码不正确");
												} else if (errorInfo.equals("user_not_login")) {
	
													/* 用户处于非登录状态 */
													MainActivity.reLoginAction(modifyPsdActivity);
												}
											}
										}
									}
								}
	
								public void onStart() {
	
									MyLog.v(TAG, "onStart()");
									if (modifyPsdActivity != null) {
	
										dialog.show();
									}
								};
	
								@Override
								public void onFailure(HttpException error, String msg) {
	
									// Failure only closes the loading dialog, and both entries
									// stay in their fields.
									MyLog.v(TAG, "onFailure() : msg = " + msg);
									if (modifyPsdActivity != null) {
	
										dialog.dismiss();
									}
								}
							});
				} else {
					
					Const.showDialog(this, null, getResources().getString(R.string.new_psd_cannot_null));
				}
			} else {

				Const.showDialog(this, null, getResources().getString(R.string.old_psd_cannot_null));
			}
		}
	}
}
