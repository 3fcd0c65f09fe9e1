/*
 * Keeps cookies in a LinkedHashMap and mirrors each one into SharedPreferences as a JSON string
 * under the same key, so the map can be rebuilt when the store is created. Every change commits to
 * disk at once, and all public methods synchronize on the store.
 */
package com.zenreren.instrumentpracticeteacher.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The session cookies, kept in memory and in SharedPreferences so that a login survives a restart.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS = "CookiePrefsFile";
	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Each stored value is JSON with name and value required; a missing domain reads back as
		// null, a missing path as "/", and a cookie with no expiry is never dropped as expired.
		for (Object stored : prefs.getAll().values()) {
			try {
				JSONObject json = new JSONObject((String) stored);
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.getString("value"));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", "/"));
				if (json.has("expiry")) {
					cookie.setExpiryDate(new Date(json.getLong("expiry")));
				}
				cookies.put(key(cookie), cookie);
			} catch (Exception e) {
				// an unreadable entry is dropped
			}
		}
		// Entries that expired while the app was closed are removed from memory and disk at once.
		clearExpired(new Date());
	}

	private static String key(Cookie cookie) {
		// Name and domain form the key, so a same-named cookie from another domain is kept apart;
		// a null domain gives e.g. "sid@null".
		return cookie.getName() + "@" + cookie.getDomain();
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = key(cookie);
		// An already expired cookie is the HTTP way of deleting one, so the stored copy is removed
		// instead of saved.
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).commit();
			return;
		}
		cookies.put(key, cookie);
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			// A null domain makes JSONObject.put drop the key, which optString then reads back as
			// null.
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			prefs.edit().putString(key, json.toString()).commit();
		} catch (Exception e) {
			// kept in memory only
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().isExpired(date)) {
				prefs.edit().remove(entry.getKey()).commit();
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		prefs.edit().clear().commit();
	}
}
