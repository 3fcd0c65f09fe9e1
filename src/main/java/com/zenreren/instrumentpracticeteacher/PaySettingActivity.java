/*
 * Form where a teacher enters a payment account name and account number, must accept an agreement,
 * and then submits them by POST. onCreate wires the back, ok and agreement-icon clicks, shows
 * MyAccountActivity's static name and account as hints, and builds the agreement text with a
 * tappable link that opens a web page. setAccountAction checks the inputs in a fixed order and
 * posts only when all of them pass. On success it passes the values to BindAccountActivity when
 * that screen exists and closes. The paySettingActivity field refers to this instance until
 * onDestroy, and the request callbacks test it before touching the UI.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class PaySettingActivity extends BaseBackActivity {
	
	private static final String TAG = MyAccountActivity.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; the request callbacks skip all UI work while it is
     * null.
     */
    private PaySettingActivity paySettingActivity;
    private TextView agreeTV;

    /**
     * Starts true in onCreate and flips with each tap on the agreement icon; submission is refused
     * while it is false.
     */
    private boolean agree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.pay_setting);

        paySettingActivity = this;

        agree = true;

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.agree_icon).setOnClickListener(this);

        ((EditText)findViewById(R.id.pay_accout_name)).setHint(MyAccountActivity.name);
        ((EditText)findViewById(R.id.pay_account)).setHint(MyAccountActivity.account);

        initAgreementText();
	}

    private void initAgreementText() {
        agreeTV=findViewById(R.id.agree_text);
        int index;
        String  linkText = getResources().getString(R.string.agree_peipei_protol);
        // The same resource is used both as the format pattern and as its argument, so the link
        // text is searched for inside the formatted result.
        String  text = String.format(getResources().getString(R.string.agree_peipei_protol), linkText);
        // The span covers the first place linkText occurs in the formatted string. If it is not
        // found, indexOf gives -1 and setSpan throws.
        index = text.indexOf(linkText);

        SpannableStringBuilder style  = new SpannableStringBuilder(text);
        ClickableSpan clickSpan = new NoLineClickSpan("dsaas");
        // SPAN_INCLUSIVE_EXCLUSIVE covers the characters from index up to, but not including,
        // index + linkText.length().
        style.setSpan(clickSpan,index,index+linkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        agreeTV.setText(style);
        // LinkMovementMethod is what passes taps to a ClickableSpan; without it the span is drawn
        // but never clicked.
        agreeTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws the linked text in the paint's link colour with no underline; a tap opens
     * WebPageActivity with a fixed title and url as extras. The stored text field is not read by
     * either method.
     */
    private class NoLineClickSpan extends ClickableSpan {
        String text;
        public NoLineClickSpan(String text) {
            super();
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PaySettingActivity.this, WebPageActivity.class);
            intent.putExtra("title", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a6\u042d\ufffd\ufffd");
            intent.putExtra("url", "http://203.0.113.10:8080/help/agreement.html");
            startActivity(intent);
        }

    }

	@Override
	protected void onDestroy() {
        paySettingActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
        case R.id.ok:
            setAccountAction();
            break;
        case R.id.agree_icon:
            // Each tap swaps the flag and the icon background together, so the icon always shows
            // the current state.
            if (agree) {
                agree = false;
                ((ImageView)findViewById(R.id.agree_icon)).setBackgroundResource(R.drawable.agree_no);
            } else {
                agree = true;
                ((ImageView)findViewById(R.id.agree_icon)).setBackgroundResource(R.drawable.agree_yes);
            }
            break;
		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * Checks run in this order: network, name, account, agreement. The first one that fails shows
	 * a toast or dialog and stops. Both fields are trimmed, so text made only of spaces counts as
	 * empty.
	 */
	private void setAccountAction() {
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			String name = ((EditText)(findViewById(R.id.pay_accout_name))).getText().toString().trim();
            MyLog.v(TAG, "name = "+name);
            if(name == null || name.equals("")) {
                Const.showDialog(this, null, getResources().getString(R.string.please_set_pay_name));
            } else {
                String account = ((EditText)(findViewById(R.id.pay_account))).getText().toString().trim();
                if(account == null || account.equals("")) {
                    Const.showDialog(this, null, getResources().getString(R.string.please_set_pay_account));
                } else {
                    if (!agree) {
                        Const.showDialog(this, null, getResources().getString(R.string.must_agree_pay_protol));
                    } else {
                        // Final copies, so the callback can hand the submitted values to
                        // BindAccountActivity.
                        final String finalName = name;
                        final String finalAccount = account;
                        RequestParams params = new RequestParams();
                        // tid is the logged-in MainActivity.uid; free is always sent as "0" and
                        // agreed as "1", and the account goes in the "alipay" field.
                        params.addBodyParameter("tid", String.valueOf(MainActivity.uid));
                        params.addBodyParameter("free", "0");
                        params.addBodyParameter("name", name);
                        params.addBodyParameter("alipay", account);
                        params.addBodyParameter("agreed", "1");
                        final Dialog dialog = Const.createAnimationDailog(this);
                        XutilsHttpClient.getInstance(this).send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_TEACHER_PAY_SETTING_URL, params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                MyLog.v(TAG, responseInfo.result);
                                if (paySettingActivity != null) {
                                    dialog.dismiss();
                                    Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                                    if (resultMap != null) {
                                        String error;
                                        if (resultMap.get("error") instanceof String) {
                                            error = (String) resultMap.get("error");
                                        } else {
                                            // A numeric "error" is taken as a Double and
                                            // truncated, so 1.0 becomes "1"; a text value is used
                                            // as it is.
                                            error = String.valueOf(((Double) resultMap.get("error")).intValue());
                                        }
                                        MyLog.v(TAG, "error = " + error);
                                        if (error.equals("1")) {
                                            CustomToast.show(PaySettingActivity.this, R.drawable.toast_right, "\ufffd\ufffd\ufffd\u00f3\u0279\ufffd\ufffd\ufffd");
                                            // The bind screen is updated only if its static
                                            // instance is set; this screen finishes in either
                                            // case.
                                            if (BindAccountActivity.bindAccountActivity != null) {
                                                BindAccountActivity.bindAccountActivity.setPayAccount(finalName, finalAccount);
                                            }
                                            finish();
                                        } else {
                                            // On any other error only a login error is handled,
                                            // and the screen stays open.
                                            if ("user_not_login".equals(resultMap.get("errno"))) {
                                                MainActivity.reLoginAction(paySettingActivity);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                                MyLog.v(TAG, "onStart()");
                                if (paySettingActivity != null)
                                    dialog.show();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                MyLog.v(TAG, "onFailure() : msg = " + msg);
                                if (paySettingActivity != null)
                                    dialog.dismiss();
                            }

                        });
                    }
                }
            }
		}
	}

}
