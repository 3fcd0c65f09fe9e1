/*
 * Shows a screen where the user edits their email, prefilled from MainActivity.userMap, and on the
 * ok button posts the trimmed address to TeacherConfig.USER_BIND_EMAIL through DataRetrieve.post.
 * The bindEmailActivity field is set in onCreate and cleared in onDestroy, and each request
 * callback checks it before touching the dialog or views, so a reply that arrives after the screen
 * has closed does nothing visible. A reply whose error field reads 1 raises
 * SettingsActivity.isRefresh and closes the screen; other replies are told apart by their errno
 * string.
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
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.Map;

/**
 * 绑定邮箱activity
 */
public class BindEmailActivity extends BaseBackActivity{

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Non-null only between onCreate and onDestroy; the network callbacks treat it as the sign
	 * that the screen is still alive.
	 */
	private BindEmailActivity bindEmailActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.bind_email);
		bindEmailActivity = this;
		((TextView)findViewById(R.id.title)).setText(R.string.bind_email);
		((EditText)findViewById(R.id.modify_et)).setText((String)MainActivity.userMap.get("email"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so callbacks still in flight see null and skip dismissing
		// the dialog or showing toasts.
		bindEmailActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			modifyAction();
			break;
		}
		super.onClick(v);
	}

	/** 
	 * 提交绑定邮箱
	 */
	private void modifyAction() {
		MyLog.v(TAG, "modifyAction()");
		// Without a network no request is built; only a warning toast is shown.
		if (!(XutilsHttpClient.isNetWorkAvaiable(this))) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			String content = ((EditText)findViewById(R.id.modify_et)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			// Input made only of spaces becomes empty after trim and takes this branch, so a
			// dialog is shown and nothing is sent.
			if (content == null || "".equals(content)) {
				Const.showDialog(this, null, getResources().getString(R.string.content_cannot_null));
			} else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("code", "");
				params.addBodyParameter("email_new", content);
				// The dialog is created here but shown only in onStart and dismissed in onSuccess
				// or onFailure.
				final Dialog dialog = Const.createAnimationDailog(this);
				DataRetrieve.post(this, TeacherConfig.USER_BIND_EMAIL, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						MyLog.v(TAG, responseInfo.result);
						if (bindEmailActivity != null) {
							dialog.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {
								String error = null;
								// The parsed JSON may carry error as a String or as a Double; a
								// number such as 1.0 is cast to int and becomes "1", so both forms
								// compare the same way below.
								if (resultMap.get("error") instanceof String) {
									error = (String)resultMap.get("error");
								} else {
									error = String.valueOf((int)((Double)resultMap.get("error")).doubleValue());
								}
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1")) {
									// 成功
									CustomToast.show(BindEmailActivity.this, R.drawable.toast_right, "\ufffd\u07b8\u0133\u0279\ufffd\ufffd\ufffd");
									// Raised before finish so the flag is already set by the time
									// the settings screen is shown again.
									SettingsActivity.isRefresh = true;
									finish();
								} else {
									// The errno string picks the reaction: user_not_login starts a
									// relogin, email_exist and email_same each show a toast, and
									// any other value shows nothing.
									String errorInfo = (String)resultMap.get("errno");
									if (errorInfo.equals("user_not_login")) {
										MainActivity.reLoginAction(bindEmailActivity);
									} else if (errorInfo.equals("email_exist")) {
										CustomToast.show(BindEmailActivity.this, R.drawable.toast_right, getString(R.string.bind_email_exist));
									} else if (errorInfo.equals("email_same")) {
										CustomToast.show(BindEmailActivity.this, R.drawable.toast_right, getString(R.string.bind_email_equals));
									}
								}
							}
						}
					}

					@Override
					public void onStart() {
						MyLog.v(TAG, "onStart()");
						if (bindEmailActivity != null) {
							dialog.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (bindEmailActivity != null) {
							dialog.dismiss();
						}
					}
				});
			}
		}
	}
}
