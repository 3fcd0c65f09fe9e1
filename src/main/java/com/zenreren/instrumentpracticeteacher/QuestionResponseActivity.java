/*
 * Lets the user type feedback and post it with their uid to the feedback endpoint, and opens the
 * common-questions page in WebPageActivity. onCreate wires the back, help and ok buttons to
 * onClick, and ok calls feedbackAction. That method checks the network, rejects blank text and
 * sends a POST whose callbacks show and dismiss a loading dialog. The questionResponseActivity
 * field is set in onCreate and cleared in onDestroy, so callbacks arriving later skip all UI work.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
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

public class QuestionResponseActivity extends BaseBackActivity
{
	/**
	 * Non-null only between onCreate and onDestroy; the request callbacks test it before touching
	 * the dialog or views.
	 */
	private QuestionResponseActivity questionResponseActivity;
	private static final String TAG = QuestionResponseActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLog.v(TAG, "onCreate()");
		setContentView(R.layout.question_response);
		questionResponseActivity = this;
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.common_problems).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		/*设置标题*/
		((TextView)findViewById(R.id.title)).setText(R.string.question_response);
	}

	@Override
	protected void onDestroy()
	{
		questionResponseActivity = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		/*返回*/
		case R.id.back:
		finish();
		break;
		
		/*确定发送*/
		case R.id.ok:
		feedbackAction();
		break;
		
		/*常见问题*/
		case R.id.common_problems:
		Intent intent = new Intent();
		intent.setClass(this, WebPageActivity.class);
		intent.putExtra("title", getString(R.string.common_question));
		intent.putExtra("url", "http://203.0.113.10:8080/help/help_t.html");
		startActivity(intent);
		break;
		}
		// Every click, including back after finish(), is still passed on to the base class
		// handler.
		super.onClick(v);
	}
	
	private void feedbackAction()
	{
		MyLog.v(TAG, "feedbackAction()");
		if (!XutilsHttpClient.isNetWorkAvaiable(QuestionResponseActivity.this))
		{
			CustomToast.show(QuestionResponseActivity.this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		}
		else
		{
			// The text is trimmed, so input made only of spaces counts as empty and shows the
			// dialog instead of sending.
			final String content = ((EditText)findViewById(R.id.content)).getText().toString().trim();
			MyLog.v(TAG, "content = " + content);
			if (content == null || "".equals(content))
			{
				Const.showDialog(QuestionResponseActivity.this, null, getResources().getString(R.string.content_cannot_null));
			}
			else
			{
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(MainActivity.uid));
				params.addBodyParameter("content", content);
				
				// Created before sending so the anonymous callback can capture it; it is shown in
				// onStart and dismissed on success or failure.
				final Dialog dialog = Const.createAnimationDailog(QuestionResponseActivity.this);
				final HttpUtils httpUtils = XutilsHttpClient.getInstance(QuestionResponseActivity.this);
				
				httpUtils.send(HttpRequest.HttpMethod.POST, TeacherConfig.USER_FEEDBACK_URL, params, new RequestCallBack<String>()
				{

					@Override
					public void onStart()
					{
						MyLog.v(TAG, "onStart()");
						if (questionResponseActivity != null)
						{
							dialog.show();
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						MyLog.v(TAG, responseInfo.result);
						if (questionResponseActivity != null)
						{
							dialog.dismiss();
							Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
							if (resultMap != null)
							{
								String error;
								
								// "error" may arrive as text or as a number; a non-string value is
								// cast to Double and truncated, so 1.0 becomes "1", while any
								// other type would throw ClassCastException.
								if (resultMap.get("error") instanceof String)
								{
									error = (String)resultMap.get("error");
								}
								else
								{
									error = String.valueOf((int)(double)(Double)resultMap.get("error"));
								}
								
								MyLog.v(TAG, "error = " + error);
								if (error.equals("1"))
								{
									CustomToast.show(QuestionResponseActivity.this, R.drawable.toast_right, getString(R.string.send_success));
									((EditText)findViewById(R.id.content)).setText("");
									finish();
								}
								else
								{
									// Any code other than "1" gives no message; only errno
									// "user_not_login" triggers the re-login flow.
									if ("user_not_login".equals(resultMap.get("errno")))
									{
										MainActivity.reLoginAction(questionResponseActivity);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						MyLog.v(TAG, "onFailure() : msg = " + msg);
						// A transport failure only hides the dialog, and the typed text stays in
						// place for another try.
						if (questionResponseActivity != null)
						{
							dialog.dismiss();
						}
					}
					
				});
			}
		}
	}
	
}
