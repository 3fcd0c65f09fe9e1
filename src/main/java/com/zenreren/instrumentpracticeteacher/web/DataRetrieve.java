package com.zenreren.instrumentpracticeteacher.web;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenreren.instrumentpracticeteacher.network.XutilsHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;
import java.util.Map;

/**
 * Requests through the shared client: GET with a query map, POST with RequestParams, and a blocking
 * POST for worker threads.
 */
public class DataRetrieve {

	/**
	 * @return url followed by ?k=v&... for the map (values as they are), or url for an empty map
	 */
	public static String getUrl(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// Uses & when url already holds a query: ("a?x=1", {y=2}) gives a?x=1&y=2.
		StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Keys and values are not URL-encoded. Their order follows the map's iteration order.
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// Drops the trailing &.
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public static void get(Context context, String url, Map<String, String> params, RequestCallBack<String> callBack) {
		XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.GET, getUrl(url, params), callBack);
	}

	public static void get(Context context, String url, RequestCallBack<String> callBack) {
		get(context, url, null, callBack);
	}

	public static void post(Context context, String url, RequestParams params, RequestCallBack<String> callBack) {
		XutilsHttpClient.getInstance(context).send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/**
	 * Posts the form on the calling thread, with the session cookies.
	 * @return the response body, or null when the request fails
	 */
	public static String getSearchData(String url, List<NameValuePair> params) {
		// A new client per call shares the cookie store, so the request carries the session. Its
		// connections are shut down in finally.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setCookieStore(XutilsHttpClient.getCookieStore());
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Blocks until the whole body is read, so do not call this from the main thread.
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} catch (Exception e) {
			// Any failure, whether a bad URL, an I/O error or an encoding error, becomes null.
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
