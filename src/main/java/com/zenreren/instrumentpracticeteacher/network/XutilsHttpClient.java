/*
 * Creates the shared HttpUtils lazily on the first getInstance, wiring in the single
 * PersistentCookieStore and the user agent from resources, so every request carries the saved
 * cookies.
 */
package com.zenreren.instrumentpracticeteacher.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.zenreren.instrumentpracticeteacher.R;
import com.zenreren.instrumentpracticeteacher.application.MyApplication;

/**
 * The one HttpUtils that the screens share, with the session's PersistentCookieStore.
 */
public class XutilsHttpClient extends HttpUtils {
	private static XutilsHttpClient instance;
	private static PersistentCookieStore cookieStore;

	/**
	 * Synchronized so two first calls cannot build two clients with separate settings.
	 */
	public static synchronized XutilsHttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new XutilsHttpClient();
			instance.configCookieStore(getCookieStore());
			instance.configUserAgent(MyApplication.getContext().getString(R.string.user_agent));
		}
		return instance;
	}

	public static synchronized PersistentCookieStore getCookieStore() {
		if (cookieStore == null) {
			cookieStore = new PersistentCookieStore(MyApplication.getContext());
		}
		return cookieStore;
	}

	public static boolean isNetWorkAvaiable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// True only with an active network that is connected; a missing manager or network gives
		// false.
		return info != null && info.isConnected();
	}
}
