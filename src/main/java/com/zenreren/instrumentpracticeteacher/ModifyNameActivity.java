/*
 * Lets the teacher change their display name: onCreate shows the current name from
 * MainActivity.userMap as the input hint, and tapping ok runs modifyAction, which checks
 * connectivity and a non-empty trimmed entry before POSTing tid and name to the edit-name URL. The
 * asynchronous callback shows a loading dialog when the request starts and closes it on success or
 * failure. On success the "error" field is turned into a string: "1" shows a toast, sets
 * SettingsActivity.isRefresh and closes the screen, while errno "user_not_login" starts a
 * re-login. The modifyNameActivity field, set in onCreate and cleared in onDestroy, tells the
 * callbacks whether the screen still exists.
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

public class ModifyNameActivity extends BaseBackActivity {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Non-null only between onCreate and onDestroy; the HTTP callbacks test it so they never show
	 * or dismiss the dialog, or finish, after the activity is gone.
	 */
	private ModifyNameActivity modifyNameActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.modify_name);
		modifyNameActivity = this;
		((TextView) findViewById(R.id.title)).setText("修改姓名");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		// When the profile map has not been loaded, the field keeps the hint from the layout.
		if (MainActivity.userMap != null) {
			((EditText) findViewById(R.id.modify_et))
					.setHint((String) MainActivity.userMap.get("name"));
		}
	}

	@Override
	protected void onDestroy() {
		modifyNameActivity = null;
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
		// Passed on after handling, so the base class also sees every click, including back and
		// ok.
		super.onClick(v);
	}

	private void modifyAction() {

		MyLog.v(TAG, "modifyAction()");

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(
					this,
					R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {

			// Trimming makes whitespace-only input count as empty, so "   " ends up in the
			// content_cannot_null dialog instead of being sent.
			String content = ((EditText) findViewById(R.id.modify_et)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			if (content != null && !"".equals(content)) {

				RequestParams params = new RequestParams();
				params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
				params.addBodyParameter("name", content);
				// Built here but shown only in onStart, so all three callbacks act on the same
				// dialog instance.
				final Dialog dialog = Const.createAnimationDailog(this);
				XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST,
						TeacherConfig.USER_TEACHER_EDIT_NAME_URL, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								MyLog.v(TAG, responseInfo.result);
								if (modifyNameActivity != null) {

									dialog.dismiss();
									Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
									if (resultMap != null) {

										String error = null;
										// The parsed "error" value may be either a string or a
										// number. A number arrives as a Double, so 1.0 is cut to
										// int 1 and becomes "1", which matches the success test
										// below.
										if (resultMap.get("error") instanceof String) {

											error = (String) resultMap.get("error");
										} else {

											error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
										}
										MyLog.v(TAG, "error = " + error);

										if (error.equals("1")) {

											CustomToast.show(ModifyNameActivity.this, R.drawable.toast_right, "修改成功");
											// The flag is raised before finish(), so it is already
											// set when this screen closes.
											SettingsActivity.isRefresh = true;
											finish();

										} else if (((String) resultMap.get("errno")).equals("user_not_login")) {

											/* 用户处于非登录状态 */
											MainActivity.reLoginAction(modifyNameActivity);
										}
									}
								}
							}

							public void onStart() {

								MyLog.v(TAG, "onStart()");
								if (modifyNameActivity != null) {

									dialog.show();
								}
							};

							@Override
							public void onFailure(HttpException error, String msg) {

								// A transport failure only closes the dialog; the user sees no
								// message and the entry stays in the field for another try.
								MyLog.v(TAG, "onFailure() : msg = " + msg);
								if (modifyNameActivity != null) {

									dialog.dismiss();
								}
							}
						});
			} else {

				Const.showDialog(this, null, getResources().getString(R.string.content_cannot_null));
			}
		}
	}
}
