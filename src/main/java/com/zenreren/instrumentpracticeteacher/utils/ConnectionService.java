/*
 * Runs HTTP POST requests on a background thread pool and hands each result back to an Android
 * Handler as a Message whose what field is the caller's type code. Every request goes through one
 * static Apache HttpClient that getInstance builds, so getInstance must run before any request
 * method. serviceConn and serviceConnWithFileArray send the stored cookie values and the user
 * agent, parse the reply as JSON and substitute a small error object on any failure.
 * serviceConnForCheck sends neither header and delivers the raw body text. getPramsFromMap turns
 * the parameter map into form fields for the two form-encoded requests.
 */
package com.zenreren.instrumentpracticeteacher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.network.PersistentCookieStore;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ConnectionService {

	/**
	 * Process-wide instance: it is created on the first getInstance call and never replaced
	 * afterwards.
	 */
	public static ConnectionService connectionService = null;
	
	/**
	 * Static, so every request reuses the same pooled connections. It stays null until getInstance
	 * runs, and the request methods dereference it without a check.
	 */
	private static HttpClient httpClient = null;  //用于统一的HTTP链接
	
	private ExecutorService executorService = null;
	
	private  ConnectionService(){
	}
	
	/**
	 * Synchronized so that two threads calling at once cannot each build an instance or a client.
	 * The client check is separate from the instance check, so a null client is rebuilt even when
	 * the instance already exists.
	 */
	public static synchronized ConnectionService getInstance(){
		if(connectionService == null){
			connectionService = new ConnectionService();
		}
		if(httpClient == null){
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return connectionService;
	}
	
	/**
	 * Form-encodes params as UTF-8, posts them with 25-second connect and read timeouts, and
	 * delivers a JSONObject in msg.obj. The method returns at once because the work runs on the
	 * pool; synchronized only guards the submission.
	 */
	public synchronized void serviceConn(final Context context,final String processURL,
			final HashMap<String,String> params,final Handler myHandler,final int type){
		
		getExecutorService().execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				JSONObject jsonObject = null;
				// The message is obtained before the try, so myHandler must be non-null when the
				// task runs.
				Message msg = myHandler.obtainMessage();
				msg.what = type;
				try {
					HttpPost request = new HttpPost(processURL);
					HttpParams hparams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(hparams, 25000);
					HttpConnectionParams.setSoTimeout(hparams, 25000);
					List<NameValuePair> nameValuePair = getPramsFromMap(params);
					request.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
					request.setParams(hparams);
					// The Cookie header is rebuilt from the shared cookie store on every request,
					// so cookies saved by other requests are picked up.
					request.addHeader(new BasicHeader("Cookie",getCookies(context))); 
					request.addHeader(new BasicHeader("User-Agent",getUserAgent(context)));
					HttpResponse response = httpClient.execute(request);
					org.apache.http.HttpEntity entity = response.getEntity();
					StringBuilder builder = new StringBuilder();
					// Lines are joined without separators, and the joined text must parse as one
					// JSON object; a parse error falls into the catch below like any network
					// error.
					BufferedReader reader = new BufferedReader(
					                        new InputStreamReader(entity.getContent()));
					String s = reader.readLine();
					while(s != null ){
						builder.append(s);
						s = reader.readLine();
					}
					jsonObject =  new JSONObject(builder.toString());
				}catch (Exception e) {
					// Any failure, including a timeout, a non-JSON body or an error before
					// sending, yields this fallback object with result and Message keys, so the
					// receiver gets a JSONObject rather than null.
					try {
						jsonObject =  new JSONObject();
						jsonObject.put("result", "flase");
						jsonObject.put("Message", "访问发生异常，可能是网络连接不通畅");
					} catch (Exception e1) {
						// the error object is sent as far as it was filled
					}
				}finally{
					// Runs on success and failure alike, so one message is sent per call whenever
					// the handler is non-null.
					msg.obj = jsonObject;
					if (myHandler != null) {
						myHandler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	public String getUserAgent(Context context){
		return context.getResources().getString(R.string.user_agent);
	}
	
	/**
	 * Joins the values of all stored cookies with no separator and prefixes a fixed session cookie
	 * name. For example, two cookies with values "a" and "b" give "PHPSESSID=ab", and an empty
	 * store gives "PHPSESSID=".
	 */
	public String getCookies(Context context){
		
		StringBuffer sbuf=new StringBuffer();
		PersistentCookieStore myCookieStore = XutilsHttpClient.getCookieStore();
		List<Cookie> cookies=myCookieStore.getCookies();  
		if(cookies !=null && cookies.size()>0)
		{  

			int length=cookies.size();
			for(int i=0;i<length;i++)
			{  

			    sbuf.append(cookies.get(i).getValue());
	     	}  
			 
		}  
		return "PHPSESSID="+sbuf.toString();
	}
	/**
	 * Same flow as serviceConn, but with 15-second timeouts and no Cookie or User-Agent header,
	 * and msg.obj carries the raw body as a String. On any exception the error is printed and the
	 * string keeps its initial value, so the receiver gets an empty string rather than null.
	 */
	public synchronized void serviceConnForCheck(final Context context,
			final String processURL,final HashMap<String,String> params,
			final Handler myHandler,final int type){
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				String result = "";
				Message msg = myHandler.obtainMessage();
				msg.what = type;
				try {
					HttpPost request = new HttpPost(processURL);
					HttpParams hParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(hParams, 15000);
					HttpConnectionParams.setSoTimeout(hParams, 15000);
					 
					List<NameValuePair> nameValuePair = getPramsFromMap(params);
					request.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
					request.setParams(hParams);
					HttpResponse response = httpClient.execute(request);
					org.apache.http.HttpEntity entity = response.getEntity();
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
					                        new InputStreamReader(entity.getContent()));
					String s = reader.readLine();
					while(s != null ){
						builder.append(s);
						s = reader.readLine();
					}
					result = builder.toString();
				}catch (Exception e) {
					System.out.println(e.toString());
				}finally{
					msg.obj = result;
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Copies each entry with a non-null value into a name-value pair and drops null values; a null
	 * or empty map gives an empty list. Order follows HashMap iteration, not insertion. For
	 * example, {a=1, b=null} yields only a=1.
	 */
	public List<NameValuePair> getPramsFromMap(final HashMap<String,String> params){
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		if(params != null && params.size() > 0){
			for( String key : params.keySet()){
				if(params.get(key) != null){
					result.add(new BasicNameValuePair(key, params.get(key)));
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 向服务器提交多图
	 * 
	 * @param processURL
	 * @param params
	 * @param myHandler
	 * @param imgLabel   多图标识， 如fspath
	 * @param filePathLists
	 */
	@SuppressWarnings("deprecation")
	public void serviceConnWithFileArray(final Context context,final String processURL, final HashMap<String, String> params,
			final Handler myHandler,final String imgLabel, final List<File> filePathLists,final int type) {

		// Builds a multipart request with 60-second timeouts. Each file becomes a part named
		// imgLabel plus "[]", so two files under the label "img" are both sent as "img[]". One
		// UTF-8 text part follows for each non-null parameter.
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				Message msg = myHandler.obtainMessage();
				msg.what = type;
				try {
					HttpPost request = new HttpPost(processURL);
					HttpParams hParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(hParams, 60000);
					HttpConnectionParams.setSoTimeout(hParams, 60000);
					request.addHeader(new BasicHeader("Cookie",getCookies(context))); 
					request.addHeader(new BasicHeader("User-Agent",getUserAgent(context)));
					MultipartEntity reqEntity = new MultipartEntity();
					
					if(filePathLists != null && filePathLists.size() > 0){
						int length = filePathLists.size();
						for(int i = 0; i< length; i++ ) {
							ContentBody cbFile = new FileBody(filePathLists.get(i));
							reqEntity.addPart(imgLabel + "[]", cbFile);
						}
					}
					if(params != null && params.size() > 0){
						for( String key : params.keySet()){
							if(params.get(key) != null){
								String value = params.get(key);
								reqEntity.addPart(key, new StringBody(value,Charset.forName("utf-8")));
							}
						}
					}
					request.setEntity(reqEntity);
					request.setParams(hParams);
					HttpResponse response = httpClient.execute(request);
					org.apache.http.HttpEntity entity = response.getEntity();
					// EntityUtils reads the whole body using the entity's charset; a non-JSON body
					// throws and is replaced by the error object below.
					jsonObject = new JSONObject(EntityUtils.toString(entity));
				}catch (Exception e) {
					try {
						// The failure object uses the error and errorno keys instead of
						// serviceConn's result and Message keys, so a receiver must check for the
						// key set of the method it called.
						jsonObject = new JSONObject();
						jsonObject.put("error", "0");
						jsonObject.put("errorno", "network_fail");
					}catch (Exception e2) {
						// the error object is sent as far as it was filled
					}
				}finally{
					msg.obj = jsonObject;
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Creates a 10-thread pool on first use and reuses it afterwards; when more than ten requests
	 * are in flight, the extra ones wait in the pool's queue.
	 */
	private ExecutorService getExecutorService(){
		if(executorService == null){
			executorService = Executors.newFixedThreadPool(10);
		}
		return executorService;
	}
}
