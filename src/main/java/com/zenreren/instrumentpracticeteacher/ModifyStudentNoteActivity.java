/*
 * Sets a teacher's remark name for one student. onCreate takes the student id ("to_uid") and the
 * current name, shown as the hint, from the launching intent. Tapping ok runs modifyAction, which
 * checks connectivity and a non-empty trimmed entry, then POSTs tid, sid and name to the
 * student-name edit URL. On a success value of "1" it shows a toast and pushes the new text into
 * the open StudentActivity and StudentsListActivity screens, through their static instances,
 * before closing. errno "user_not_login" starts a re-login instead. The modifyStudentNoteActivity
 * field, set in onCreate and cleared in onDestroy, guards every callback.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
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

public class ModifyStudentNoteActivity extends BaseBackActivity {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Non-null only while the activity is alive; the callbacks check it before touching the dialog
	 * or other screens.
	 */
	private ModifyStudentNoteActivity modifyStudentNoteActivity = null;
	/**
	 * The student id from the "to_uid" extra, sent as the "sid" body parameter.
	 */
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.modify_student_note);
		modifyStudentNoteActivity = this;
		((TextView) findViewById(R.id.title)).setText(R.string.student_remark);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		Intent intent = getIntent();
		// Without an intent there is no student to edit, so the screen closes at once.
		if (intent == null) {

			finish();
		} else {

			((EditText) findViewById(R.id.modify_et))
					.setHint(intent.getStringExtra("name"));
			sid = intent.getStringExtra("to_uid");
		}
	}

	@Override
	protected void onDestroy() {
		modifyStudentNoteActivity = null;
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

		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {

			CustomToast.show(
					this,
					R.drawable.toast_worning,
					getResources().getString(R.string.please_check_network));
		} else {

			// Declared final so onSuccess can hand the same text to StudentActivity without
			// reading the field again.
			final String content = ((EditText) findViewById(R.id.modify_et)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			if (content != null && !"".equals(content)) {

				RequestParams params = new RequestParams();
				params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
				params.addBodyParameter("sid", sid);
				params.addBodyParameter("name", content);
				final Dialog dialog = Const.createAnimationDailog(this);
				XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_TEACHER_STUDENT_NAME_EDIT_URL, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						MyLog.v(TAG, responseInfo.result);
						if (modifyStudentNoteActivity != null) {

							dialog.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null) {

								String error = null;
								// The parsed "error" value may be a string or a Double. For
								// example, 1.0 becomes "1", which is the only value treated as
								// success.
								if (resultMap.get("error") instanceof String) {

									error = (String) resultMap.get("error");
								} else {

									error = String.valueOf((int) ((Double) resultMap.get("error")).doubleValue());
								}

								if (error.equals("1")) {

									CustomToast.show(ModifyStudentNoteActivity.this, R.drawable.toast_right, "修改备注名成功");
									
									// Each static screen reference is checked for null, so the
									// note is pushed only into screens that are open.
									if (StudentActivity.studentActivity != null) {
										
										StudentActivity.studentActivity.setStudentNote(content);
									}
									if (StudentsListActivity.studentsActivity != null) {
										
										StudentsListActivity.studentsActivity.refreshData();
									}
									
									finish();
								} else if ("user_not_login".equals(resultMap.get("errno"))) {

									/* 用户处于非登录状态 */
									MainActivity.reLoginAction(modifyStudentNoteActivity);
								}
							}
						}
					}

					public void onStart() {

						MyLog.v(TAG, "onStart()");
						if (modifyStudentNoteActivity != null) {

							dialog.show();
						}
					};

					@Override
					public void onFailure(HttpException error, String msg) {

						// On transport failure only the dialog is closed; the typed remark stays
						// in place.
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						if (modifyStudentNoteActivity != null) {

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
