/*
 * Adds a student in two requests: findStudent GETs the student's record and, if registered, opens
 * ScannDialog, whose confirmation calls bindStudent to POST the binding. Both requests treat
 * "error" equal to 1 as success and an errno of "user_not_login" as a lost session handled by
 * MainActivity.reLoginAction. A successful binding refreshes the student list through a static
 * reference and closes the add screens.
 */
package com.zenreren.instrumentpracticeteacher.fragment.addstudent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.AddStudentsActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.StudentsListActivity;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.entity.AddStudentInfo;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.utils.RegUtil;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;
import com.zenreren.instrumentpracticeteacher.widget.ScannDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Adds a student by the mobile number they registered with: the student is looked up, shown in
 * ScannDialog, and bound when the teacher confirms. ScannFragment adds a scanned code the same way.
 */
public class NameFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static so that the static request callbacks can log under it.
	 */
	private static final String TAG = NameFragment.class.getSimpleName();
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_student_by_name, container, false);
		view.findViewById(R.id.add).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The number is trimmed first, so input of only spaces counts as empty.
		String mobile = ((EditText) view.findViewById(R.id.phone)).getText().toString().trim();
		// The empty check runs before the format check so an empty field gets its own message; a
		// number rejected by RegUtil.isMobileNO gets the format message and sends no request.
		if ("".equals(mobile)) {
			Const.showDialog(getActivity(), null, getString(R.string.mobile_not_null));
		} else if (!RegUtil.isMobileNO(mobile)) {
			Const.showDialog(getActivity(), null, "手机号格式不正确");
		} else {
			findStudent(getActivity(), mobile, null);
		}
	}

	/**
	 * Looks the student up by mobile number or scanned code and asks to bind them.
	 * @param onCancel run when the student is not found or the teacher says no; may be null
	 */
	public static void findStudent(final Activity activity, final String code, final Runnable onCancel) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value goes under the key "mobile" whether it is a typed number or scanned text.
		params.put("mobile", code);
		DataRetrieve.get(activity, TeacherConfig.USER_GET_BINDING_STUDENTNT_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// Any "error" other than 1, a missing key included since optInt then gives 0,
					// ends the lookup; only "user_not_login" is acted on, and onCancel is not run
					// on this path.
					if (json.optInt("error") != 1) {
						if ("user_not_login".equals(json.optString("errno"))) {
							MainActivity.reLoginAction(activity);
						}
						return;
					}
					AddStudentInfo info = JSON.parseObject(json.getString("data"), AddStudentInfo.class);
					// Only isreg equal to "1" counts as registered; null or any other value shows
					// the toast and runs onCancel so the caller can carry on.
					if (!"1".equals(info.isreg)) {
						CustomToast.show(activity, R.drawable.toast_worning, "该学生尚未注册");
						if (onCancel != null) {
							onCancel.run();
						}
						return;
					}
					new ScannDialog(activity, code, info, new ScannDialog.OnClickOk() {
						@Override
						public void onClickOk() {
							bindStudent(activity, code);
						}
					}).show();
				} catch (Exception e) {
					// A parse failure is only logged: no dialog, no toast and no onCancel.
					MyLog.e(TAG, "findStudent: " + e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows a toast and, as on every failure path except the
				// unregistered one, does not run onCancel.
				CustomToast.show(activity, R.drawable.toast_worning, activity.getString(R.string.please_check_network));
			}
		});
	}

	private static void bindStudent(final Activity activity, String code) {
		RequestParams params = new RequestParams();
		// tid is MainActivity.uid as text, and mobile is the same code that was looked up.
		params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
		params.addBodyParameter("mobile", code);
		DataRetrieve.post(activity, TeacherConfig.BINDING_STUDENT_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyLog.v(TAG, responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json.optInt("error") == 1) {
						CustomToast.show(activity, R.drawable.toast_right, "添加成功");
						// The list screen is reached through a static field and refreshed only if
						// it exists, before this activity finishes.
						if (StudentsListActivity.studentsActivity != null) {
							StudentsListActivity.studentsActivity.refreshData();
						}
						activity.finish();
						// after a scan (ScanActivity) the add-student screen under it closes too
						if (AddStudentsActivity.addStudentsActivity != null) {
							AddStudentsActivity.addStudentsActivity.finish();
						}
					} else if ("already_binding".equals(json.optString("errno"))) {
						CustomToast.show(activity, R.drawable.toast_worning, "该学生已经是您的学生");
					} else if ("user_not_login".equals(json.optString("errno"))) {
						MainActivity.reLoginAction(activity);
					} else {
						CustomToast.show(activity, R.drawable.toast_worning, "添加失败");
					}
				} catch (Exception e) {
					MyLog.e(TAG, "bindStudent: " + e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomToast.show(activity, R.drawable.toast_worning, activity.getString(R.string.please_check_network));
			}
		});
	}
}
