/*
 * Confirmation dialog that posts a homework assignment to the server. OK runs sendWorkAction,
 * which needs a network connection and the data maps held statically by BookDetailsActivity and
 * CheckHomeworkDetailsActivity. It also uses the sid from setSid and MainActivity.uid, and sends
 * everything as a POST with a loading dialog shown while the request runs. A result whose error is
 * 1 closes this dialog and finishes the hosting activity. A user_not_login errno triggers re-login
 * instead.
 */
package com.zenreren.instrumentpracticeteacher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.BookDetailsActivity;
import com.zenreren.instrumentpracticeteacher.CheckHomeworkDetailsActivity;
import com.zenreren.instrumentpracticeteacher.MainActivity;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;

import java.util.Map;

public class SendWorkDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String TAG = ScannDialog.class.getSimpleName();
	private Context context;
	private String content;
	/**
	 * Sent as the sid body parameter; it stays null unless setSid is called before OK is pressed.
	 */
	private String sid;
	
	public SendWorkDialog(Context context) {
		super(context, R.style.FunctionDialog);  	
		MyLog.v(TAG, "ScannDialog()");
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_work_dialog);
		
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
	
	public void setSid(String sid) {
	    this.sid = sid;
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ok:
			sendWorkAction();
			break;
			
		case R.id.cancel:
			dismiss();
			break;
		}		
	}
	
	private void sendWorkAction() {
	    MyLog.v(TAG, "sendWorkAction()");
	    if (!XutilsHttpClient.isNetWorkAvaiable(context)) {
            CustomToast.show(context, R.drawable.toast_worning, context.getResources().getString(R.string.please_check_network));
        } else {
            // When either cached map is null, nothing is sent and no message is shown.
            if (BookDetailsActivity.resultMap != null && CheckHomeworkDetailsActivity.resultMap != null) {
                RequestParams params = new RequestParams();
                // book_id and type come from the book map's data entry and courses_id from the
                // homework map's; each data value is cast to a String map.
                params.addBodyParameter("book_id",((Map<String,String>)BookDetailsActivity.resultMap.get("data")).get("id"));
                params.addBodyParameter("courses_id",((Map<String,String>)CheckHomeworkDetailsActivity.resultMap.get("data")).get("id"));
                params.addBodyParameter("sid",sid);
                params.addBodyParameter("tid",String.valueOf(MainActivity.uid));
                params.addBodyParameter("type",((Map<String,String>)BookDetailsActivity.resultMap.get("data")).get("type"));
                MyLog.v(TAG, "book_id = " + ((Map<String,String>)BookDetailsActivity.resultMap.get("data")).get("id"));
                MyLog.v(TAG, "courses_id = " + ((Map<String,String>)CheckHomeworkDetailsActivity.resultMap.get("data")).get("id"));
                MyLog.v(TAG, "sid = " + sid);
                MyLog.v(TAG, "tid = " + String.valueOf(MainActivity.uid));
                MyLog.v(TAG, "type = " + ((Map<String,String>)BookDetailsActivity.resultMap.get("data")).get("type"));
                // Shown in onStart and dismissed in both onSuccess and onFailure.
                final Dialog dialog = Const.createAnimationDailog(context);
                XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.POST, TeacherConfig.TASK_SEND_TEACHER_TO_STUDENT_URL, params, 
                        new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        
                        MyLog.v(TAG, responseInfo.result);
                        // Each callback checks context before touching the loading dialog.
                        if (context != null) {
                            dialog.dismiss();
                            String error;
                            Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
                            if (resultMap != null) {
                                // The error field may arrive as text or as a JSON number parsed
                                // into a Double.
                                if (resultMap.get("error") instanceof String) {
                                    error = (String) resultMap.get("error");                                  
                                } else {
                                    // A Double is narrowed to int before formatting, so 1.0
                                    // becomes "1" rather than "1.0" and matches the check below.
                                    error = String.valueOf((int)((double)((Double)resultMap.get("error"))));
                                }
                                MyLog.v(TAG, "error = " + error);
                                // On success the context is cast to Activity and finished, so this
                                // dialog must be created from an Activity.
                                if (error.equals("1")) {
                                    dismiss();
                                    CustomToast.show(context, R.drawable.toast_right, "发送作业成功");
                                    ((Activity) context).finish();
                                } else if (((String)resultMap.get("errno")).equals("user_not_login")){
                                    // Any error value other than 1 with a different errno leaves
                                    // this dialog open with no message.
                                    MainActivity.reLoginAction((Activity) context);
                                }
                            }
                        }
                    }
                    
                    public void onStart() {
                        MyLog.v(TAG, "onStart()");
                        if (context != null)
                            dialog.show();
                    }
                    
                    // Only the loading dialog closes; this dialog stays open, so OK can be pressed
                    // again.
                    public void onFailure(HttpException error, String msg) {
                        MyLog.v(TAG, "onFailure() : msg = " + msg);
                        if (context != null)
                            dialog.dismiss();
                    }
                });
            }
        }
	}
}
