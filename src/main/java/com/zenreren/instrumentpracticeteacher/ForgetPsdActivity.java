/*
 * Lets a user reset a password by requesting a verification code for a mobile number and then
 * submitting the number, the code and a new password. When the boolean intent extra "flag" is
 * true, the screen instead resets the pay password: it uses a different URL, different parameter
 * names and a different "usage" value. checkMobileCode asks the server to send a code and, on
 * success, starts a countdown. The countdown is a Runnable posted on the shared static mHandler,
 * and the verify button stays disabled until it ends. forgetPsdAction checks that all three fields
 * are non-empty before posting. The static forgetPsdActivity reference is set in onCreate and
 * cleared in onDestroy, and forgetPsdAction's callbacks test it to skip UI work after the screen
 * is gone.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenreren.instrumentpracticeteacher.utils.RegUtil;
import com.zenreren.instrumentpracticeteacher.web.DataRetrieve;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdActivity extends BaseBackActivity {

    private final static String TAG = ForgetPsdActivity.class.getSimpleName();

    /**
     * Message code matched in mHandler's switch, where it takes no action; the countdown runs
     * through postDelayed with the runnable field instead of messages.
     */
    private static final int VERIFY_TIMER = 0;
    /**
     * Set in onCreate and nulled in onDestroy; the request callbacks in forgetPsdAction return
     * early when it is null so they don't touch the dialog of a destroyed screen.
     */
    private static ForgetPsdActivity forgetPsdActivity = null;


    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText newPassEdit;
    /**
     * Seconds left in the code countdown; reset to 60 after a successful send and decremented once
     * per tick by runnable.
     */
    public int time = 60;

    /**
     * The verify view. It is disabled while a code request or countdown is in progress so the user
     * can't send duplicate requests, and re-enabled on every failure path and when the countdown
     * ends.
     */
    private LinearLayout mGetIdentifyinCode = null;
    /**
     * Countdown label such as "42s"; hidden until a code is sent and hidden again when the
     * countdown finishes.
     */
    private TextView second = null;

    /**
     * True selects the pay-password flow: the USER_RESET_PAY_PASSWORD URL, the
     * mobile/verify_code/password field names and the usage value "reset_pay_password".
     */
    private boolean flag = false;


    /**
     * Only used for postDelayed scheduling of runnable; handleMessage does nothing for any message
     * code.
     */
    public static final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case VERIFY_TIMER:
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.v(TAG, "onCreate()");
        setContentView(R.layout.forget_password);

        // A missing extra yields false, so the default flow is the ordinary password reset.
        flag = getIntent().getBooleanExtra("flag", false);

        second = findViewById(R.id.second);
        second.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.title)).setText(R.string.forget_psd_1);


        forgetPsdActivity = this;

        mobileEdit = findViewById(R.id.phone);
        codeEdit = findViewById(R.id.verify_code);
        newPassEdit = findViewById(R.id.set_new_psd);

        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.verify).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

        // Same view that was registered for clicks above; kept in a field so its enabled state can
        // be toggled.
        mGetIdentifyinCode = findViewById(R.id.verify);

        // Prefills the mobile number for a logged-in user; the cast assumes userMap stores
        // "mobile" as a String.
        if(MainActivity.isLogin && MainActivity.userMap != null) {
            mobileEdit.setText((String)MainActivity.userMap.get("mobile"));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that late network callbacks see null and skip
        // dismissing the dialog.
        forgetPsdActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                forgetPsdAction();
                break;
            case R.id.verify:
                checkMobileCode();
                break;
        }
        // Runs for every click after the switch, including the back case after finish() has been
        // called.
        super.onClick(v);
    }

    private void forgetPsdAction() {
        // Checks the network first; when offline only a toast is shown and no request is made.
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
        } else {
            // Values are trimmed, so a field holding only spaces counts as empty and stops the
            // submit with a dialog.
            String mobile = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
            if (mobile == null || "".equals(mobile)) {
                Const.showDialog(this, null, getResources().getString(R.string.mobile_not_null));
                return;
            }

            String code = ((EditText) findViewById(R.id.verify_code)).getText().toString().trim();
            if (code == null || "".equals(code)) {
                Const.showDialog(this, null, getResources().getString(R.string.code_not_null));
                return;
            }

            String password = ((EditText) findViewById(R.id.set_new_psd)).getText().toString().trim();
            if (password == null || "".equals(password)) {
                Const.showDialog(this, null, getResources().getString(R.string.password_not_null));
                return;
            }

            // The server expects different field names per flow: mobile/verify_code/password when
            // flag is true, mobile/code/pwd otherwise.
            RequestParams params = new RequestParams();
            if (flag) {
                params.addBodyParameter("mobile", mobile);
                params.addBodyParameter("verify_code", code);
                params.addBodyParameter("password", password);
            } else {
                params.addBodyParameter("mobile", mobile);
                params.addBodyParameter("code", code);
                params.addBodyParameter("pwd", password);
            }

            // Loading dialog is shown in onStart and dismissed in onSuccess or onFailure.
            final Dialog dialog = Const.createAnimationDailog(this);
            XutilsHttpClient.getInstance(this)
                    .send(HttpRequest.HttpMethod.POST, (flag ? TeacherConfig.USER_RESET_PAY_PASSWORD : TeacherConfig.FORGET_PSD_URL), params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println(responseInfo.result);
                            if (forgetPsdActivity == null) {
                                return;
                            }

                            dialog.dismiss();
                            String error;
                            Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                            if (resultMap != null) {
                                // "error" may arrive as a String or as a JSON number parsed to
                                // Double; a number such as 1.0 is cast to int 1 and becomes "1",
                                // so both forms compare the same way below.
                                if (resultMap.get("error") instanceof String) {
                                    error = (String) resultMap.get("error");
                                } else {//json里的数字会被解析成double类型
                                    error = String.valueOf((int) ((double) (Double) resultMap.get("error")));//double转int会有精度损失
                                }
                                MyLog.v(TAG, "error = " + error);
                                // "1" means success: confirm with a toast and close the screen.
                                // Any other value only produces feedback for errno "same_pwd".
                                if (error.equals("1")) {
                                    CustomToast.show(ForgetPsdActivity.this, R.drawable.toast_right, getString(R.string.modify_success));
                                    finish();
                                } else {
                                    String errorInfo = (String) resultMap.get("errno");
                                     if ("same_pwd".equals(errorInfo)) {
                                        CustomToast.show(ForgetPsdActivity.this, R.drawable.toast_right, getString(R.string.pass_same));
                                    }
                                }
                            }

                        }

                        @Override
                        public void onStart() {
                            if (forgetPsdActivity == null) {
                                return;
                            }
                            dialog.show();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println(msg);
                            if (forgetPsdActivity == null) {
                                return;
                            }
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * One countdown tick per second. After a successful send, time is 60 and the label shows
     * "60s"; each run decrements time and reposts itself, so the 60th run shows "0s" and the 61st
     * run, with time at 0, re-enables the verify view and hides the label, about 61 seconds in
     * all.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(time > 0) {
                time -- ;
                second.setText(new StringBuilder(time + "").append("s").toString());
                mHandler.postDelayed(runnable,1000);
            }
            else {
                mGetIdentifyinCode.setEnabled(true) ;
                second.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Validates the number with RegUtil.isMobileNO and shows a toast without sending if it fails.
     * Otherwise it posts the mobile, role "t" and a usage value chosen by flag to USER_SEND_CODE.
     */
    private void checkMobileCode() {
        String mobile = mobileEdit.getText().toString().trim();
        if(!RegUtil.isMobileNO(mobile))
        {
            Toast.makeText(this ,"手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Disabled before the request starts; each path below that does not start the countdown
        // re-enables it.
        mGetIdentifyinCode.setEnabled(false);
        if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
            CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
            mGetIdentifyinCode.setEnabled(true);
        } else {

            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("mobile", mobile);
            requestParams.addBodyParameter("role", "t");
            requestParams.addBodyParameter("usage", flag ? "reset_pay_password" : "pass");

            final Dialog dialog = Const.createAnimationDailog(this);
            DataRetrieve.post(ForgetPsdActivity.this, TeacherConfig.USER_SEND_CODE, requestParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.dismiss();
                    mGetIdentifyinCode.setEnabled(true);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    // An empty response body is treated as a failure and simply re-enables the
                    // verify view.
                    if (!TextUtils.isEmpty(responseInfo.result)) {
                        String json = responseInfo.result;

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getInt throws JSONException when "error" is missing or not numeric;
                            // the outer catch then re-enables the view.
                            int error = jsonObject.getInt("error");

                            // Only error 1 starts the countdown; the verify view stays disabled
                            // until runnable reaches zero.
                            if (error == 1) {
                                time = 60 ;
                                second.setText(new StringBuilder(time + "").append("s").toString());
                                second.setVisibility(View.VISIBLE);
                                mHandler.postDelayed(runnable,1000);
                            } else {
                                // Starts as "" so the user_not_login check below still works if
                                // reading "errno" throws.
                                String errorInfo = "";
                                try {
                                    errorInfo = jsonObject.getString("errno");
                                    // Four known errno codes each map to a fixed toast; any other
                                    // code shows nothing.
                                    if (errorInfo != null && errorInfo.equals("not_reg")) {
                                        CustomToast.show((Activity) context, "该账号尚未注册");
                                    } else if (errorInfo != null && errorInfo.equals("already_reg")) {
                                        CustomToast.show((Activity) context, "该账号已经注册");
                                    } else if (errorInfo != null && errorInfo.equals("bad_role")) {
                                        CustomToast.show((Activity) context, "该账号角色不对");
                                    } else if (errorInfo != null && errorInfo.equals("code_send_failed")) {
                                        CustomToast.show((Activity) context, "发送验证码错误");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Checked outside the inner try, so a session expiry still
                                // triggers re-login even though it has no toast above.
                                if (errorInfo.equals("user_not_login")) {
                                    MainActivity.reLoginAction(ForgetPsdActivity.this);
                                }

                                // Every non-success error code ends with the verify view usable
                                // again.
                                mGetIdentifyinCode.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mGetIdentifyinCode.setEnabled(true);
                        }

                    } else {
                        mGetIdentifyinCode.setEnabled(true);
                    }
                }
            });
        }
    }
}
