/*
 * Logs a teacher in. It checks that the mobile and password fields are not empty after trimming,
 * then posts them with role "t", device "android" and the push installation id through a separate
 * HttpUtils client. On success it copies that client's cookies into the shared persistent cookie
 * store and saves the uid and password in the "user" preferences. It then sets MainActivity's
 * login flag, opens MainActivity and fetches the user profile. The static loginActivity reference,
 * set in onCreate and cleared in onDestroy, lets the async callbacks skip dialog and UI work after
 * the screen is gone. The screen also links to registration and password recovery.
 */
package com.zenreren.instrumentpracticeteacher;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVInstallation;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.config.TeacherConfig;
import com.zenreren.instrumentpracticeteacher.network.PersistentCookieStore;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;
import com.zenreren.instrumentpracticeteacher.utils.Const;
import com.zenreren.instrumentpracticeteacher.utils.JsonUtil;
import com.zenreren.instrumentpracticeteacher.utils.MyLog;
import com.zenreren.instrumentpracticeteacher.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseBackActivity implements View.OnClickListener {
	
	private static final String TAG = "LoginActivity";
	
	/**
	 * Non-null only between onCreate and onDestroy. The HTTP callbacks check it before touching
	 * the dialog or the screen.
	 */
	private static LoginActivity loginActivity=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyLog.v(TAG, "onCreate()");
		
		setContentView(R.layout.login);
		
		loginActivity=this;
		
		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.register).setOnClickListener(this);
		this.findViewById(R.id.login).setOnClickListener(this);
		this.findViewById(R.id.forget_psd).setOnClickListener(this);
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}	
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		// Cleared before super so that callbacks still running see the activity as gone.
		loginActivity=null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.register:
			Intent intent=new Intent();
			intent.setClass(this,RegisterActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login:
			loginAction();
	

			break;
		case R.id.forget_psd:
			Intent intent2=new Intent();
			intent2.setClass(this,ForgetPsdActivity.class);
			startActivity(intent2);
			break;
		}
	}

	
	private void loginAction() {
		MyLog.v(TAG, "loginAction()");
		
		// With no network, only a toast is shown and no request is sent.
		if (!XutilsHttpClient.isNetWorkAvaiable(this)) {
			CustomToast.show(this, R.drawable.toast_worning, getResources().getString(R.string.please_check_network));
		} else {
			// Both fields are trimmed, so input made only of spaces counts as empty.
			String mobile=((EditText)findViewById(R.id.login_name)).getText().toString().trim();
			String password=((EditText)findViewById(R.id.login_password)).getText().toString().trim();
			
			MyLog.v(TAG, "mobile = "+mobile);
			
			// trim() never returns null, so only the empty test decides. Either empty field shows
			// the same message.
			if(mobile != null && !"".equals(mobile)){
				
				if(password != null	&& !"".equals(password)){
					
					
					RequestParams params = new RequestParams();
					params.addBodyParameter("mobile",mobile);
					params.addBodyParameter("pwd",password);
					params.addBodyParameter("role","t");
					params.addBodyParameter("device","android");
					
					// push installation id
					params.addBodyParameter("token", AVInstallation.getCurrentInstallation().getInstallationId());
					
					MyLog.v(TAG, "role = "+"t");
					MyLog.v(TAG, "device = "+"android");
					MyLog.v(TAG, "device_sn = "+MainActivity.DEVICEID);
					
					final Dialog dialog = Const.createAnimationDailog(this);
					
					// A fresh client per attempt, with a 10-second timeout and no HTTP cache. Its
					// cookie store is read after a successful login.
					final HttpUtils http = new HttpUtils();
					http.configTimeout(10 * 1000);
					http.configResponseTextCharset("UTF-8");
					http.configHttpCacheSize(0);
					http.configUserAgent(getString(R.string.user_agent));
					
					http.send(HttpRequest.HttpMethod.POST, TeacherConfig.LOGIN_URL,params, new RequestCallBack<String>() {		
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							
							MyLog.v(TAG, "responseInfo.result = "+responseInfo.result);
							
							MyLog.v(TAG, responseInfo.result);
							
							// Skips all handling if the activity was destroyed while the request
							// was running.
							if(loginActivity!=null){
								dialog.dismiss();
								
								Map<String, Object> resultMap = JsonUtil.jsonToMap(responseInfo.result);
								
								if(resultMap != null){
									
									String error;
									// "error" may arrive as a string or as a number. A number is
									// cast to Double and truncated, so 1.0 becomes "1".
									if(resultMap.get("error") instanceof String){
										error=(String)resultMap.get("error");
									}else{
										error=String.valueOf(((Double) resultMap.get("error")).intValue());
									}
									
									MyLog.v(TAG, "error = "+error);
									
									if(error.equals("1")){
										
										SharedPreferences userSP=getSharedPreferences("user",MODE_PRIVATE);
										
										CustomToast.show(LoginActivity.this, R.drawable.toast_right, context.getString(R.string.login_success));
										
										// The new session cookies live only in this client. They
										// are copied into the persistent store after clearing it,
										// so requests made through XutilsHttpClient use the new
										// session.
										DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
										MainActivity.cookieStore = null;

										List<Cookie> cookies = dh.getCookieStore().getCookies();
										String sessionid = null;

										PersistentCookieStore myCookieStore = XutilsHttpClient.getCookieStore();
										myCookieStore.clear();
										for (int i = 0; i < cookies.size(); i++) {
											myCookieStore.addCookie(cookies.get(i));
										}
										/*PHPSESSSID String*/
										userSP.edit().putString("PHPSESSID", sessionid).commit();
										MyLog.d("PHPSESSID", "\ufffd\u023d\ufffdsessionid" + sessionid);
										
										MainActivity.isLogin=true;
										
										LoginActivity.this.finish();
										Intent intent=new Intent();
										intent.setClass(LoginActivity.this,MainActivity.class);
										startActivity(intent);
										
										// The uid is parsed through String and Double, so both
										// 12.0 and "12" give 12. It is then saved to preferences
										// along with the password.
										MainActivity.uid=(int)Double.parseDouble(String.valueOf(((Map<String, Object>)resultMap.get("data")).get("uid")));
										userSP.edit().putInt("uid", MainActivity.uid).commit();
										userSP.edit().putString("password", password).commit();
										
										// The profile is requested through the static
										// MainActivity.mainActivity instance.
										MainActivity.getUserProfile(MainActivity.mainActivity);
										
									}else{
										
										// Only wrong_pass, wrong_role and ver_too_low show a
										// dialog. Any other errno value gives no feedback.
										String errorInfo=(String) resultMap.get("errno");
										
										if(errorInfo.equals("wrong_pass")){
											Const.showDialog(LoginActivity.this, null, context.getString(R.string.wrong_pass));
										}else if(errorInfo.equals("wrong_role")){
											Const.showDialog(LoginActivity.this, null, context.getString(R.string.wrong_role));
										}else if(errorInfo.equals("ver_too_low")){
											Const.showDialog(LoginActivity.this, null, context.getString(R.string.ver_too_low));
										}
										
									}
							
								}
							}
						}
						
						@Override
						public void onStart() {
							MyLog.v(TAG, "onStart()");
							
							// The progress dialog is shown only while the login screen still
							// exists.
							if(loginActivity!=null){
								dialog.show();
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MyLog.v(TAG, "onFailure() : msg = "+msg);
							if(loginActivity!=null){
								dialog.dismiss();
							}
						}
						  	
					});
					
				
				}else{
					Const.showDialog(this, null, getResources().getString(R.string.mobile_or_psd_not_null));
				}
				
			}else{
				Const.showDialog(this, null, getResources().getString(R.string.mobile_or_psd_not_null));
			}
			
		}
	}

}
