package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenreren.instrumentpracticeteacher.ForgetPsdActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the teacher's pay password (layout check_password) and checks it with the server
 * (POST USER_CHECK_PAY_PASS, field password). When the server accepts it ({"error":1}) the dialog
 * closes and CheckResult.onCheckOk gets the typed password; a wrong one shows "password error" and
 * keeps the dialog open; "forget" (forget_pass) opens ForgetPsdActivity with flag=true. Subclasses can show another layout by overriding inflatemView and
 * findView (view must be set by inflatemView).
 */
public class CheckPasswordDialog extends Dialog implements View.OnClickListener {

	public interface CheckResult {
		/** The password was accepted (or, in SendEmailDialog, the send was chosen; then null). */
		void onCheckOk(String password);

		/** SendEmailDialog only: the address dialog was confirmed. */
		void onCheckOkM(SendEmailDialog_modify alertDialog);
	}

	protected Context context;
	protected CheckResult checkResult;
	protected View view;
	private EditText passwordET;
	private View okButton;

	public CheckPasswordDialog(Context context, CheckResult checkResult) {
		super(context, R.style.FunctionDialog);
		this.context = context;
		this.checkResult = checkResult;
		// Runs from the constructor, so a subclass's overrides run before that subclass's own
		// fields are initialised.
		initmView(context);
	}

	protected void initmView(Context context) {
		inflatemView(context);
		findView();
		// findView runs before setContentView and needs view to have been set by inflatemView.
		setContentView(view);
		setCanceledOnTouchOutside(true);
	}

	protected void inflatemView(Context context) {
		view = View.inflate(context, R.layout.check_password, null);
	}

	protected void findView() {
		passwordET = view.findViewById(R.id.password);
		okButton = view.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.forget_pass).setOnClickListener(this);
	}

	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			checkPassword();
			break;
		case R.id.cancel:
			dismiss();
			break;
		case R.id.forget_pass:
			// the pay password is reset by SMS code (ForgetPsdActivity in its pay-password mode)
			dismiss();
			context.startActivity(new Intent(context, ForgetPsdActivity.class).putExtra("flag", true));
			break;
		}
	}

	private void checkPassword() {
		final String password = passwordET.getText().toString();
		// A blank password is refused locally. The typed text, spaces included, is what gets sent.
		if (TextUtils.isEmpty(password.trim())) {
			CustomToast.show(context, R.drawable.toast_worning, context.getString(R.string.please_input_psd));
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("password", password);
		// Disabled during the request so a second tap cannot send it again. Both callbacks
		// re-enable it.
		okButton.setEnabled(false);
		DataRetrieve.post(context, TeacherConfig.USER_CHECK_PAY_PASS, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				okButton.setEnabled(true);
				JSONObject result;
				try {
					result = new JSONObject(responseInfo.result);
				} catch (JSONException e) {
					// A body that is not JSON is reported like a network failure.
					CustomToast.show(context, R.drawable.toast_worning, context.getString(R.string.please_check_network));
					return;
				}
				if (result.optInt("error") == 1) {
					dismiss();
					checkResult.onCheckOk(password);
				} else if ("user_not_login".equals(result.optString("errno")) && context instanceof Activity) {
					dismiss();
					MainActivity.reLoginAction((Activity) context);
				} else {
					// Any other answer clears the field for another try.
					passwordET.setText("");
					CustomToast.show(context, R.drawable.toast_worning, context.getString(R.string.password_error));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				okButton.setEnabled(true);
				CustomToast.show(context, R.drawable.toast_worning, context.getString(R.string.please_check_network));
			}
		});
	}
}
